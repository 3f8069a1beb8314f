/*
 * Extends SQLiteDatabase to drop a table only when it exists.
 */
package com.lemon.faceu.common.database

import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.dropTable(tbName: String) {
    execSQL("DROP TABLE IF EXISTS " + tbName)
}
