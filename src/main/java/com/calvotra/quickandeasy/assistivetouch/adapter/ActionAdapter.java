/*
 * Renders IconItem objects as icon-and-label cells, reusing each cell through a view holder kept
 * in the view's tag. A null item shows a "None" cell with the add icon. Items equal to
 * ButtonRegistry.emptyBack are hidden. Items with action id 2000 get their icon from an installed
 * package through IconLoadTask, off the main thread. Every other icon comes from the item itself.
 * Each icon drawn here is then tinted silver.
 */
package com.calvotra.quickandeasy.assistivetouch.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;

import java.util.ArrayList;

public class ActionAdapter extends ArrayAdapter<IconItem> {
    ArrayList<IconItem> items;
    Context context;
    /**
     * Cached once so IconLoadTask can look up package icons without the context.
     */
    PackageManager packageManager;

    public ActionAdapter(Context context, int textViewResourceId, ArrayList<IconItem> items)
    {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        packageManager = context.getPackageManager();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_action_setting_layout, null);
            holder = new ViewHolder();
            holder.icon = v.findViewById(R.id.custom_button_layout_img);
            holder.label = v.findViewById(R.id.custom_button_layout_text);
            v.setTag(holder);
        } else
        {
            holder = (ViewHolder)v.getTag();
        }
        IconItem item = items.get(position);
        // Marks the icon view with the item it now shows, so a late IconLoadTask for an earlier
        // item leaves it alone.
        holder.icon.setTag(item);

        // The three branches below cover a real item, the emptyBack placeholder and a null slot.
        if (item != null && !item.equals(ButtonRegistry.emptyBack)) {
            v.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(items.get(position).getName());

            // app shortcuts load their icon from the package in the background
            if (item.getActionId() == 2000) {
                // The description holds the package name. Until the task finishes, a recycled cell
                // keeps showing whatever drawable it had before.
                new IconLoadTask(holder.icon).execute(new String[]{item.getDescription()});
            } else {
                holder.icon.setImageDrawable(items.get(position).getIcon());
            }

            // An empty name hides the label, so only the icon shows.
            if (item.getName().equals("")) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }

            // These ids pick drawable level 1. The rotate and sound ids instead take the level
            // from the item's order and get fixed English labels in place of their names.
            switch (item.getActionId()) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    holder.icon.setImageLevel(1);
                    break;
                case 1008:
                    holder.icon.setImageLevel(item.getOrder());
                    holder.label.setText("Rotate Screen");
                    break;
                case 1012:
                    holder.icon.setImageLevel(item.getOrder());
                    holder.label.setText("Sound Mode");
                    break;
            }
            // Rotation is reset for every other id because cells are recycled, and a reused cell
            // would otherwise stay turned.
            if (item.getActionId() == 1022)
                holder.icon.setRotation(90);
            else
                holder.icon.setRotation(0);

        } else if (item != null && item.equals(ButtonRegistry.emptyBack)) {
            v.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText("None");
            holder.icon.setImageDrawable(ButtonRegistry.addButton.getIcon());
        }
        // The tint is applied to the drawable present now; an icon set later by IconLoadTask is
        // not passed through this filter.
        holder.icon.getDrawable().setColorFilter(context.getResources().getColor(R.color.silver), PorterDuff.Mode.MULTIPLY);
        return v;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * The tag read in the constructor must already be the new item, which is why getView sets it
     * before creating the task.
     */
    class IconLoadTask extends AsyncTask {
        private ImageView icon;
        private Object item;

        public IconLoadTask(ImageView v) {
            super();
            this.icon = v;
            this.item = v.getTag();
        }

        /**
         * Returns null when no package by that name is installed.
         */
        protected Drawable loadIcon(String ... params) {
            Drawable icon = null;
            try {
                icon = packageManager.getApplicationIcon(params[0]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return icon;
        }

        protected void showIcon(Drawable icon) {
            // Compared by identity: if the view has since been bound to another item, this result
            // is dropped.
            if (this.icon.getTag() != item) {
                return;
            }
            if (icon != null && this.icon != null) {
                this.icon.setImageDrawable(icon);
            } else {
                // A missing icon falls back to the add drawable.
                this.icon.setImageResource(R.drawable.action_add);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadIcon((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showIcon((Drawable) o);
        }
    }
}
