package com.ss.android.eyeu.model;

import java.io.Serializable;

/** A camera filter: its name and the scene it belongs to. */
public class FilterItem implements Serializable {
    public String name;
    public String scene;
}
