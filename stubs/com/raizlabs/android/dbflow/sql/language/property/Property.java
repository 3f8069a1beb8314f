/* Stand-in for DBFlow (not served): a model's column; a(value) is the column's "equals" condition. */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.m;

public class Property<T> {
    private final String name;

    public Property(Class<?> table, String name) {
        this.name = name;
    }

    public m a(T value) {
        return new m(name, value);
    }
}
