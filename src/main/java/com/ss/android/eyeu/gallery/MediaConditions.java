package com.ss.android.eyeu.gallery;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/** The conditions that the gallery looks MediaEntity rows up by. */
public class MediaConditions {
    public static final Property<String> PathCondition = MediaEntityTable.path;
}
