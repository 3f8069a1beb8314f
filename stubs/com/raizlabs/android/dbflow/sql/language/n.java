/* Stand-in for DBFlow (not served): its SQLite query builder (obfuscated name `n`), only the chain
 * that the gallery pages call: n.a() select, .a(Class) from, .a(m...) where, .b() the first row.
 * Each model class is a table of its own name in dbflow.db, made from its public fields on first
 * use; a row is read back into a new model by field name. Values go in as parameters. */
package com.raizlabs.android.dbflow.sql.language;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class n<T> {
    private static SQLiteDatabase database;
    private Class<T> table;
    private final List<m> conditions = new ArrayList<>();

    public static n<Object> a() {
        return new n<>();
    }

    @SuppressWarnings("unchecked")
    public <M> n<M> a(Class<M> table) {
        n<M> from = (n<M>) this;
        from.table = table;
        return from;
    }

    public n<T> a(m... where) {
        for (m condition : where) {
            conditions.add(condition);
        }
        return this;
    }

    /** The first row that meets every condition, or null. */
    public T b() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.getSimpleName());
        String[] args = new String[conditions.size()];
        for (int i = 0; i < args.length; i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i).column).append("=?");
            args[i] = String.valueOf(conditions.get(i).value);
        }
        sql.append(" LIMIT 1");
        try (Cursor cursor = open(table).rawQuery(sql.toString(), args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = table.newInstance();
            for (Field field : columns(table)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class) field.setInt(model, cursor.getInt(index));
                else if (type == long.class) field.setLong(model, cursor.getLong(index));
                else if (type == boolean.class) field.setBoolean(model, cursor.getInt(index) != 0);
                else if (type == float.class) field.setFloat(model, cursor.getFloat(index));
                else if (type == double.class) field.setDouble(model, cursor.getDouble(index));
                else if (type == String.class) field.set(model, cursor.getString(index));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> table) {
        List<Field> fields = new ArrayList<>();
        for (Field field : table.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static synchronized SQLiteDatabase open(Class<?> table) throws ReflectiveOperationException {
        if (database == null) {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            database = app.openOrCreateDatabase("dbflow.db", 0, null);
        }
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getSimpleName()).append(" (");
        List<Field> fields = columns(table);
        for (int i = 0; i < fields.size(); i++) {
            Class<?> type = fields.get(i).getType();
            create.append(i == 0 ? "" : ", ").append(fields.get(i).getName())
                    .append(type == String.class ? " TEXT" : type == float.class || type == double.class ? " REAL" : " INTEGER");
        }
        database.execSQL(create.append(")").toString());
        return database;
    }
}
