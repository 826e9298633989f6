/*
 * Shows a web page inside the app: the upgrade page when the showPremiumClass extra is set,
 * otherwise the how-to page. The background colour depends on the isPremium extra, and the back
 * button closes the screen.
 */
package com.miritor.petlog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.miritor.calvavex.R;
import com.miritor.utility.global;

public class PetlogHowToUse extends FragmentActivity implements View.OnClickListener
{
    private boolean isYellowBtnClicked = false;
    private boolean isPetAlert = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_use_petalert_layout);
        Bundle bundle = getIntent().getExtras();
        // isPremium may be absent. "Y" gives maroon, "N" gives bg_15, and anything else, including
        // null, keeps the layout's own background.
        String isPremium = bundle.getString("isPremium");
        boolean showPremiumClass = bundle.getBoolean("showPremiumClass");
        isYellowBtnClicked = bundle.getBoolean("isYellowClicked");
        isPetAlert = bundle.getBoolean("isPetAlert");
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        TextView tvTitle = findViewById(R.id.txtTitle);
        ImageView ivBack = findViewById(R.id.backButton);
        WebView webView = findViewById(R.id.petlow_webview);
        RelativeLayout rltContainer = findViewById(R.id.rlt_container);
        if (isPremium != null && !TextUtils.isEmpty(isPremium) && isPremium.equals("Y"))
        {
            rltContainer.setBackgroundColor(ContextCompat.getColor(this,R.color.premium_maroon));
        }
        else if (isPremium != null && !TextUtils.isEmpty(isPremium) && isPremium.equals("N"))
        {
            rltContainer.setBackgroundColor(ContextCompat.getColor(this,R.color.bg_15));
        }
        tvTitle.setTypeface(custom_font);
        // JavaScript is enabled before loading so the pages can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        try
        {
            // Only upgrade mode changes the title; the how-to page keeps the layout's title text.
            if (showPremiumClass)
            {
                webView.loadUrl(global.upgradeToPremiumUrl);
                tvTitle.setText(getResources().getString(R.string.upgrade_premium));
            }
            else
            {
                webView.loadUrl(global.howToUsePageUrl);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Only the back button is registered with this listener, so this click always closes the
        // screen.
        finish();
    }
}
