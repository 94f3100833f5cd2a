/*
 * Asks the user to rate the app. Exit dismisses the dialog and finishes the owning activity. Rate
 * opens the store listing for this app's package, calls ActivityTransitions.enterSlide on the
 * activity, shows a thank-you toast, calls markAdsClicked on the application object and dismisses.
 * The constructor does not call show(), unlike most dialogs here, so the caller must.
 */
package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;
import com.calvotra.quickandeasy.assistivetouch.animation.ActivityTransitions;
import com.calvotra.quickandeasy.assistivetouch.util.ToastUtils;

public class RateDialog extends Dialog {

    private AsMainActivity activity;
    private AsEasyTouchApplication app;

    public RateDialog(AsMainActivity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        // The application context is cast to AsEasyTouchApplication, so this works only when that
        // class is the app's Application.
        this.app = (AsEasyTouchApplication) activity.getApplicationContext();

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialog);

        // Tapping outside closes the dialog without finishing the activity, unlike the Exit
        // button.
        setCanceledOnTouchOutside(true);

        TextView btCancel = findViewById(R.id.btExit);
        TextView btOK = findViewById(R.id.btRate);
        btCancel.setTypeface(AsMainActivity.boldTypeface);
        btOK.setTypeface(AsMainActivity.boldTypeface);

        TextView title = findViewById(R.id.tvRateTitle);
        title.setTypeface(AsMainActivity.boldTypeface);

        TextView message = findViewById(R.id.tvRateContent);
        message.setTypeface(AsMainActivity.regularTypeface);

        // Dismisses the dialog, then finishes the activity.
        btCancel.setOnClickListener(v -> {
            dismiss();
            RateDialog.this.activity.finish();
        });

        btOK.setOnClickListener(v -> {
            // The store page is addressed by getPackageName(), so it follows whatever package the
            // app is built under.
            RateDialog.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + RateDialog.this.activity.getPackageName())));
            ActivityTransitions.enterSlide(RateDialog.this.activity);
            ToastUtils.showToast(RateDialog.this.activity, "Thank for your rating and comment :)", Toast.LENGTH_LONG);

            RateDialog.this.app.markAdsClicked();
            dismiss();
        });
    }
}
