package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.adapter.ActionAdapter;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;
import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;

/**
 * Shows the actions that ButtonRegistry.buildList(page) returns. It is shown from the constructor,
 * so call setListener before the first tap.
 */
public class ActionPickerDialog extends Dialog {
    private OnActionChosenListener listener;

    /**
     * Constructor
     *
     * @param context The instance of {@link Context}.
     * @param page    The panel page whose action list is shown
     */
    public ActionPickerDialog(Context context, int page) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.select_action_layout);

        TextView tvTitle = findViewById(R.id.select_action_tv_title);
        tvTitle.setTypeface(AsMainActivity.boldTypeface);

        GridView gridview = findViewById(R.id.select_action_gv_icon);

        gridview.setAdapter(new ActionAdapter(context, 0, ButtonRegistry.buildList(page)));

        gridview.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the list built for this page, so the caller must map it back
            // with the same page.
            listener.onActionChosen(position);
            dismiss();
        });

        show();
    }

    /**
     * Sets the listener to be called when an action is selected in the
     * action list.
     *
     * @param listener The interface definition for a callback to be invoked
     *                 when an action is selected.
     */
    public void setListener(OnActionChosenListener listener) {
        this.listener = listener;
    }

    public interface OnActionChosenListener {
        void onActionChosen(int position);
    }
}
