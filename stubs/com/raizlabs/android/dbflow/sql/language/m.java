/* Stand-in for DBFlow (not served): its condition of a WHERE clause (obfuscated name `m`), one
 * column equal to one value, handed to SQLite as a parameter. */
package com.raizlabs.android.dbflow.sql.language;

public class m {
    final String column;
    final Object value;

    public m(String column, Object value) {
        this.column = column;
        this.value = value;
    }
}
