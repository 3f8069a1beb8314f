package com.lemon.faceu.common.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.lm.components.utils.StringUtils2;

import java.io.File;

/**
 * Wraps a Context so that database files are opened and created
 * inside a given directory.
 */
public class DatabaseContext extends ContextWrapper {

    private String dirPath;
    /**
     * Create a new DatabaseContext.
     * @param base the base Context.
     */
    public DatabaseContext(Context base, String dirPath) {
        super(base);
        this.dirPath = dirPath;
    }

    /**
     * Returns the database file inside the wrapped directory.
     *
     * @param name the name of the database file.
     */
    @Override
    public File getDatabasePath(String name){
        // The directory is created on every call so the database file can be created even if
        // dirPath does not exist yet.
        StringUtils2.makeDirs(dirPath);
        return new File(dirPath + File.separator + name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory){
        // mode is ignored. Both overloads resolve the name through getDatabasePath, so every
        // database is opened inside dirPath.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    /**
     * @see android.content.Context#openOrCreateDatabase(java.lang.String, int,
     *      android.database.sqlite.SQLiteDatabase.CursorFactory,
     *      android.database.DatabaseErrorHandler)
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // The error handler is passed through for corruption handling on this path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory,
                errorHandler);
    }

}
