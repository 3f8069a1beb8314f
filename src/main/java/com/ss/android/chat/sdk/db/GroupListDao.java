/*
 * Stores a per-group summary (last message id, content, time and extra fields) in the
 * ss_group_list table of the current account's database and reads it back as GroupInfo objects.
 * insertOrUpdate first tries a conditional update for each item and falls back to a compiled
 * INSERT only when the group has no row at all. As a result, a stored summary is replaced only by
 * one with a larger last message id. queryAll maps every row back column by column, pairing
 * columns and GroupInfo accessors the same way the writer does.
 */
package com.ss.android.chat.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.chat.sdk.debug.DbUtils;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.message.GroupInfo;

import java.util.LinkedList;
import java.util.List;

public class GroupListDao {
    private static GroupListDao instance;

    protected GroupListDao() {
    }

    public static GroupListDao getInstance() {
        if (instance == null) {
            synchronized (GroupListDao.class) {
                if (instance == null) {
                    instance = new GroupListDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when at least one item was written or skipped without error; a null or empty
     * list, or no account, returns false before the database is touched.
     */
    public boolean insertOrUpdate(List<GroupInfo> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        if (ImManager.getInstance().getAccountId() <= 0) {
            Logger.e("-->+-", "insertOrUpdate: the uid is null");
            return false;
        }
        SQLiteStatement compileStatement = null;
        // Set to true after each finished item, so an exception on the third item still returns
        // true because the first two completed.
        Boolean bool = Boolean.valueOf(false);
        try {
            String sql = " INSERT INTO " + "ss_group_list" + "(" + "gid" + ", " + "gtype" + ", " + "gstatus" + ", " + "uid" + ", " + "last_msgid" + ", " + "last_content" + ", " + "last_msg_time" + ", " + "last_msg_type" + ", " + "ext" + ") VALUES (?,?,?,?,?,?,?,?,?);";
            // May be null when there is no database; the first insert would then throw, and the
            // catch below logs it and ends the loop.
            compileStatement = DbExecutor.getInstance().compileStatement(sql);
            for (GroupInfo groupInfo : list) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("gid", groupInfo.getGroupName());
                contentValues.put("gtype", Integer.valueOf(groupInfo.getReadCount()));
                contentValues.put("gstatus", Integer.valueOf(groupInfo.getVersion()));
                contentValues.put("uid", Long.valueOf(groupInfo.getCreateTime()));
                contentValues.put("last_msgid", Long.valueOf(groupInfo.getLastMsgId()));
                contentValues.put("last_content", groupInfo.getLastMsgContent());
                contentValues.put("last_msg_time", Long.valueOf(groupInfo.getLastMsgTime()));
                contentValues.put("last_msg_type", Integer.valueOf(groupInfo.getUnreadCount()));
                contentValues.put("ext", groupInfo.getExtra());
                Logger.d("-->+-", "update msg: " + contentValues.toString());
                // Rows holding an older last message are updated; when none was updated and no row exists a new row is inserted
                if (DbExecutor.getInstance().update("ss_group_list", contentValues, "gid=? and last_msgid<?", new String[]{groupInfo.getGroupName(), String.valueOf(groupInfo.getLastMsgId())}) == 0
                        && !hasGroup(groupInfo.getGroupName())) {
                    Logger.d("-->+-", "insert msg: " + contentValues.toString());
                    // Bindings are cleared so values from the previous inserted item never carry
                    // into this one; bindString rejects null, so a null content or extra throws
                    // here.
                    compileStatement.clearBindings();
                    compileStatement.bindString(1, groupInfo.getGroupName());
                    compileStatement.bindLong(2, groupInfo.getReadCount());
                    compileStatement.bindLong(3, groupInfo.getVersion());
                    compileStatement.bindLong(4, groupInfo.getCreateTime());
                    compileStatement.bindLong(5, groupInfo.getLastMsgId());
                    compileStatement.bindString(6, groupInfo.getLastMsgContent());
                    compileStatement.bindLong(7, groupInfo.getLastMsgTime());
                    compileStatement.bindLong(8, groupInfo.getUnreadCount());
                    compileStatement.bindString(9, groupInfo.getExtra());
                    compileStatement.executeInsert();
                }
                bool = Boolean.valueOf(true);
            }
        } catch (Exception e) {
            Logger.e("-->+-", e.getMessage());
        } finally {
            DbUtils.close(compileStatement);
        }
        return bool.booleanValue();
    }

    /**
     * Reports whether any row with this gid exists; a null cursor counts as no row, and the cursor
     * is closed in finally on both outcomes.
     */
    private boolean hasGroup(String gid) {
        Cursor cursor = null;
        try {
            cursor = DbExecutor.getInstance().query("select gid from " + "ss_group_list" + " where gid=?;", new String[]{gid});
            return cursor != null && cursor.moveToFirst();
        } finally {
            DbUtils.close(cursor);
        }
    }

    /**
     * Rows are pushed to the front in the order the cursor returns them, so the list comes out
     * reversed: rows A, B, C give C, B, A. Errors are logged and the rows read so far are
     * returned, never null.
     */
    public LinkedList<GroupInfo> queryAll() {
        LinkedList<GroupInfo> linkedList = new LinkedList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + "ss_group_list" + ";";
            Logger.d("-->+-", "sql: " + sql);
            cursor = DbExecutor.getInstance().query(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GroupInfo groupInfo = new GroupInfo("");
                    groupInfo.setGroupName(cursor.getString(cursor.getColumnIndex("gid")));
                    groupInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("gtype")));
                    groupInfo.setVersion(cursor.getInt(cursor.getColumnIndex("gstatus")));
                    groupInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("uid")));
                    groupInfo.setLastMsgId(cursor.getLong(cursor.getColumnIndex("last_msgid")));
                    groupInfo.setLastMsgContent(cursor.getString(cursor.getColumnIndex("last_content")));
                    groupInfo.setLastMsgTime(cursor.getLong(cursor.getColumnIndex("last_msg_time")));
                    groupInfo.setUnreadCount(cursor.getInt(cursor.getColumnIndex("last_msg_type")));
                    groupInfo.setExtra(cursor.getString(cursor.getColumnIndex("ext")));
                    linkedList.addFirst(groupInfo);
                }
            }
        } catch (SQLiteException e) {
            Logger.e("-->+-", e.getMessage());
        } catch (Exception e) {
            Logger.e("-->+-", e.getMessage());
        } finally {
            DbUtils.close(cursor);
        }
        return linkedList;
    }
}
