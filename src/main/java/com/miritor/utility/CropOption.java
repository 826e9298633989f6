/*
 * Holds a title, an icon and an intent together as one plain record.
 */
package com.miritor.utility;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption
{
    public CharSequence 	title;
    public Drawable 		icon;
    public Intent 			appIntent;
}
