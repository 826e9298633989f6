/*
 * Models a Parse "Activity" record linking a sending user to a receiving user, with an optional
 * photo, a type string and free text. Each getter and setter reads or writes one field through the
 * key stored in the matching static string, and FOLLOW, COMMENT and LIKE are the type values
 * defined alongside them.
 */
package com.calvavex.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Activity")
public class Activity extends ParseObject {

    /**
     * Field keys; the accessors look these up on every call, so a getter and its setter always use
     * the same key.
     */
    public static String FROM_USER_KEY = "fromUser";
    public static String TO_USER_KEY = "toUser";
    public static String PHOTO_KEY = "photo";
    public static String TYPE_KEY = "type";
    public static String CONTENT_KEY = "content";

    public static String FOLLOW = "follow";
    public static String COMMENT = "comment";
    public static String LIKE = "like";

    public ParseUser getFromUser() {
        return getParseUser(FROM_USER_KEY);
    }

    public ParseUser getToUser() {
        return getParseUser(TO_USER_KEY);
    }

    /**
     * The stored object is cast to Photo, so whatever sits under the photo key must be a Photo
     * instance or the cast throws.
     */
    public Photo getPhoto() {
        return (Photo) getParseObject(PHOTO_KEY);
    }

    public String getType() {
        return getString(TYPE_KEY);
    }

    public String getContent() {
        return getString(CONTENT_KEY);
    }

    public void setFromUser(ParseUser user) {
        put(FROM_USER_KEY, user);
    }

    public void setToUser(ParseUser user) {
        put(TO_USER_KEY, user);
    }

    public void setPhoto(Photo photo) {
        put(PHOTO_KEY, photo);
    }

    public void setType(String type) {
        put(TYPE_KEY, type);
    }

    public void setContent(String content) {
        put(CONTENT_KEY, content);
    }
}
