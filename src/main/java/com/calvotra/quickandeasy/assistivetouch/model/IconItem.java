package com.calvotra.quickandeasy.assistivetouch.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * The theme icon item model
 */
public class IconItem implements Serializable
{
    /**
     * Stays 1 when the three-argument constructor is used.
     */
    private int order = 1;
    private int resId;
    private String name;
    private Drawable icon;
    // icon description
    private String description;

    public IconItem(int resId, String name, Drawable icon)
    {
        this.resId = resId;
        this.name = name;
        this.icon = icon;
    }
    
    
    public IconItem(int resId, String name, Drawable icon, int order)
    {
    	this.resId = resId;
        this.name = name;
        this.icon = icon;
        this.order = order;

    }
    
    public IconItem(int resId, String name, Drawable icon, int order, String description)
    {
    	this.resId = resId;
        this.name = name;
        this.icon = icon;
        this.order = order;
        this.description = description;


    }
    
    

    public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}


	public int getResId()
    {
        return resId;
    }

    public String getName()
    {
        return name;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Items with the same resId are equal even if their name, icon, order or description differ.
     */
    @Override
    public boolean equals(Object o)
    {
        return this.resId == ((IconItem) o).getResId();
    }
    
    

    /**
     * This returns the same resId that equals compares, so hashed sets and maps agree with equals.
     */
    @Override
	public int hashCode() {
		return this.resId;
	}

}
