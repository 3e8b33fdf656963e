package com.obrevan.healthylifetips.models;

// One category of tips; Image is a drawable's name
public class CategoryItem {
    public int CId;
    public String Title;
    public String Image;
}
