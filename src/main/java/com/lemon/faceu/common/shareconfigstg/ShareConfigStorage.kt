/*
 * Wraps the Room database "share_config.db" and its two DAOs. Each method catches any exception,
 * reports it through `EnsureUtils.ensureNotReachHere`, and returns an empty list or nothing, so
 * callers never see database errors. `allowMainThreadQueries` lets these calls run on any thread,
 * including the main one.
 */
package com.lemon.faceu.common.shareconfigstg

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.migration.Migration
import android.content.Context
import com.bytedance.article.common.utils.ensure.EnsureUtils

class ShareConfigStorage private constructor(context: Context) {

    /**
     * Assigned in the `init` block below.
     */
    private val database: ShareConfigDatabase
    private val shareConfigDao: ShareConfigDao
    private val userClickDao: UserClickDao

    /**
     * Must stay declared above `init`, because property initializers and `init` blocks run in
     * source order and `dbName` would still be null when `init` uses it.
     */
    private val dbName = "share_config.db"

    fun getShareConfigs(): List<ShareConfig> {
        try {
            return shareConfigDao.getAll()
        } catch (e: Exception) {
            EnsureUtils.ensureNotReachHere(e)
        }
        return emptyList()
    }

    fun insertShareConfigs(listInsertInfo: List<ShareConfig>) {
        // An empty list returns without touching the DAO.
        if (listInsertInfo.isEmpty()) {
            return
        }
        try {
            return shareConfigDao.insertAll(listInsertInfo)
        } catch (e: Exception) {
            EnsureUtils.ensureNotReachHere(e)
        }
    }

    fun clearShareConfigs() {
        try {
            // Removes every row the DAO's `deleteAll` targets; `ShareConfigLoader` calls it before
            // `insertShareConfigs` to replace the data.
            return shareConfigDao.deleteAll()
        } catch (e: Exception) {
            EnsureUtils.ensureNotReachHere(e)
        }
    }

    fun getUserClicks(): List<UserClick> {
        try {
            return userClickDao.getUserClicks()
        } catch (e: Exception) {
            EnsureUtils.ensureNotReachHere(e)
        }
        return emptyList()
    }

    fun insertUserClicks(listInsertInfo: List<UserClick>) {
        if (listInsertInfo.isEmpty()) {
            return
        }
        try {
            return userClickDao.insertUserClicks(listInsertInfo)
        } catch (e: Exception) {
            EnsureUtils.ensureNotReachHere(e)
        }
    }

    fun updateUserClick(userClick: UserClick) {
        try {
            userClickDao.updateUserClick(userClick)
        } catch (e: Exception) {
            EnsureUtils.ensureNotReachHere(e)
        }
    }

    init {
        // Uses the application context so the database does not hold an Activity. Only the 1→2
        // migration is registered.
        database = Room.databaseBuilder(context.applicationContext,
                ShareConfigDatabase::class.java, dbName)
                .allowMainThreadQueries()
                .addMigrations(ShareConfigMigration(1, 2))
                .build()
        shareConfigDao = database.getShareConfigDao()
        userClickDao = database.getUserClickDao()
    }

    companion object {
        @Volatile
        private var instance: ShareConfigStorage? = null

        /**
         * Replaces the singleton directly without building a database.
         */
        fun setInstance(configStorage: ShareConfigStorage?) {
            instance = configStorage
        }

        /**
         * Double-checked locking; it stores an instance built from the application context.
         */
        fun getInstance(context: Context): ShareConfigStorage {
            if (instance == null) {
                synchronized(ShareConfigStorage::class) {
                    if (instance == null) {
                        instance = ShareConfigStorage(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * Never creates an instance.
         */
        fun getInstanceOrNull(): ShareConfigStorage? {
            return instance
        }
    }

    /**
     * The version range comes from the caller and the SQL is fixed: it adds a nullable text column
     * `share_topic` to `share_config`.
     */
    class ShareConfigMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        override fun migrate(database: SupportSQLiteDatabase) {
            val sql = "ALTER TABLE share_config  ADD COLUMN share_topic text"
            database.execSQL(sql)
        }

    }
}
