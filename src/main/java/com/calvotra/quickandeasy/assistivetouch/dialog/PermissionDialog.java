/*
 * Reminds the user that a permission is needed, reusing the dialog_deactive layout with permission
 * text. Cancel just dismisses. OK asks the activity to request overlay permission and then
 * dismisses. The dialog is shown from the constructor.
 */
package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;

/**
 * Dialog reminding the user to grant a permission.
 */
public class PermissionDialog extends Dialog
{

	private AsMainActivity activity;

	public PermissionDialog(AsMainActivity activity, int theme)
	{
		super(activity, theme);

		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_deactive);
		// Back presses and outside taps are ignored, so the user must pick one of the two buttons.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		TextView btCancel = findViewById(R.id.btCancel);
		TextView btOK = findViewById(R.id.btOK);
		btOK.setTypeface(AsMainActivity.boldTypeface);
		btCancel.setTypeface(AsMainActivity.boldTypeface);

		TextView body = findViewById(R.id.txtTitle);

		body.setTypeface(AsMainActivity.regularTypeface);
		body.setText(R.string.str_permission_remind);
		
		btOK.setText(R.string.str_ok);
		btCancel.setText(R.string.str_cancel);


		btCancel.setOnClickListener(v -> {
			dismiss();
		});

		btOK.setOnClickListener(v -> {
			PermissionDialog.this.activity.requestOverlayPermission();
			dismiss();
		});

		show();
	}
}
