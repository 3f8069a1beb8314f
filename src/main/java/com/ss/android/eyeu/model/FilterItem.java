package com.ss.android.eyeu.model;

/** A camera filter: its name and the scene it belongs to. */
public class FilterItem {
    public String name;
    public String scene;
}
