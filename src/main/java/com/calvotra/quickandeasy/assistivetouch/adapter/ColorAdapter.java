/*
 * Shows a palette of ARGB colors as swatches and marks the one whose RGB part equals the color
 * passed at construction. Each swatch is drawn by recoloring the GradientDrawable background of a
 * reused image view, with its alpha lowered slightly.
 */
package com.calvotra.quickandeasy.assistivetouch.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvotra.quickandeasy.assistivetouch.R;

public class ColorAdapter extends ArrayAdapter<Integer> {
    private Integer[] colors;
    private Context context;
    /**
     * Fixed at construction; nothing here changes it, so the check mark follows this value only.
     */
    private int selectedColor;

    public ColorAdapter(Context context, int resource, Integer[] objects, int originalValue) {
        super(context, resource, objects);
        colors = objects;
        this.context = context;
        selectedColor = originalValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.color_item_layout, null);
            holder = new ViewHolder();
            holder.swatch = v.findViewById(R.id.color_item_layout_img);
            holder.checkedMark = v.findViewById(R.id.color_item_layout_checked);
            v.setTag(holder);
        } else
        {
            holder = (ViewHolder) v.getTag();
        }
        // The alpha byte is masked off on both sides, so 0x80FF0000 and 0xFFFF0000 count as the
        // same color.
        int itemColor = (colors[position] & 0x00FFFFFF);
        if (itemColor == (selectedColor & 0x00FFFFFF)) holder.checkedMark.setVisibility(View.VISIBLE);
        else holder.checkedMark.setVisibility(View.GONE);
        GradientDrawable background = (GradientDrawable)holder.swatch.getBackground();
        // lowers the alpha byte so the swatch is drawn slightly translucent
        background.setColor(colors[position] - 0x0E000000);
        return v;
    }

    private static class ViewHolder {
        ImageView swatch;
        FrameLayout checkedMark;
    }
}
