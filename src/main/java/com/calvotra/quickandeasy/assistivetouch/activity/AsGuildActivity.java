/*
 * Shows a one-time guide explaining how to allow the app to autostart, with the text chosen from
 * the device brand, and records that the guide was accepted when the user taps OK.
 */
package com.calvotra.quickandeasy.assistivetouch.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.preferences.PreferenceHelper;

public class AsGuildActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild);

        TextView textView = findViewById(R.id.guild_text);

        // Build.BRAND is compared without regard to case against four brands, and each has its own
        // HTML message. On any other brand the TextView keeps the text from the layout.
        if(Build.BRAND.equalsIgnoreCase("Xiaomi")){
            textView.setText(Html.fromHtml(getString(R.string.message_autostart_miui_v6) ));
        } else if(Build.BRAND.equalsIgnoreCase("Huawei")){
            textView.setText(Html.fromHtml(getString(R.string.message_autostart_emui) ));
        } else if(Build.BRAND.equalsIgnoreCase("OPPO")){
            textView.setText(Html.fromHtml(getString(R.string.message_autostart_oppo_coloros2) ));
        } else if(Build.BRAND.equalsIgnoreCase("samsung")){
            textView.setText(Html.fromHtml(getString(R.string.message_autostart_samsung_smart) ));
        }

        View buttonOk = findViewById(R.id.guild_button);
        // Only the OK button writes 3 under launchTimeKey. Leaving with back writes nothing.
        buttonOk.setOnClickListener(v -> {
            PreferenceHelper.getInstance(AsGuildActivity.this)
                    .putInt(AsMainActivity.launchTimeKey, 3);
            finish();
        });
    }
}
