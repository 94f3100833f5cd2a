package com.calvotra.quickandeasy.assistivetouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.adapter.ColorAdapter;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;
import com.calvotra.quickandeasy.assistivetouch.model.OnItemSelectedListener;

/**
 * The color selector dialog
 * 
 */
public class ColorDialog extends Dialog {
    private OnItemSelectedListener listener;
    private AsEasyTouchApplication app;

    /**
     * Constructor
     * 
     * @param context The instance of {@link Context}.
     * @param theme The resource identifier of the theme against which to inflate
     *            this dialog, or {@code 0} to use the dialog theme from this
     *            context.
     * 
     */
    public ColorDialog(Context context, int theme, int selectedColor) {
        // The dialog is shown from inside the constructor, so callers only construct it and then
        // call setListener.
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_activity_layout);
        setCanceledOnTouchOutside(true);
        show();

        // The application must be an AsEasyTouchApplication because it supplies the background
        // color list.
        app = (AsEasyTouchApplication) context.getApplicationContext();

        // This replaces theme_activity_layout, which was set before show(). The views looked up
        // below come from color_activity_layout.
        setContentView(R.layout.color_activity_layout);
        TextView title = findViewById(R.id.color_title);
        title.setTypeface(AsMainActivity.boldTypeface);
        GridView gridview = findViewById(R.id.theme_activity_gv_icon);

        // selectedColor is passed to the adapter together with the color list.
        gridview.setAdapter(new ColorAdapter(context, 0, app.getBackgroundColors(), selectedColor));

        // The position is an index into app.getBackgroundColors(). setListener must have been
        // called before the first tap.
        gridview.setOnItemClickListener((parent, view, position, id) -> {
            listener.onSelect(position);
            dismiss();

        });
    }

    /**
     * Sets the listener to be called when a color item is selected in the
     * color list.
     * 
     * @param listener The interface definition for a callback to be invoked
     *            when a color item is selected.
     */
    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
