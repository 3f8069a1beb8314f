/*
 * Singleton store for AudioInfo records in the audio table, backed by an SQLite helper and the LRU
 * cache inherited from ClonedLruCache. Reads put each converted record into the cache. Saves and
 * deletes remove the cached entry by id and then notify listeners with an event code (0 inserted,
 * 1 deleted, 2 updated), the id and -1. getAllAudio also prunes rows whose file no longer exists
 * on disk by calling deleteAudio during the scan, and cloneObject supplies the copy the cache
 * uses.
 */
package com.lemon.faceu.audio;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioStorage extends ClonedLruCache {
    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization runs once.
     */
    private static class SingletonHolder {
        private static AudioStorage instance = new AudioStorage();
    }

    private AudioDbHelper dbHelper = new AudioDbHelper(AppSettings.getInstance().getContext(), "audio_db_res");

    public static AudioStorage getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Thin public wrappers around the inherited addListener and removeListener.
     */
    public void addListener2(int event, Listener listener) {
        addListener(event, listener);
    }

    public void removeListener2(int event, Listener listener) {
        removeListener(event, listener);
    }

    /**
     * Returns null when no row matches, when conversion fails, or when the query throws, in which
     * case the exception is printed and swallowed. A found record is also cached under its id.
     */
    public AudioInfo findById(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Locale.ENGLISH keeps %d formatted with ASCII digits, so the SQL stays valid under any
        // default locale.
        String query = String.format(Locale.ENGLISH,
                        "SELECT * FROM %s WHERE %s=%d",
                        "audio",
                        "id",
                        id);

        Cursor cursor = null;
        AudioInfo audioInfo = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                audioInfo = new AudioInfo();
                try {
                    audioInfo.convertFrom(cursor);
                    put(audioInfo.getId(), audioInfo);
                } catch (CursorConvertException e) {
                    Logger2.e("AudioStorage", "convert audioInfo failed, " + e.getMessage());
                    audioInfo = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return audioInfo;
    }

    /**
     * Decides between insert and update by first probing for the id, and falls back to insert if
     * the probe throws. Only dirty columns are written, so an update leaves the other columns
     * unchanged.
     */
    public boolean saveAudio(AudioInfo audioInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean isUpdate;

        {
            Cursor c = null;
            String query = String.format(Locale.ENGLISH,
                            "SELECT %s FROM %s WHERE %s=%d",
                            "id",
                            "audio",
                            "id",
                            audioInfo.getId());

            try {
                c = db.rawQuery(query, null);
                isUpdate = c.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                isUpdate = false;
            } finally{
                if (c != null) {
                    c.close();
                }
            }
        }

        boolean ret;
        if (isUpdate) {
            // True only when the update changed at least one row.
            ret = 0 != db.update("audio",
                    audioInfo.getDatabaseContentValues(),
                    "id=?",
                    new String[]{String.valueOf(audioInfo.getId())});
        } else {
            // SQLiteDatabase.insert returns -1 on failure.
            ret = -1 != db.insert("audio",
                    null,
                    audioInfo.getDatabaseContentValues());
        }

        // Drops the cached copy so the next lookup reloads from the database. Listeners are
        // notified whether or not the write succeeded.
        remove(audioInfo.getId());
        // 2: updated, 0: inserted
        if (isUpdate) {
            notifyListeners(2, audioInfo.getId(), -1);
        } else {
            notifyListeners(0, audioInfo.getId(), -1);
        }
        return ret;
    }

    public boolean deleteAudio(int audioId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows removed; an absent id gives 0 and a false result, but cache
        // removal and the event-1 notification still happen.
        int ret = db.delete("audio",
                "id=?",
                new String[]{String.valueOf(audioId)});

        Logger2.i("AudioStorage", "delete audio from db, audio: %s, ret: %d", audioId, ret);

        remove(audioId);
        // 1: deleted
        notifyListeners(1, audioId, -1);
        return ret != 0;
    }

    /**
     * Returns rows sorted by name. The result is null only if the query throws before the list is
     * created; otherwise it is a list, possibly empty.
     */
    public List<AudioInfo> getAllAudio() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = null;
        List<AudioInfo> audioList = null;
        try {
            String sql = "select * from audio order by name ASC";
            cursor = db.rawQuery(sql, new String[]{});
            audioList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    AudioInfo audioInfo = new AudioInfo();
                    try {
                        audioInfo.convertFrom(cursor);
                        // A row whose path points to a missing file is deleted from the database,
                        // which fires event 1, and is left out of the result, but it is still put
                        // into the cache.
                        File file = new File(audioInfo.getPath());
                        if(!file.exists()){
                            deleteAudio(audioInfo.getId());
                        } else {
                            audioList.add(audioInfo);
                        }
                        put(audioInfo.getId(), audioInfo);
                    } catch (CursorConvertException e) {
                        Logger2.e("AudioStorage", "get all audio failed, CursorConvertException: " + e.toString());
                        // A conversion error stops the scan, and the records gathered so far are
                        // returned.
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioList;
    }

    protected AudioInfo copyAudioInfo(AudioInfo src) {
        return new AudioInfo(src);
    }

    @Override
    protected Object cloneObject(Object src) {
        return copyAudioInfo((AudioInfo) src);
    }
}
