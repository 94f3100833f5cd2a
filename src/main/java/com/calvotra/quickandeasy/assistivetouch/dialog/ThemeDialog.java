package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.adapter.ThemeAdapter;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;
import com.calvotra.quickandeasy.assistivetouch.model.OnItemSelectedListener;

/**
 * The theme selector dialog
 */
public class ThemeDialog extends Dialog
{
    /**
     * Stays null until setListener is called.
     */
    private OnItemSelectedListener listener;

    private AsEasyTouchApplication app;

    /**
     * Constructor
     * 
     * @param context The instance of {@link Context}.
     * @param theme The resource identifier of the theme against which to inflate
     *            this dialog, or {@code 0} to use the dialog theme from this
     *            context.
     */
    public ThemeDialog(Context context, int theme)
    {
        // The dialog is shown from inside the constructor. The views are looked up after show(),
        // once the layout is set again.
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_activity_layout);
        setCanceledOnTouchOutside(true);
        show();

        // The application must be an AsEasyTouchApplication because it supplies the theme icon
        // ids.
        app = (AsEasyTouchApplication) context.getApplicationContext();

        setContentView(R.layout.theme_activity_layout);
        TextView title = findViewById(R.id.icon_title);
        title.setTypeface(AsMainActivity.boldTypeface);
        GridView gridview = findViewById(R.id.theme_activity_gv_icon);

        gridview.setAdapter(new ThemeAdapter(context, 0, app.getThemeIconIds()));

        // The position is an index into app.getThemeIconIds(). setListener must have been called
        // before the first tap.
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            listener.onSelect(position);
            dismiss();
        });
    }

    /**
     * Sets the listener to be called when a theme item is selected in the
     * theme list.
     * 
     * @param listener The interface definition for a callback to be invoked
     *            when a theme item is selected.
     */
    public void setListener(OnItemSelectedListener listener)
    {
        this.listener = listener;
    }
}
