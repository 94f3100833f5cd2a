/*
 * Shows a non-cancelable confirmation on the shared dialog_deactive layout, relabeled for
 * resetting the initial setup. Cancel only closes it. OK asks the activity to open its vendor
 * security settings, dismisses, and one second later starts AsGuildActivity without a transition.
 * It shows itself from the constructor.
 */
package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsGuildActivity;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;

/**
 * Dialog asking to reset the initial setup and open the guide again.
 * 
 */
public class AutostartDialog extends Dialog
{

	private AsMainActivity activity;

	public AutostartDialog(AsMainActivity activity)
	{
		// The theme is fixed here, while PermissionDialog takes its theme from the caller.
		super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);

		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_deactive);
		// With both cancel flags off, back presses and outside taps are ignored, so only the two
		// buttons close it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		TextView btCancel = findViewById(R.id.btCancel);
		TextView btOK = findViewById(R.id.btOK);
		btOK.setText(this.activity.getString(R.string.text_autostart_dialog_btn_goset));
		btCancel.setText(this.activity.getString(R.string.str_cancel));
		btOK.setTypeface(AsMainActivity.boldTypeface);
		btCancel.setTypeface(AsMainActivity.boldTypeface);

		TextView body = findViewById(R.id.txtTitle);
		body.setText(this.activity.getString(R.string.text_reset_initset_dialog_message));
		body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		body.setTypeface(AsMainActivity.regularTypeface);

		btCancel.setOnClickListener(v -> {
			dismiss();
		});

		btOK.setOnClickListener(v -> {
			AutostartDialog.this.activity.openVendorSecuritySettings();
			// Open the guide once the reset has had time to apply
			new Handler().postDelayed(() -> {
				Intent intent = new Intent(AutostartDialog.this.activity, AsGuildActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				AutostartDialog.this.activity.startActivity(intent);
			}, 1000);
			// dismiss runs at once, but the Handler keeps the posted runnable, so the guide still
			// opens after the dialog is gone.
			dismiss();
		});

		show();
	}
}
