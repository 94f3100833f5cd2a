/*
 * Binds ShortcutItem objects to grid cells that show a label and an icon, reusing cells through a
 * view holder kept in the view's tag. The list is held by reference, so items the caller appends
 * show up after notifyDataSetChanged.
 */
package com.calvotra.quickandeasy.assistivetouch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.model.ShortcutItem;

import java.util.ArrayList;

public class AppAdapter extends ArrayAdapter<ShortcutItem> {
    /**
     * The same list object is passed to the superclass, so getView positions match the adapter's
     * count and positions.
     */
    ArrayList<ShortcutItem> items;
    Context context;

    public AppAdapter(Context context, int textViewResourceId, ArrayList<ShortcutItem> items)
    {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_app_layout, null);
            holder = new ViewHolder();
            holder.label = v.findViewById(R.id.custom_button_layout_text);
            holder.icon = v.findViewById(R.id.custom_button_layout_img);
            v.setTag(holder);
        } else
        {
            holder = (ViewHolder)v.getTag();
        }
        // Icon and label were already loaded into the item, so nothing here calls the package
        // manager.
        ShortcutItem item = items.get(position);
        holder.label.setText(item.getLabel());
        holder.icon.setImageDrawable(item.getIcon());
        return v;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
