/* Stand-in for the TT player SDK's connection to its player service (com.ss.ttm.player; the
 * out-of-process player service is not here): answers each call for the player ids it made,
 * keeping the data source, play state and the options set; nothing is decoded or shown, and the
 * service sends no notifications. */
package com.ss.ttm.player;

import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class TTPlayerConnection {

    private static final int OPTION_POSITION = 2;

    /** What the service keeps for one player. */
    private static class Player {
        String dataSource;
        boolean playing;
        final Map<Integer, Object> options = new HashMap<>();
    }

    private final Map<Long, Player> players = new HashMap<>();

    private synchronized Player player(long id) {
        Player p = players.get(id);
        if (p == null) {
            p = new Player();
            players.put(id, p);
        }
        return p;
    }

    public synchronized long create(long id) {
        player(id);
        return id;
    }

    public void setNotifyState(long id, long state) {
        player(id).options.put(-1, state);
    }

    public void prevClose(long id) {
        player(id).playing = false;
    }

    public void close(long id) {
        player(id).playing = false;
    }

    public synchronized void release(long id) {
        players.remove(id);
    }

    public void start(long id) {
        player(id).playing = player(id).dataSource != null;
    }

    public void pause(long id) {
        player(id).playing = false;
    }

    public void reset(long id) {
        Player p = player(id);
        p.playing = false;
        p.dataSource = null;
        p.options.clear();
    }

    public void stop(long id) {
        player(id).playing = false;
    }

    public void prepare(long id) {
    }

    public void setVideoSurface(long id, Surface surface) {
    }

    public void setDataSource(long id, String uri) {
        player(id).dataSource = uri;
    }

    public void setLooping(long id, int looping) {
        player(id).options.put(-2, looping);
    }

    public void setVolume(long id, float left, float right) {
    }

    public void mouseEvent(long id, int type, int dx, int dy) {
    }

    public void rotateCamera(long id, float dx, float dy) {
    }

    public void seekTo(long id, int pos) {
        player(id).options.put(OPTION_POSITION, pos);
    }

    public int getIntOption(long id, int option, int defaultValue) {
        Object v = player(id).options.get(option);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public int setIntOption(long id, int option, int value) {
        player(id).options.put(option, value);
        return 0;
    }

    public void setCacheFile(long id, String path, int offsetKB) {
    }

    public int setStringOption(long id, int type, String value) {
        player(id).options.put(type, value);
        return 0;
    }

    public String getStringOption(long id, int type) {
        Object v = player(id).options.get(type);
        return v instanceof String ? (String) v : null;
    }

    public int setLongOption(long id, int type, long value) {
        player(id).options.put(type, value);
        return 0;
    }

    public long getLongOption(long id, int type, long defaultValue) {
        Object v = player(id).options.get(type);
        return v instanceof Long ? (Long) v : defaultValue;
    }
}
