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
    private int actionId;
    private String name;
    private Drawable icon;
    // icon description
    private String description;

    public IconItem(int actionId, String name, Drawable icon)
    {
        this.actionId = actionId;
        this.name = name;
        this.icon = icon;
    }
    
    
    public IconItem(int actionId, String name, Drawable icon, int order)
    {
    	this.actionId = actionId;
        this.name = name;
        this.icon = icon;
        this.order = order;

    }
    
    public IconItem(int actionId, String name, Drawable icon, int order, String description)
    {
    	this.actionId = actionId;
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


	public int getActionId()
    {
        return actionId;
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
     * Items with the same actionId are equal even if their name, icon, order or description differ.
     */
    @Override
    public boolean equals(Object o)
    {
        return this.actionId == ((IconItem) o).getActionId();
    }
    
    

    /**
     * This returns the same actionId that equals compares, so hashed sets and maps agree with equals.
     */
    @Override
	public int hashCode() {
		return this.actionId;
	}

}
