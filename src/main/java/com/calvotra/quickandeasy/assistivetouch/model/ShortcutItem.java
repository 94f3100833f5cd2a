/*
 * Holds a shortcut's icon, label and action string, and can be carried in a Parcel. Only the label
 * and the action are written and read, in that order, so an item rebuilt from a parcel has a null
 * icon.
 */
package com.calvotra.quickandeasy.assistivetouch.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The screen shortcut item model.
 */
public class ShortcutItem implements Parcelable
{
    private Drawable icon;
    private String label;
    private String action;

    public String getLabel()
    {
        return label;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public static final Parcelable.Creator<ShortcutItem> CREATOR = new Parcelable.Creator<ShortcutItem>()
    {
        @Override
        public ShortcutItem createFromParcel(Parcel in)
        {
            ShortcutItem item = new ShortcutItem();
            // Reads must follow the write order in writeToParcel: label first, then action.
            item.label = in.readString();
            item.action = in.readString();
            return item;
        }

        @Override
        public ShortcutItem[] newArray(int size)
        {
            return null;
        }
    };

    public int describeContents()
    {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(label);
        out.writeString(action);
    }

}
