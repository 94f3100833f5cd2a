/*
 * Shows theme previews in a grid, where each item is a drawable resource id drawn into one reused
 * image view per cell.
 */
package com.calvotra.quickandeasy.assistivetouch.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calvotra.quickandeasy.assistivetouch.R;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter<Integer> {
    /**
     * Held by reference, so positions index into the same list the superclass counts.
     */
    ArrayList<Integer> themes;
    Context context;

    public ThemeAdapter(Context context, int textViewResourceId, ArrayList<Integer> themes)
    {
        super(context, textViewResourceId, themes);
        this.themes = themes;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.theme_item_layout, null);
            holder = new ViewHolder();
            holder.icon = v.findViewById(R.id.theme_item_layout_img);
            v.setTag(holder);
        } else
        {
            holder = (ViewHolder)v.getTag();
        }
        // An id that does not resolve to a resource falls back to the theme_blue drawable instead
        // of failing the row.
        try {
            holder.icon.setImageDrawable(context.getResources().getDrawable(themes.get(position)));
        } catch (Resources.NotFoundException e) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.theme_blue));
        }
        return v;
    }

    private static class ViewHolder {
        ImageView icon;
    }
}
