package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.adapter.ActionAdapter;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;
import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;

/**
 * Dialog that lets the user pick an action from the action list.
 */
public class ActionListDialog extends Dialog {
    private OnActionPickedListener listener;

    /**
     * Constructor
     *
     * @param context The instance of {@link Context}.
     * @param menuId  The id passed back to the listener with the chosen position
     */
    public ActionListDialog(Context context, int menuId) {
        // Independent of any mode; always lists ButtonRegistry.buildCompactList().
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.select_action_layout);

        TextView tvTitle = findViewById(R.id.select_action_tv_title);
        tvTitle.setTypeface(AsMainActivity.boldTypeface);

        GridView gridview = findViewById(R.id.select_action_gv_icon);

        // The logged size comes from its own buildCompactList call, not the list given to the
        // adapter.
        Log.d("TEST", "Action list : " + ButtonRegistry.buildCompactList().size());
        gridview.setAdapter(new ActionAdapter(context, 0, ButtonRegistry.buildCompactList()));

        // menuId is passed back unchanged, so one listener can serve several menus. The position
        // indexes the compact list, not buildList.
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            listener.onActionPicked(menuId, position);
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
    public void setListener(OnActionPickedListener listener) {
        this.listener = listener;
    }

    public interface OnActionPickedListener {
        void onActionPicked(int menuId, int position);
    }
}
