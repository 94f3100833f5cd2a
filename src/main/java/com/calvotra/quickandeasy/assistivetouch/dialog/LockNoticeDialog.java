/*
 * Presents a lock notice with three body paragraphs rendered as HTML, and routes its two buttons
 * to a LockNoticeListener. The constructor never calls show(), so the caller must show the dialog.
 */
package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;

public class LockNoticeDialog extends Dialog
{

    public interface LockNoticeListener
    {
        void onConfirm();

        void onCancel();
    }

    private Activity owner;
    private LockNoticeListener listener;

    /**
     * The listener must be non-null, because each button click calls it directly with no check.
     */
    public LockNoticeDialog(Activity owner, LockNoticeListener listener)
    {
        super(owner, android.R.style.Theme_Holo_Dialog_NoActionBar);

        this.owner = owner;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lock_notice);

        TextView btCancel = findViewById(R.id.btCancel);
        TextView btOK = findViewById(R.id.btOK);
        btOK.setTypeface(AsMainActivity.boldTypeface);
        btCancel.setTypeface(AsMainActivity.boldTypeface);

        TextView txtTitle = findViewById(R.id.title);
        txtTitle.setTypeface(AsMainActivity.boldTypeface);

        TextView body1 = findViewById(R.id.title_1);
        body1.setTypeface(AsMainActivity.regularTypeface);

        TextView body2 = findViewById(R.id.title_2);
        body2.setTypeface(AsMainActivity.regularTypeface);

        TextView body3 = findViewById(R.id.title_3);
        body3.setTypeface(AsMainActivity.regularTypeface);

        // Each body's layout text is flattened to a plain string and then parsed as HTML, so any
        // tags written into that string become styling.
        body1.setText(Html.fromHtml(body1.getText().toString()));
        body2.setText(Html.fromHtml(body2.getText().toString()));
        body3.setText(Html.fromHtml(body3.getText().toString()));

        // Neither button dismisses the dialog, so the listener's onCancel or onConfirm must close
        // it.
        btCancel.setOnClickListener(v -> LockNoticeDialog.this.listener.onCancel());

        btOK.setOnClickListener(v -> LockNoticeDialog.this.listener.onConfirm());
    }
}
