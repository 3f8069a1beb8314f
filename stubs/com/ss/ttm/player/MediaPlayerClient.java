/* Stand-in for the TT player SDK's MediaPlayerClient (com.ss.ttm.player; see MediaPlayer): the
 * player calls that each client (TTPlayerIPClient, over the player service) answers. */
package com.ss.ttm.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public abstract class MediaPlayerClient {

    public abstract void prevClose();

    public abstract void release();

    public abstract void start();

    public abstract void pause();

    public abstract void reset();

    public abstract void stop();

    public abstract void prepare() throws IOException;

    public abstract void prepareAsync();

    public abstract int getCurrentPosition();

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract int getDuration();

    public abstract void setDisplay(SurfaceHolder sh);

    public abstract void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    public abstract void setDataSource(Context context, Uri uri) throws IOException;

    public abstract void setDataSource(String path) throws IOException;

    public abstract String getDataSource();

    public abstract boolean isPlaying();

    public abstract boolean isLooping();

    public abstract void setLooping(boolean looping);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void mouseEvent(int action, int dx, int dy);

    public abstract void rotateCamera(float dx, float dy);

    public abstract void seekTo(int pos);

    public abstract int getIntOption(int option, int defaultValue);

    public abstract void setSurface(Surface surface);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setWakeMode(Context context, int mode);

    public abstract void setOnLogListener(MediaPlayer.OnLogListener listener);

    public abstract void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

    public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    public abstract void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    public abstract void setOnInfoListener(MediaPlayer.OnInfoListener listener);

    public abstract void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    public abstract void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);

    public abstract void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);

    public abstract int setIntOption(int option, int parameters);

    public abstract int getVideoType();

    public abstract void setPanoVideoControlModel(int model);

    public abstract boolean isMute();

    public abstract void setIsMute(boolean mute);

    public abstract void setCacheFile(String path, int offsetKB);

    public abstract int setStringOption(int type, String info);

    public abstract String getStringOption(int type);

    public abstract int setLongOption(int type, long value);

    public abstract long getLongOption(int type, long options);
}
