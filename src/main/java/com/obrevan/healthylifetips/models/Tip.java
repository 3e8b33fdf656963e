package com.obrevan.healthylifetips.models;

// One tip of a category, as the tips database holds it
public class Tip {
    public int Id;
    public String Title;
    public String Description;
    /**
     * The tip's number within its category.
     */
    public int Counter;
    /**
     * A drawable's name, shown when ShowImage is true.
     */
    public String Image;
    public boolean ShowImage;
}
