package com.ss.android.eyeu.gallery;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/** MediaEntity's columns as query properties. */
public class MediaEntityTable {
    public static final Property<String> path = new Property<>(MediaEntity.class, "path");
}
