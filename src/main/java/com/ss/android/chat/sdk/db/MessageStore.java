/*
 * Stores chat messages in SQLite with one table per conversation, named "ssim_" plus the
 * conversation id, and reads them back as ChatMessage objects. The tableNames list is shared by
 * the methods: ensureTable and the insert path load it on first use, create a missing table with
 * createMsgTable and record its name, clearTableCache resets it, and hideConversation removes one
 * name from it. Writes go through DbExecutor update, delete and a compiled INSERT; reads run raw
 * SQL and copy every column into a new ChatMessage. Exceptions from the main query or update are
 * caught and logged, and the method returns false, 0 or null instead.
 */
package com.ss.android.chat.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.chat.sdk.db.task.AsyncLoader;
import com.ss.android.chat.sdk.db.task.ResultCallback;
import com.ss.android.chat.sdk.db.task.ValueSupplier;
import com.ss.android.chat.sdk.debug.DbUtils;
import com.ss.android.chat.sdk.debug.LogRouter;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.IdGenerator;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.MessageFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * Obtained through getInstance, which builds one shared instance; the constructor is protected
 * rather than private, so a subclass or same-package code can still create others.
 */
public class MessageStore {

    /**
     * Set once by getInstance and returned on every later call.
     */
    private static MessageStore instance;
    /**
     * Cached table names, null until a caller loads it from getTableNames and stores it here.
     * Callers append names of tables they create, hideConversation removes one, and
     * clearTableCache resets it to null so the next user reloads from sqlite_master.
     */
    private List<String> tableNames = null;

    protected MessageStore() {
    }

    public static MessageStore getInstance() {
        // The unsynchronized test skips the lock once the instance exists; the test repeated under
        // the class lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore();
                }
            }
        }
        return instance;
    }

    /**
     * 插入或者更新消息
     * 以cid_mid为基准查询
     */
    public boolean insertOrUpdateMessages(String tid, List<ChatMessage> messages) {

        // Returns false without touching the database for an empty tid, a null or empty list, or
        // an account id of zero or below. Otherwise res turns true as soon as one message has been
        // written. An exception stops the loop, so earlier messages stay written, later ones are
        // skipped, and the result is still true if at least one succeeded.
        if (TextUtils.isEmpty(tid) || messages == null || messages.size() == 0) {
            return false;
        }
        if (ImManager.getInstance().getAccountId() <= 0) {
            Logger.e("-->+-", "insertOrUpdate: the uid is null");
            return false;
        }

        Boolean res = false;
        // For tid "42" the table is ssim_42; the name always goes through quoteIdentifier before
        // it is placed in SQL.
        String table = "ssim_" + tid;
        // Same steps as ensureTable: load the name list once, then create the table and record it
        // when missing. The INSERT compiled below needs the table to exist before it can be
        // compiled.
        List<String> names = tableNames;
        if (names == null) {
            names = getTableNames();
            tableNames = names;
        }
        if (!names.contains(table)) {
            createMsgTable(table);
            names.add(table);
        }

        SQLiteStatement sqlStatement = null;
        try {
            // Compiled once and reused for every message in the list; the insert path calls
            // clearBindings first, so no value carries over from the previous message.
            String sql = " INSERT INTO " + quoteIdentifier(table)
                    + "(cid, mid, did, from_usr, to_usr, content, msg_type, msg_status,"
                    + " create_time, read_flag, is_show, ext) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
            sqlStatement = DbExecutor.getInstance().compileStatement(sql);

            for (ChatMessage message : messages) {
                // Only a message for which both isFromMe and isToMe return true keeps its client
                // id; every other message gets a fresh id from IdGenerator before any lookup.
                if (!message.isFromMe() || !message.isToMe()) {
                    message.setClientId(IdGenerator.nextId());
                } else {
                    // A client id of 0 counts as unset and is replaced.
                    if (message.getClientId() == 0) {
                        message.setClientId(IdGenerator.nextId());
                    } else {
                        // The row that already has this cid is read, then deleted, so the insert
                        // below can re-create it without a conflict on the cid primary key. When
                        // the incoming message has no payload, the stored ext and is_show carry
                        // over into the new row.
                        Cursor cursor = DbExecutor.getInstance().query(
                                "select * from " + quoteIdentifier(table) + " where cid = ?",
                                new String[]{String.valueOf(message.getClientId())});
                        // If the incoming message has its own payload, the stored ext and is_show
                        // are ignored and the incoming values are kept.
                        if (cursor.moveToNext() && TextUtils.isEmpty(message.getPayloadJson())) {
                            message.setClientId(cursor.getLong(cursor.getColumnIndex("cid")));
                            message.setPayloadJson(cursor.getString(cursor.getColumnIndex("ext")));
                            message.setLocalFlags(cursor.getInt(cursor.getColumnIndex("is_show")));
                        }
                        DbUtils.close(cursor);
                        DbExecutor.getInstance().delete(quoteIdentifier(table), "cid=?",
                                new String[]{String.valueOf(message.getClientId())});
                    }
                }

                // Used only by the update-by-mid path below; the INSERT binds the same fields
                // straight from the message, not from cv.
                ContentValues cv = new ContentValues();
                cv.put("cid", message.getClientId());
                cv.put("mid", message.getMessageId());
                cv.put("did", message.getDeviceId());
                cv.put("from_usr", message.getFromId());
                cv.put("to_usr", message.getToId());
                cv.put("content", message.getContent());
                cv.put("msg_type", message.getType());
                cv.put("msg_status", message.getSendStatus());
                cv.put("create_time", message.getCreateTime());
                cv.put("read_flag", message.getExtraFlags());
                cv.put("is_show", message.getLocalFlags());
                cv.put("ext", message.getPayloadJson());

                Logger.d("-->+-", "update msg: " + cv.toString());
                Cursor cursor;
                int count = 0;
                // A message with a mid above zero is matched on mid first. When such a row exists,
                // it is updated in place and count becomes the number of changed rows, which skips
                // the insert. A mid of 0 or below always goes to the insert.
                if (message.getMessageId() > 0) {
                    cursor = DbExecutor.getInstance().query(
                            "select * from " + quoteIdentifier(table) + " where mid = ?",
                            new String[]{String.valueOf(message.getMessageId())});
                    if (cursor.moveToNext()) {
                        // mid 已存在, 沿用库中的 cid、read_flag、is_show
                        message.setClientId(cursor.getLong(cursor.getColumnIndex("cid")));
                        message.setExtraFlags(cursor.getInt(cursor.getColumnIndex("read_flag")));
                        message.setLocalFlags(cursor.getInt(cursor.getColumnIndex("is_show")));
                        // cv was filled before these three values were read back, so they are put
                        // again; without this, the update would overwrite the stored cid and flags
                        // with the incoming ones.
                        cv.put("cid", message.getClientId());
                        cv.put("read_flag", message.getExtraFlags());
                        cv.put("is_show", message.getLocalFlags());

                        count = DbExecutor.getInstance().update(quoteIdentifier(table), cv, "mid=?",
                                new String[]{String.valueOf(message.getMessageId())});
                    }
                    DbUtils.close(cursor);
                }

                // Insert path. The bind positions must follow the column order of the compiled
                // INSERT: 1 cid through 12 ext. bindString rejects null with
                // IllegalArgumentException, so a null toId, content or payloadJson is bound as
                // SQL NULL instead.
                if (count == 0) {
                    Logger.d("-->+-", "insert msg: " + cv.toString());
                    sqlStatement.clearBindings();
                    sqlStatement.bindLong(1, message.getClientId());
                    sqlStatement.bindLong(2, message.getMessageId());
                    sqlStatement.bindLong(3, message.getDeviceId());
                    sqlStatement.bindLong(4, message.getFromId());
                    bindStringOrNull(sqlStatement, 5, message.getToId());
                    bindStringOrNull(sqlStatement, 6, message.getContent());
                    sqlStatement.bindLong(7, message.getType());
                    sqlStatement.bindLong(8, message.getSendStatus());
                    sqlStatement.bindLong(9, message.getCreateTime());
                    sqlStatement.bindLong(10, message.getExtraFlags());
                    sqlStatement.bindLong(11, message.getLocalFlags());
                    bindStringOrNull(sqlStatement, 12, message.getPayloadJson());
                    // A constraint conflict such as a duplicate cid makes executeInsert throw; the
                    // catch below then ends the whole batch.
                    sqlStatement.executeInsert();
                }

                res = true;
            }

        } catch (Exception e) {
            // Any failure is only logged, and res keeps whatever it held, so a failure on the
            // first message returns false.
            Logger.e("-->+-", e.getMessage());
        } finally {
            // The compiled statement is closed on every path, including after an exception.
            DbUtils.close(sqlStatement);
        }
        return res;
    }


    public List<String> getTableNames() {

        // A non-empty cache is returned as it is: the same list object that callers add to and
        // remove from. A null or empty cache causes a fresh read. This method never stores its
        // result in tableNames; callers do that.
        List<String> cached = tableNames;
        if (cached != null && cached.size() > 0) {
            return cached;
        }

        List<String> tablenames = new LinkedList<>();
        Cursor cursor = null;
        try {
            // sqlite_master lists every table in the database, so the result also holds names that
            // do not start with ssim_.
            cursor = DbExecutor.getInstance().query(
                    "select * from sqlite_master where type='table'", null);

            if (cursor != null) {
                // Places the cursor before the first row, so the first moveToNext lands on row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {

                    String tablename = cursor.getString(cursor.getColumnIndex("name"));

                    tablenames.add(tablename);
                    Logger.d("-->+-", "db table: " + tablename);
                }
            }

        } catch (Exception e) {
            // On failure the names read so far are returned, possibly an empty list; the result is
            // never null, which the callers' contains and add calls depend on.
            Logger.e("-->+-", e.getMessage());
        } finally {
            DbUtils.close(cursor);
        }
        return tablenames;
    }


    private void ensureTable(String table) {
        // Called before each per-conversation read or write so the SQL that follows finds a table.
        // Because the create uses IF NOT EXISTS, a stale cache that lacks a name only leads to a
        // harmless repeat create.
        List<String> names = tableNames;
        if (names == null) {
            names = getTableNames();
            tableNames = names;
        }
        if (!names.contains(table)) {
            createMsgTable(table);
            names.add(table);
        }
    }

    protected synchronized void createMsgTable(String table) {
        // Synchronized on the store, and an empty name is ignored. cid is the primary key, so two
        // rows may share a mid but never a cid. read_flag and is_show default to 0 for rows
        // inserted without them.
        if (!TextUtils.isEmpty(table)) {
            String sql = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(table)
                    + "(cid BIGINT PRIMARY KEY, mid BIGINT, did BIGINT, from_usr BIGINT, to_usr text,"
                    + " content text, msg_type int, msg_status int, create_time BIGINT, read_flag int default 0,"
                    + " is_show int default 0, ext text);";
            Logger.d("-->+-", "createMsgTable sql: " + sql);
            DbExecutor.getInstance().execSql(sql);
        }
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside it, which is the SQL escape
        // for identifiers. The tid ab"c gives the table name "ssim_ab""c" and stays a single
        // identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static void bindStringOrNull(SQLiteStatement statement, int index, String value) {
        // Used for the three text columns: to_usr, content and ext.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public void clearTableCache() {
        // The reset is handed to AsyncLoader as a ValueSupplier, not done directly, and the result
        // callback ignores its value. After it has run, the next ensureTable or insert reloads the
        // names from sqlite_master.
        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                tableNames = null;
                return null;
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {

            }
        });
    }

    public boolean updateMsgMidAndStatus(String tid, String cid, long mid, int state) {
        // Finds the row by client id, passed as a string, and writes the given mid and msg_status
        // into it. Returns true only when a row matched. Needs a non-empty tid and an account id
        // above zero, and creates the table first if it is missing.
        boolean bRet = false;
        if (TextUtils.isEmpty(tid) || ImManager.getInstance().getAccountId() <= 0) {
            return bRet;
        }

        String table = "ssim_" + tid;
        ensureTable(table);
        try {
            ContentValues cv = new ContentValues();
            cv.put("mid", mid);
            cv.put("msg_status", state);

            Logger.d("-->+-", "update state rid=" + cid + " " + cv.toString());
            // The cid is bound as text; the BIGINT column has integer affinity, so SQLite compares
            // it as a number and "17" matches cid 17. The same holds for the String.valueOf
            // arguments elsewhere.
            int count = DbExecutor.getInstance().update(quoteIdentifier(table), cv, "cid=?", new String[]{cid});
            if (count > 0) {
                bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public boolean updateMessageState(String peerId, ChatMessage message) {
        // Writes the message's msg_status and payload into its row, matched by mid when that is
        // above zero, otherwise by cid when that is above zero. With neither set, no update runs
        // and the result is false.
        boolean bRet = false;
        if (TextUtils.isEmpty(peerId) || ImManager.getInstance().getAccountId() <= 0) {
            return bRet;
        }

        String table = "ssim_" + peerId;
        ensureTable(table);

        int count = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("msg_status", message.getSendStatus());
            values.put("ext", message.getPayloadJson());

            Logger.d("-->+-", "update state cid=" + message.getClientId()
                    + " ext=" + message.getContent()
                    + " status =" + message.getSendStatus());
            if (message.getMessageId() > 0) {
                count = DbExecutor.getInstance().update(quoteIdentifier(table), values, "mid=?",
                        new String[]{String.valueOf(message.getMessageId())});
            } else if (message.getClientId() > 0) {
                count = DbExecutor.getInstance().update(quoteIdentifier(table), values, "cid=?",
                        new String[]{String.valueOf(message.getClientId())});
            }
            bRet = count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public boolean hideConversation(String tid) {
        // Sets is_show to 2 on every row and drops the table name from the cached list; the table
        // and its rows stay. The next ensureTable for this tid finds the name missing, runs CREATE
        // TABLE IF NOT EXISTS, which leaves the rows unchanged, and re-adds the name. There is no
        // account check, and this method does not create the table.
        boolean bRet = false;
        if (TextUtils.isEmpty(tid)) return bRet;

        String table = "ssim_" + tid;
        List<String> names = tableNames;
        if (names == null) {
            names = getTableNames();
            tableNames = names;
        }
        if (names != null && names.contains(table)) {
            // Removes only the first equal name and breaks at once; continuing the for-each after
            // remove would throw ConcurrentModificationException.
            for (String name : names) {
                if (name.equals(table)) {
                    names.remove(name);
                    break;
                }
            }
        }
        int count = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("is_show", 2);
            // A null where clause applies the update to every row of the table.
            count = DbExecutor.getInstance().update(quoteIdentifier(table), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count > 0;
    }

    public boolean showMessage(ChatMessage message) {
        boolean bRet = false;
        // The table comes from MessageFactory.getPeerLabel for the message, so the caller passes
        // no conversation id. An empty label returns false before any database work.
        if (message == null) return bRet;
        String peerId = MessageFactory.getPeerLabel(message);
        if (TextUtils.isEmpty(peerId)) return bRet;

        String table = "ssim_" + peerId;
        ensureTable(table);

        int count = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("is_show", 1);
            // mid is used when above zero, otherwise cid. The message in memory gets local flags 1
            // only when a row actually changed.
            if (message.getMessageId() > 0) {
                count = DbExecutor.getInstance().update(quoteIdentifier(table), values, "mid=?",
                        new String[]{String.valueOf(message.getMessageId())});
            } else {
                count = DbExecutor.getInstance().update(quoteIdentifier(table), values, "cid=?",
                        new String[]{String.valueOf(message.getClientId())});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (count > 0) {
            message.setLocalFlags(1);
            bRet = true;
        }

        return bRet;
    }

    public boolean markAllRead(String tid) {
        boolean bRet = false;
        // Rejects only a negative account id, so an account id of 0 passes this check, whereas the
        // insert and update methods above need it above zero.
        if (TextUtils.isEmpty(tid) || ImManager.getInstance().getAccountId() < 0) {
            return bRet;
        }

        try {
            String table = "ssim_" + tid;
            ensureTable(table);
            ContentValues values = new ContentValues();
            values.put("read_flag", 1);
            // Sets read_flag 1 on every row whose sender is not the current account; rows the
            // account sent keep their flag.
            int count = DbExecutor.getInstance().update(quoteIdentifier(table), values, "from_usr!=?",
                    new String[]{String.valueOf(ImManager.getInstance().getAccountId())});
            if (count > 0) {
                bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the table is created with IF NOT EXISTS, which does nothing when it
            // already exists; the result stays false.
            createMsgTable("ssim_" + tid);
        }
        return bRet;
    }

    /**
     * 将所有未成功发送的消息设为发送失败
     */
    public void markSendFailed(String tid) {
        if (TextUtils.isEmpty(tid) || ImManager.getInstance().getAccountId() < 0) {
            return;
        }

        try {
            String table = "ssim_" + tid;
            ensureTable(table);
            ContentValues values = new ContentValues();
            // Sets msg_status 3 on rows with status 1 from any sender, and on rows with status 0
            // that the current account sent. With account 7, a status-0 row from user 9 is left
            // unchanged, while a status-0 row from user 7 becomes 3.
            values.put("msg_status", 3);
            DbExecutor.getInstance().update(quoteIdentifier(table), values, "msg_status=? or (msg_status=? and from_usr=? )",
                    new String[]{String.valueOf(1),
                            String.valueOf(0),
                            String.valueOf(ImManager.getInstance().getAccountId())});
        } catch (Exception e) {
            e.printStackTrace();
            createMsgTable("ssim_" + tid);
        }
    }

    /**
     * 标记消息已读
     */
    public boolean markMessageRead(ChatMessage message) {
        boolean bRet = false;
        if (message != null) {
            String tid = MessageFactory.getPeerLabel(message);
            if (!TextUtils.isEmpty(tid)) {
                // Starts at -1 so a failed update still reports false. The message's extra flags
                // become 1 in memory only when a row changed.
                int count = -1;
                String table = "ssim_" + tid;
                ensureTable(table);
                try {
                    ContentValues values = new ContentValues();
                    values.put("read_flag", 1);
                    if (message.getMessageId() > 0) {
                        count = DbExecutor.getInstance().update(quoteIdentifier(table), values, "mid=?",
                                new String[]{String.valueOf(message.getMessageId())});
                    } else {
                        count = DbExecutor.getInstance().update(quoteIdentifier(table), values, "cid=?",
                                new String[]{String.valueOf(message.getClientId())});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (count > 0) {
                    message.setExtraFlags(1);
                }
                bRet = count > 0;
            }
        }

        return bRet;
    }

    public boolean showConversation(String tid) {
        // Sets is_show to 0 on every row of the conversation, replacing the 2 written by
        // hideConversation.
        boolean bRet = false;
        if (TextUtils.isEmpty(tid)) return bRet;

        String table = "ssim_" + tid;
        // Unlike hideConversation, this creates the table when it is missing and re-adds its name
        // through ensureTable. It returns true only when at least one row was updated, so an empty
        // conversation returns false.
        ensureTable(table);

        int count = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("is_show", 0);
            count = DbExecutor.getInstance().update(quoteIdentifier(table), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bRet = count > 0;

        return bRet;
    }


    /**
     * 获取未读消息数
     */
    public int getUnreadCount(String tid) {
        // Counts rows with read_flag 0, is_show 0 and a sender other than the current account, so
        // rows with is_show 1 or 2 are never counted. Returns 0 for an empty tid or on any error.
        int res = 0;
        if (!TextUtils.isEmpty(tid)) {
            String table = "ssim_" + tid;
            ensureTable(table);
            Cursor cursor = null;
            try {
                String sql = "select count(*) from " + quoteIdentifier(table)
                        + " WHERE read_flag=? AND is_show=? AND from_usr!=?";
                Logger.d("-->+-", "sql:" + sql);
                cursor = DbExecutor.getInstance().query(sql,
                        new String[]{String.valueOf(0), String.valueOf(0), String.valueOf(ImManager.getInstance().getAccountId())});

                if (cursor != null) {
                    // count(*) returns exactly one row; the loop reads it and breaks at once.
                    while (cursor.moveToNext()) {
                        res = cursor.getInt(0);
                        break;
                    }
                }
            } catch (SQLiteException sqliteEx) {
                sqliteEx.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DbUtils.close(cursor);
            }
        }

        return res;

    }

    /**
     * 获取最新的一条消息
     */
    public ChatMessage getLatestMessage(String tid) {
        // Skips rows whose is_show is not 0 by passing true to queryMessage.
        return queryMessage(tid, true);
    }


    /**
     * 获取某个会话的最新消息
     */
    public ChatMessage queryMessage(String tid, boolean isIgnoreInvisibleMsg) {
        // Picks the single row with the largest cid; when isIgnoreInvisibleMsg is true, only rows
        // with is_show 0 are candidates. Returns null for an empty tid, when no row matches, or on
        // error.
        ChatMessage result = null;
        if (!TextUtils.isEmpty(tid)) {
            String table = "ssim_" + tid;
            ensureTable(table);

            Cursor cursor = null;
            try {
                if (isIgnoreInvisibleMsg) {
                    String sql = "select * from " + quoteIdentifier(table) + " WHERE is_show =?  ORDER BY cid DESC LIMIT 1";
                    Logger.d("-->+-", "sql:" + sql);
                    cursor = DbExecutor.getInstance().query(sql, new String[]{String.valueOf(String.valueOf(0))});
                } else {
                    String sql = "select * from " + quoteIdentifier(table) + " ORDER BY cid DESC LIMIT 1";
                    Logger.d("-->+-", "sql:" + sql);
                    cursor = DbExecutor.getInstance().query(sql, null);
                }
                if (cursor != null && cursor.moveToNext()) {
                    result = new ChatMessage();
                    result.setClientId(cursor.getLong(cursor.getColumnIndex("cid")));
                    result.setMessageId(cursor.getLong(cursor.getColumnIndex("mid")));
                    result.setDeviceId(cursor.getLong(cursor.getColumnIndex("did")));
                    result.setFromId(cursor.getLong(cursor.getColumnIndex("from_usr")));
                    result.setToId(cursor.getString(cursor.getColumnIndex("to_usr")));
                    result.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    result.setSendStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                    result.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                    result.setExtraFlags(cursor.getInt(cursor.getColumnIndex("read_flag")));
                    result.setLocalFlags(cursor.getInt(cursor.getColumnIndex("is_show")));
                    result.setPayloadJson(cursor.getString(cursor.getColumnIndex("ext")));
                }

            } catch (SQLiteException sqliteEx) {
                sqliteEx.printStackTrace();
                // A SQLite error leads to CREATE TABLE IF NOT EXISTS, so a table missing despite a
                // cached name exists for the next call; this call still returns null.
                createMsgTable(table);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DbUtils.close(cursor);
            }
        }

        return result;
    }

    public ChatMessage getLastMidMessage(String tid) {
        // Returns the row with the largest mid above zero whatever its is_show, so rows with mid 0
        // or below are never chosen. Returns null when none exist.
        ChatMessage result = null;
        if (!TextUtils.isEmpty(tid)) {
            String table = "ssim_" + tid;
            ensureTable(table);

            Cursor cursor = null;
            try {
                String sql = "select * from " + quoteIdentifier(table) + " WHERE mid> 0 ORDER BY mid DESC LIMIT 1 ";
                Logger.d("-->+-", "sql:" + sql);
                cursor = DbExecutor.getInstance().query(sql, null);
                if (cursor != null && cursor.moveToNext()) {
                    // 读取消息
                    result = new ChatMessage();
                    result.setClientId(cursor.getLong(cursor.getColumnIndex("cid")));
                    result.setMessageId(cursor.getLong(cursor.getColumnIndex("mid")));
                    result.setDeviceId(cursor.getLong(cursor.getColumnIndex("did")));
                    result.setFromId(cursor.getLong(cursor.getColumnIndex("from_usr")));
                    result.setToId(cursor.getString(cursor.getColumnIndex("to_usr")));
                    result.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    result.setType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    result.setSendStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                    result.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                    result.setExtraFlags(cursor.getInt(cursor.getColumnIndex("read_flag")));
                    result.setLocalFlags(cursor.getInt(cursor.getColumnIndex("is_show")));
                    result.setPayloadJson(cursor.getString(cursor.getColumnIndex("ext")));
                }

            } catch (SQLiteException sqliteEx) {
                sqliteEx.printStackTrace();
                createMsgTable(table);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DbUtils.close(cursor);
            }
        }

        return result;
    }


    /**
     * 获取某个会话最近limit条消息
     *
     * @param tid   会话ID
     * @param limit 条目个数
     */
    public LinkedList<ChatMessage> getRecentMessages(String tid, int limit) {
        // Anchors on the visible row with the largest cid from getLatestMessage, then loads up to
        // limit rows with is_show 0 and cid at or below that anchor. SQL returns them largest cid
        // first and addFirst reverses them. With visible cids 5 to 10 and limit 3, SQL yields 10,
        // 9, 8 and the list is [8, 9, 10]. Returns null for an empty tid and an empty list when no
        // visible row exists.
        LinkedList<ChatMessage> result = null;
        if (TextUtils.isEmpty(tid)) return result;

        //取最新消息
        ChatMessage bottomMessage = getInstance().getLatestMessage(tid);
        if (bottomMessage == null) {
            return new LinkedList<>();
        }

        long latestId = bottomMessage.getClientId();
        long lastMid = 0;

        String table = tid;
        if (limit <= 0) {
            // A limit of zero or below becomes 20. Being an int, limit is concatenated directly
            // into the LIMIT clause.
            limit = 20;
        }
        result = new LinkedList<>();
        table = "ssim_" + tid;

        ensureTable(table);

        Cursor cursor = null;
        try {
            if (latestId > 0) {
                if (lastMid <= 0) {
                    String sql = "select * from " + quoteIdentifier(table)
                            + " WHERE cid<=? and is_show=? ORDER BY cid DESC, mid DESC LIMIT " + limit;
                    Logger.d("-->+-", "sql: " + sql);
                    cursor = DbExecutor.getInstance().query(sql, new String[]{String.valueOf(latestId), String.valueOf(0)});
                } else {
                    String sql = "select * from " + quoteIdentifier(table)
                            + " WHERE mid<=? AND cid<=? AND is_show=? ORDER BY cid DESC, mid DESC LIMIT " + limit;
                    Logger.d("-->+-", "sql:" + sql);
                    cursor = DbExecutor.getInstance().query(sql,
                            new String[]{String.valueOf(lastMid), String.valueOf(latestId), String.valueOf(0)});
                }
            } else {

                String sql = "select * from " + quoteIdentifier(table) + " WHERE cid<=? AND is_show=? ORDER BY cid DESC LIMIT " + limit;
                Logger.d("-->+-", "sql:" + sql);
                cursor = DbExecutor.getInstance().query(sql, new String[]{String.valueOf(latestId), String.valueOf(0)});
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage message = new ChatMessage();
                    message.setClientId(cursor.getLong(cursor.getColumnIndex("cid")));
                    message.setMessageId(cursor.getLong(cursor.getColumnIndex("mid")));
                    message.setDeviceId(cursor.getLong(cursor.getColumnIndex("did")));
                    message.setFromId(cursor.getLong(cursor.getColumnIndex("from_usr")));
                    message.setToId(cursor.getString(cursor.getColumnIndex("to_usr")));
                    message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    message.setType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    message.setSendStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                    message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                    message.setExtraFlags(cursor.getInt(cursor.getColumnIndex("read_flag")));
                    message.setLocalFlags(cursor.getInt(cursor.getColumnIndex("is_show")));
                    message.setPayloadJson(cursor.getString(cursor.getColumnIndex("ext")));

                    result.addFirst(message);
                }

            }
        } catch (SQLiteException sqliteEx) {
            sqliteEx.printStackTrace();
            // The SQLite error is reported through LogRouter, then the table is created if
            // missing. The result keeps any rows added before the failure.
            LogRouter.logEvent(3001, -3001, sqliteEx.getMessage());
            createMsgTable(table);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.close(cursor);
        }


        return result;
    }


    // 获取某个会话的消息记录
    public LinkedList<ChatMessage> getMessagesBefore(String tid, long MID, long CID, int limit) {
        // Pages backward from a given message and returns up to limit rows with is_show 0 and cid
        // strictly below CID. When CID and MID are both above zero, mid must also be strictly
        // below MID. Rows come back oldest first. With CID 50, MID 0, limit 2 and visible cids 47,
        // 48 and 49, SQL yields 49, 48 and the list is [48, 49]. Returns null for an empty tid.
        LinkedList<ChatMessage> result = null;
        if (TextUtils.isEmpty(tid)) return result;

        long lastMid = 0;

        String table = tid;
        if (limit <= 0) {
            limit = 20;
        }
        lastMid = MID;
        result = new LinkedList<>();
        table = "ssim_" + tid;

        ensureTable(table);
        long lastCid = CID;

        Cursor cursor = null;
        try {
            if (lastCid > 0) {
                if (lastMid <= 0) {
                    String sql = "select * from " + quoteIdentifier(table)
                            + " WHERE cid<? and is_show=? ORDER BY cid DESC, mid DESC LIMIT " + limit;
                    Logger.d("-->+-", "sql: " + sql);
                    cursor = DbExecutor.getInstance().query(sql, new String[]{String.valueOf(lastCid), String.valueOf(0)});
                } else {
                    String sql = "select * from " + quoteIdentifier(table)
                            + " WHERE mid<? AND cid<? AND is_show=? ORDER BY cid DESC, mid DESC LIMIT " + limit;
                    Logger.d("-->+-", "sql:" + sql);
                    cursor = DbExecutor.getInstance().query(sql,
                            new String[]{String.valueOf(lastMid), String.valueOf(lastCid), String.valueOf(0)});
                }
            } else {

                String sql = "select * from " + quoteIdentifier(table) + " WHERE cid<? AND is_show=? ORDER BY cid DESC LIMIT " + limit;
                Logger.d("-->+-", "sql:" + sql);
                cursor = DbExecutor.getInstance().query(sql, new String[]{String.valueOf(lastCid), String.valueOf(0)});
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChatMessage message = new ChatMessage();
                    message.setClientId(cursor.getLong(cursor.getColumnIndex("cid")));
                    message.setMessageId(cursor.getLong(cursor.getColumnIndex("mid")));
                    message.setDeviceId(cursor.getLong(cursor.getColumnIndex("did")));
                    message.setFromId(cursor.getLong(cursor.getColumnIndex("from_usr")));
                    message.setToId(cursor.getString(cursor.getColumnIndex("to_usr")));
                    message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    message.setType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    message.setSendStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                    message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                    message.setExtraFlags(cursor.getInt(cursor.getColumnIndex("read_flag")));
                    message.setLocalFlags(cursor.getInt(cursor.getColumnIndex("is_show")));
                    message.setPayloadJson(cursor.getString(cursor.getColumnIndex("ext")));

                    result.addFirst(message);
                }

            }
        } catch (SQLiteException sqliteEx) {
            sqliteEx.printStackTrace();
            // On a SQLite error the table is created if missing, and the rows read before the
            // failure are still returned.
            createMsgTable(table);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.close(cursor);
        }

        return result;
    }

}
