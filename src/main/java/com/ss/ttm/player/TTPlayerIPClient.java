/*
 * Acts as a client-side media player that forwards every playback, option and listener call
 * through a TTPlayerConnection to a player identified by a numeric id. Numeric notifications that
 * arrive in handleNotify are turned into MediaPlayer listener callbacks, with the wrapper as the
 * source. A semaphore of MAX_PERMITS guards the id. Ordinary calls take one permit, while close,
 * release, reset and the crash path take all permits, so they wait for calls in flight and keep
 * new ones out. Once release or a crash notification sets the id to zero, each guarded call
 * becomes a no-op that returns its default. Timestamped start and end markers of calls, buffered
 * log text and crash lines are gathered into reports for the log listener and for
 * getStringOption(5001).
 */
package com.ss.ttm.player;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.ttm.utils.AVErrorInfo;
import com.ss.ttm.utils.AVTime;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class TTPlayerIPClient extends MediaPlayerClient implements ITTSHCListener {

    /**
     * Connection that carries every forwarded call; each call passes mPlayerId to select the
     * player.
     */
    private TTPlayerConnection mPlayerRef;
    private MediaPlayer mWrapper;
    /**
     * Zero means there is no usable player; release and the crash notification set it. It is
     * volatile because lock and lockAll test it before and after waiting for permits.
     */
    private volatile long mPlayerId = 0;
    /**
     * Keeps the id that was last in use after release or a crash has zeroed mPlayerId.
     */
    private long mOldPlayerId = 0;
    /**
     * False from a forwarded seekTo until the next seek-complete, completion, error or crash
     * notification, so the seek listener fires once per seek.
     */
    private boolean mSeekComplete = true;
    /**
     * Player log text from onPlayerLogInfo; prepare clears it, and getErrorInfo clears it once it
     * has been turned into a report.
     */
    private StringBuilder mLogInfo = new StringBuilder(4096);
    private StringBuilder mCrashedInfo = new StringBuilder(4096);
    /**
     * Trace of "s." and "e." markers with timestamps for each call; a start marker without an end
     * marker shows a call that never returned. It is printed and cleared at release and embedded
     * in the crash report.
     */
    private StringBuilder mTrackInfo = new StringBuilder(4096);
	protected MediaPlayer.OnLogListener mOnLogListenr;
    protected MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected MediaPlayer.OnCompletionListener mOnCompletionListener;
    protected MediaPlayer.OnErrorListener mOnErrorListener;
    protected MediaPlayer.OnInfoListener mOnInfoListener;
    protected MediaPlayer.OnPreparedListener mOnPreparedListener;
    protected MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    protected MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Monitor that serializes the id check and permit acquisition in lock and lockAll.
     */
    private Object mLocker = new Object();
    /**
     * Bitmask of the notifications the player should send; each listener setter ORs in its bits
     * and pushes the whole mask, and no setter clears a bit.
     */
    private long mListenerState = 0;
    /**
     * Set by prevClose and close; makes onSurfaceDestroyed skip detaching and makes the next
     * prepare reattach the holder's surface.
     */
    private volatile boolean mRealsedSurface = false;
    
    private static final String TAG = TTPlayerIPClient.class.getSimpleName();
    private SurfaceHolder mSurfaceHolder;
    private boolean mScreenOnWhilePlaying;
    /**
     * True while playing; the screen is kept on only when this and mScreenOnWhilePlaying are both
     * true.
     */
    private boolean mStayAwake;
    
    /**
     * Stays null until setWakeMode, so stayAwake only updates the flags before then.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private Context mContext;
    
    /**
     * Each guarded call holds one permit, so holding all 100 proves that no call is in flight; a
     * 101st concurrent caller waits.
     */
    final static int MAX_PERMITS = 100;
    volatile Semaphore mSemaphore = new Semaphore(MAX_PERMITS);
    
    private int mErrorCode = 0;
    private int mCrashType = -1;
    
    /**
     * Each pair holds only the latest start and end marker of a frequently called method instead
     * of appending to mTrackInfo, so polling does not grow the trace; the pairs appear under "call
     * last" in the crash report.
     */
    String [] mGetStringOption = new String[2];
    String [] mSetStringOption = new String[2];
    String [] mSetLocalPath = new String[2];
    String [] mGetIntOption = new String[2];
    
    String [] mOnSurfaceDestroyed = new String[2];
    String [] mSetIntOption = new String[2];
    
    /**
     * Normalized source; null until setDataSource, and prepare refuses to run without it.
     */
    private String mUri;

    /**
     * The current time is offered as a proposed id, and the id that the connection's create
     * returns is the one used. The notify mask is still 0 here, so the player sends nothing until
     * a listener setter adds bits.
     */
    public TTPlayerIPClient(TTPlayerConnection connection, Context context) 
    {   
        mPlayerRef = connection;
        mContext = context;
        
        mPlayerId = System.currentTimeMillis();
        mPlayerId = mPlayerRef.create(mPlayerId);
        mErrorCode = 0;
        mPlayerRef.setNotifyState(mPlayerId, mListenerState);
        
    	mTrackInfo.append("<TTPlayerIPClient,").append(AVTime.getFormatNow()).append(">").append("new client").append("\n");
    }
    
    /**
     * Takes one permit and returns true only while a player id is live; a caller that gets true
     * must call unlock exactly once. It runs under mLocker, so while lockAll waits for all
     * permits, single callers block at the monitor. An interrupt while waiting returns false.
     */
    private boolean lock()
    {
    	boolean result = false;
    	synchronized (mLocker) {
			if (mPlayerId != 0) {
				try {
					mSemaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
				// Release or a crash may have zeroed the id while this caller waited for a permit,
				// so the id is checked again and the permit handed back.
				if (mPlayerId == 0) {
					mSemaphore.release();
					return false;
				}
				result = true;
			}
		}
    	return result;
    }
    
    private void unlock()
    {
    	mSemaphore.release();
    }
    
    /**
     * Waits until every permit is free, which means no single call is in progress; callers pair it
     * with unlockAll. The id is tested only before waiting.
     */
    private boolean lockAll()
    {
    	boolean result = false;
    	if (mPlayerId != 0) {
			synchronized (mLocker) {
				try {
					mSemaphore.acquire(MAX_PERMITS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
				result = true;
			}
    	}
    	return result;
    }
    
    private void unlockAll()
    {
    	mSemaphore.release(MAX_PERMITS);
    }
    
    /**
     * Returns null when the factory cannot build a client; otherwise it attaches the wrapper that
     * each listener callback receives as its source.
     */
    public static TTPlayerIPClient create(MediaPlayer wrapper, Context context)
    {
        TTPlayerIPClient result = TTPlayerFactory.create(context);
        if (result == null)
            return null;
        
        result.mWrapper = wrapper;        
        return result;
    }

    public long getId()
    {
        return mPlayerId;
    }
    
    @Override
    public void prevClose()
    {
    	mTrackInfo.append("<prevClose,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mRealsedSurface = true;
    	if (mSurfaceHolder != null) {
    		mSurfaceHolder.removeCallback(mCallback);
    	}
    	
    	if (lock()) {
            mPlayerRef.prevClose(mPlayerId);
            unlock();
    	}
    	
    	mTrackInfo.append("<prevClose,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
    /**
     * Closes the player while holding all permits but keeps the id, so later calls still reach the
     * connection. On failure, the message goes into the log buffer, configuration flag 7 is set
     * and the log is sent.
     */
    public void close()
    {
    	mTrackInfo.append("<close,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mRealsedSurface = true;
    	if (lockAll()) {
            try {
            	mPlayerRef.close(mPlayerId);
            } catch (Exception e) {
                mLogInfo.append(e.getMessage());     
                TTPlayerConfiger.setValue(7, true);
                sendPlayerLogInfos();
            }
            unlockAll();
    	}
    	
    	mTrackInfo.append("<close,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
    @Override
    public void release()
    {
    	mTrackInfo.append("<release,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	stayAwake(false);
    	long playerId = mPlayerId;
    	if (lockAll()) {
        	// The id is read again inside the lock because the crash path may have zeroed it while
        	// this call waited.
        	playerId = mPlayerId;
        	// Zeroed before closing so that any caller already waiting for a permit fails the
        	// recheck in lock instead of using a closed player.
        	mPlayerId = 0;
            try {
            	mPlayerRef.close(playerId);
            	mPlayerRef.release(playerId);
            	
            } catch (Exception e) {
                TTPlayerConfiger.setValue(7, true);
            	mLogInfo.append(e.getMessage());     
            }
            
            unlockAll();
    	}
    	
    	// Runs after the permits are returned; exceptions are ignored so the rest of release
    	// always runs, and the factory receives the id captured above.
    	try {
			sendPlayerLogInfos();
	    	TTPlayerFactory.release(this, playerId);
		} catch (Exception e) {
		}
        
        if (mSurfaceHolder != null) {
        	mSurfaceHolder.removeCallback(mCallback);
        	mSurfaceHolder = null;
        }
        
        mContext = null;
        
    	mTrackInfo.append("<release,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    	// Configuration flag 6 decides whether the trace is printed to logcat before it is
    	// cleared.
    	if (TTPlayerConfiger.getValue(6, false)) {
        	Log.i("ttplayer", mTrackInfo.toString());
    	}
    	
    	mTrackInfo.delete(0, mTrackInfo.length());
    	mOldPlayerId = playerId;
    }
    
    /**
     * Reports only when a log listener exists and the buffer holds text, and swallows any
     * Throwable so reporting never breaks the caller.
     */
    private void sendPlayerLogInfos() {
		try {
			if (mOnLogListenr != null && mLogInfo.length() > 0) {
				String logInfo = getErrorInfo();
				if (logInfo != null) {
					mOnLogListenr.onLogInfo(mWrapper, logInfo);
				}
			}
		} catch (Throwable e) {
		}
	}
    
    @Override
    public void start()
    {
    	mTrackInfo.append(String.format("<start,%s>s.\n", AVTime.getFormatNow()));
    	if (lock()) {
            mPlayerRef.start(mPlayerId);
            unlock();
            stayAwake(true);
    	}
    	mTrackInfo.append(String.format("<start,%s>e.\n", AVTime.getFormatNow()));
    }

    @Override
    public void pause()
    {
    	mTrackInfo.append(String.format("<pause,%s>s.\n", AVTime.getFormatNow()));
    	if (lock()) {
            mPlayerRef.pause(mPlayerId);
            unlock();
            stayAwake(false);
    	}
    	
    	mTrackInfo.append(String.format("<pause,%s>e.\n", AVTime.getFormatNow()));
    }

    @Override
    public void reset()
    {
    	mTrackInfo.append("<reset,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (lockAll()) {
            mPlayerRef.reset(mPlayerId);
            unlockAll();
            if (mSurfaceHolder != null)
            {
            	mPlayerRef.setVideoSurface(mPlayerId, mSurfaceHolder.getSurface());
            }
    	}
    	
    	mTrackInfo.append("<reset,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void stop()
    {
    	mTrackInfo.append("<stop,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (lock()) {
            mPlayerRef.stop(mPlayerId);
            unlock();
            stayAwake(false);
    	}
    	
    	mTrackInfo.append("<stop,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void prepare()
    {
    	mTrackInfo.append("<prepare,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (mUri == null)
    		throw new IllegalStateException("not set url.");
    	
    	if (lock()) {
    		mLogInfo.delete(0, mLogInfo.length());
    		// After prevClose or close, the holder's surface is reattached before preparing, and
    		// the flag is cleared so onSurfaceDestroyed detaches again.
    		if (mRealsedSurface) {
    			if (mSurfaceHolder != null)
    				mPlayerRef.setVideoSurface(mPlayerId, mSurfaceHolder.getSurface());
    			mRealsedSurface = false;
    		}
            mPlayerRef.prepare(mPlayerId);
            unlock();
    	}
    	
    	mTrackInfo.append("<prepare,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void prepareAsync()
    {
    	mTrackInfo.append("<prepareAsync,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (mUri == null)
    		throw new IllegalStateException("not set url.");
    	
    	if (lock()) {
    		mLogInfo.delete(0, mLogInfo.length());
    		if (mRealsedSurface) {
    			if (mSurfaceHolder != null)
    				mPlayerRef.setVideoSurface(mPlayerId, mSurfaceHolder.getSurface());
    			mRealsedSurface = false;
    		}
            mPlayerRef.prepare(mPlayerId);
            unlock();
    	}
    	
    	mTrackInfo.append("<prepareAsync,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public int getCurrentPosition()
    {
        // Like the getters below, this reads a numbered player option through getIntOption, so it
        // returns 0 once no player is live.
        return getIntOption(2, 0);
    }

    @Override
    public int getVideoHeight()
    {
    	return getIntOption(4, 0);
    }

    @Override
    public int getVideoWidth()
    {
    	return getIntOption(3, 0);
    }

    @Override
    public int getDuration()
    {
        return getIntOption(1, 0);
    }
    
    @Override
    public void setDisplay(SurfaceHolder sh)
    {
    	mTrackInfo.append("<setDisplay,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (mSurfaceHolder != null)
    		mSurfaceHolder.removeCallback(mCallback);
    	
    	mSurfaceHolder = sh;
    	if (mSurfaceHolder != null)
    		mSurfaceHolder.addCallback(mCallback);
        setSurface(mSurfaceHolder != null ? mSurfaceHolder.getSurface() : null);
        updateSurfaceScreenOn();
    	mTrackInfo.append("<setDisplay,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException 
    {
    	if (uri == null)
    		return;
    	setDataSource(context, uri);
    	if (headers != null) {
	        StringBuilder sb = new StringBuilder();
	        for (String key : headers.keySet()) {
	            sb.append(key).append(":").append(headers.get(key)).append("\n");
	        }
	        
	        // pass the headers to the player as one "key:value" line each
	    	setStringOption(20, sb.toString());
    	}
    }
    
    @Override
    public void setDataSource(Context context, Uri uri)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
    {
    	if (uri!= null) {
    		setDataSource(uri.toString());
    	}
    }
    
    @Override
    public void setDataSource(String path) 
    		throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
    {
		mTrackInfo.append("<setDataSource,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (path == null) {
    		return;
    	}
    	// Lowercased only for the prefix test, so mUri keeps the caller's case.
    	String head = path.toLowerCase();
    	if (head.startsWith("http://") || head.startsWith("https://") || head.startsWith("ftp://")
    			|| head.startsWith("rtmp://") || head.startsWith("rtmps://")
    			|| head.startsWith("rtsp://") || head.startsWith("rtsps://")
    			) {
    		mUri = path;
    	} else {
    		mUri = "file://" + path;
    	}
    	
    	mPlayerRef.setDataSource(mPlayerId, mUri);
    	mTrackInfo.append("<setDataSource,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public String getDataSource() {
    	return mUri;
	}
    
    @Override
    public boolean isPlaying()
    {
        // The player reports 1 for true; any other value, including the default when no player is
        // live, reads as false.
        return getIntOption(6, 0) == 1;
    }
    
    @Override
    public boolean isLooping()
    {
    	return getIntOption(5, 0) == 1;
    }
    
    @Override
    public void setLooping(boolean looping)
    {
    	mTrackInfo.append("<setLooping,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (lock()) {
    		mPlayerRef.setLooping(mPlayerId, looping ? 1 : 0);
    		unlock();
    	}
    	mTrackInfo.append("<setLooping,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
    @Override
    public void setVolume(float leftVolume, float rightVolume)
    {
    	mTrackInfo.append("<setVolume,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (lock()) {
    		mPlayerRef.setVolume(mPlayerId, leftVolume, rightVolume);
    		unlock();
    	}
    	mTrackInfo.append("<setVolume,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
    @Override
    public void mouseEvent(int action, int dx, int dy) {
    	
    	// map the touch action to the player's mouse event type
    	int type = 0;
    	switch (action) {
    	case 0:
    		type = 1;
    		break;
    	case 1:
    		type = 3;
    		break;
    	case 2:
    		type = 2;
    		break;
    	}
    	
    	if (lock()) {
	    	mPlayerRef.mouseEvent(mPlayerId, type, dx, dy);
	    	unlock();
    	}
    }
    
    @Override
    public void rotateCamera(float dx, float dy) {
    	if (lock()) {
    		mPlayerRef.rotateCamera(mPlayerId, dx, dy);
    		unlock();
    	}
    }
    
    @Override
    public void seekTo(int pos)
    {
    	mTrackInfo.append("<seekTo,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (lock()) {
    		mSeekComplete = false;
        	mPlayerRef.seekTo(mPlayerId, pos);
        	unlock();
    	}
    	mTrackInfo.append("<seekTo,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
    @Override
    public int getIntOption(int option, int defaultValue)
    {
    	if (option == 5000) {
    		return mErrorCode;
    	} else if (option == 26) {
    		return mCrashType;
    	} 
    	
		int value = defaultValue;
		mGetIntOption[0] = String.format("<getIntOption,%s>s,key:%d", AVTime.getFormatNow(), option);
		if (lock()) {
			value = mPlayerRef.getIntOption(mPlayerId, option, defaultValue);
			unlock();
		}
    	mGetIntOption[1] = String.format("<getIntOption,%s>e", AVTime.getFormatNow());
    	return value;
    }
    
    @Override
    public void setSurface(Surface surface)
    {
    	mTrackInfo.append("<setSurface,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	if (lock()) {
    		mPlayerRef.setVideoSurface(mPlayerId, surface);
    		unlock();
    	}
    	mTrackInfo.append("<setSurface,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
    /**
     * Control whether we should use the attached SurfaceHolder to keep the
     * screen on while video playback is occurring.
     *
     * @param screenOn Supply true to keep the screen on, false to allow it
     * to turn off.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Only a real change is applied; screen-on takes effect through the holder on the next
        // update.
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    /**
     * Both flags are required, so enabling screen-on while paused leaves the screen free to turn
     * off until start sets mStayAwake.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }
    
    /**
     * Acquires or releases only when the held state differs, then records the flag and updates the
     * holder.
     */
    private void stayAwake(boolean awake) {
    	if(mWakeLock != null) {
    		if (awake && !mWakeLock.isHeld()) {
    			mWakeLock.acquire();
    		} else if (!awake && mWakeLock.isHeld()) {
    			mWakeLock.release();
    		}
    	}
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }
    
    @Override
    public void setWakeMode(Context context, int mode) {
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the caller's mode.
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE, TTPlayerIPClient.class.getName());
        // Not reference-counted, so a single release frees the lock however many times it was
        // acquired.
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }
    
    /**
     * Dispatches player notifications by code: 2 means prepared, 13 completed, 0 error, 12 seek
     * complete, 20000 crash, 3 buffering, 6 video size, and 4, 5 and 7 to 10 are info events.
     */
    public void handleNotify(int what, int extra)
    {
        switch (what) {
        case 2:
        	mTrackInfo.append("<handleNotify IsPrepared,").append(AVTime.getFormatNow()).append(">").append("s.\n");
        	if (mOnPreparedListener != null)
        		mOnPreparedListener.onPrepared(mWrapper);
        	mTrackInfo.append(String.format("<handleNotify IsPrepared,%s>e.\n", AVTime.getFormatNow()));
        	
        	break;
        case 13:
        	mTrackInfo.append("<handleNotify IsCompleted,").append(AVTime.getFormatNow()).append(">").append("s.\n");
        	// The wake lock is dropped and any pending seek is reported before completion, so the
        	// seek listener never waits past the end.
        	stayAwake(false);
    		sendSeekCompleted();
        	sendCompletioned();
        	
        	mTrackInfo.append("<handleNotify IsCompleted,").append(AVTime.getFormatNow()).append(">").append("e.\n");
        	break;
        case 0:
        	mTrackInfo.append("<handleNotify IsError,").append(AVTime.getFormatNow()).append(">").append("s.\n");
        	stayAwake(false);
        	// For this specific extra value, configuration flag 8 is set and the buffered log is
        	// sent before the error callback.
        	if (extra == -499989) {
                TTPlayerConfiger.setValue(8, true);
                sendPlayerLogInfos();
        	}
    		sendSeekCompleted();
        	sendErrorInfo(extra);
        	mTrackInfo.append("<handleNotify IsError,").append(AVTime.getFormatNow()).append(">").append("e.\n");
        	break;
        case 12:
        	mTrackInfo.append("<handleNotify IsSeekComplete,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    		sendSeekCompleted();
        	mTrackInfo.append("<handleNotify IsSeekComplete,").append(AVTime.getFormatNow()).append(">").append("e.\n");
        	break;
        case 20000:
        	mTrackInfo.append("<handleNotify IsCrashPlayer,").append(AVTime.getFormatNow()).append(">").append("s.\n");
            
            // close the crashed player once
        	if (mErrorCode != -2139062143) {
	        	mErrorCode = -2139062143;
	        	if (lockAll()) {
	        		mOldPlayerId = mPlayerId;
	        		mPlayerId = 0;
	        		unlockAll();
		            TTPlayerConfiger.setValue(7, true);
		            stayAwake(false);
		            if (mOnLogListenr != null)
		            	sendPlayerLogInfos();
		        	mTrackInfo.append("<handleNotify IsCrashPlayer,").append(AVTime.getFormatNow()).append(">").append("e.\n");
					sendSeekCompleted();
		            sendErrorInfo(mErrorCode);
		            sendCompletioned();
	        	}
        	}
            break;
        case 3:
        	// The extra value is passed on unchanged as the buffering percentage.
        	if (mOnBufferingUpdateListener != null)
        		mOnBufferingUpdateListener.onBufferingUpdate(mWrapper, extra);
        	break;
        case 4:
        case 5:
        case 7:
        case 8:
        case 9:
        case 10:
        	// The listener is checked here because notifyInfo uses it without a null test.
        	if (mOnInfoListener != null)
        		notifyInfo(what);
        	break;
        // For example, an extra of 0x02D00500 reports width 0x500 = 1280 and height 0x2D0 = 720.
        case 6:
        	// width in the low 16 bits, height in the high bits
        	if (mOnVideoSizeChangedListener != null)
        		mOnVideoSizeChangedListener.onVideoSizeChanged(mWrapper, extra & 0xFFff, extra >> 16);
        	break;
        }
    }
    
    private void sendCompletioned()
    {
		if (mOnCompletionListener != null)
    		mOnCompletionListener.onCompletion(mWrapper);
    }
    
    private void sendErrorInfo(int errorInfo)
    {
        if (mOnErrorListener != null)
        	mOnErrorListener.onError(mWrapper, errorInfo, 0);
    }
    
    private void sendSeekCompleted()
    {
		// Setting the flag before calling back makes a second trigger for the same seek do
		// nothing.
		if (!mSeekComplete && mOnSeekCompleteListener != null) {
			mSeekComplete = true;
    		mOnSeekCompleteListener.onSeekComplete(mWrapper);
		}
    }

    protected void onPlayerLogInfo(String info) {
		// The length is tested before appending, so one message can take the buffer past 2048.
		if (mLogInfo.length() < 2048)
	        mLogInfo.append(info);
	}
    
	protected void onCrashedInfo(String info) {
		if (mCrashedInfo.length() < 1024)
			mCrashedInfo.append(info).append("\n");
	}
    
	/**
	 * Maps a notification code to the info value sent to the listener: 4 becomes 701, 5 becomes
	 * 702, 7 becomes 3, 8 becomes 801, 9 becomes 802 and 10 becomes 901; any other code is sent as
	 * -1.
	 */
	private void notifyInfo(int info) {

		int infoType = -1;
		switch (info) {
    		case 4:
    			infoType = 701;
    			break;
    		case 5:
    			infoType = 702;
    			break;
    		case 7:
    			infoType = 3;
    			break;
    		case 8:
    			infoType = 801;
    			break;
    		case 9:
    			infoType = 802;
    			break;
    		case 10:
    			infoType = 901;
    			break;
		}

		mOnInfoListener.onInfo(mWrapper, infoType, 0);
	}

	@Override
	public void setOnLogListener(MediaPlayer.OnLogListener listener)
    {
    	mTrackInfo.append("<setOnLogListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
		// The log listener adds no mask bit, because its text comes from onPlayerLogInfo and not
		// from player notifications.
		mOnLogListenr = listener;
		
    	mTrackInfo.append("<setOnLogListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }	
	
    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener)
    {
    	mTrackInfo.append("<setOnBufferingUpdateListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mOnBufferingUpdateListener = listener;
    	// Each setter ORs in its own bits, 8 here, and pushes the whole mask, so enabling one
    	// notification never drops another; with no live player only the local mask changes.
    	mListenerState |= 8L;
    	if (lock()) {
    		mPlayerRef.setNotifyState(mPlayerId, mListenerState);
    		unlock();
    	}
    	mTrackInfo.append("<setOnBufferingUpdateListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
    	mTrackInfo.append("<setOnCompletionListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mOnCompletionListener = listener;
    	mListenerState |= 0x2000L;
    	if (lock()) {
    		mPlayerRef.setNotifyState(mPlayerId, mListenerState);
    		unlock();
    	}
    	mTrackInfo.append("<setOnCompletionListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
    	mTrackInfo.append("<setOnErrorListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mOnErrorListener = listener;
    	mListenerState |= 1L;
    	if (lock()) {
    		mPlayerRef.setNotifyState(mPlayerId, mListenerState);
    		unlock();
    	}
    	mTrackInfo.append("<setOnErrorListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
    {
    	mTrackInfo.append("<setOnInfoListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mOnInfoListener = listener;
    	// Several bits at once, covering the notifications that end up in notifyInfo.
    	mListenerState |= 0x7b2L;
    	if (lock()) {
    		mPlayerRef.setNotifyState(mPlayerId, mListenerState);
    		unlock();
    	}
    	mTrackInfo.append("<setOnInfoListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
    	mTrackInfo.append("<setOnPreparedListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mOnPreparedListener = listener;
    	mListenerState |= 4L;
    	if (lock()) {
    		mPlayerRef.setNotifyState(mPlayerId, mListenerState);
    		unlock();
    	}
    	mTrackInfo.append("<setOnPreparedListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener)
    {
    	mTrackInfo.append("<setOnSeekCompleteListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mOnSeekCompleteListener = listener;
    	mListenerState |= 0x1000L;
    	if (lock()) {
    		mPlayerRef.setNotifyState(mPlayerId, mListenerState);
    		unlock();
    	}
    	mTrackInfo.append("<setOnSeekCompleteListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener)
    {
    	mTrackInfo.append("<setOnVideoSizeChangedListener,").append(AVTime.getFormatNow()).append(">").append("s.\n");
    	mOnVideoSizeChangedListener = listener;
    	mListenerState |= 0x40L;
    	if (lock()) {
    		mPlayerRef.setNotifyState(mPlayerId, mListenerState);
    		unlock();
    	}
    	mTrackInfo.append("<setOnVideoSizeChangedListener,").append(AVTime.getFormatNow()).append(">").append("e.\n");
    }
    
	//ITTSHCListener
	
	@Override
	public void onSurfaceCreated(SurfaceHolder sur_holder) {
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder sur_holder) {
		// Both branches do nothing, so a surface change is not forwarded.
		if (mRealsedSurface) {
		}

	}

	/**
	 * Unless the surface was released on purpose, the player is detached from the dying surface,
	 * and the markers are kept for the crash report.
	 */
	@Override
	public void onSurfaceDestroyed(SurfaceHolder sur_holder) {
		if (!mRealsedSurface) {
    		mOnSurfaceDestroyed[0] = String.format("<onSurfaceDestroyed,%s>s", AVTime.getFormatNow());
			if (lock()) {
				mPlayerRef.setVideoSurface(mPlayerId, null);
				unlock();
			}
    		mOnSurfaceDestroyed[1] = String.format("<onSurfaceDestroyed,%s>e", AVTime.getFormatNow());
		}
	}
	
	/**
	 * Registered on the current holder by setDisplay and removed by prevClose, release and
	 * setDisplay; this client receives its surface events.
	 */
	private TTSHCallback mCallback = new TTSHCallback(this);

	/**
	 * Comes from the factory, not mContext, so it still works after release has cleared mContext.
	 */
	public Context getContext() {
		return TTPlayerFactory.getContext();
	}
	
	@Override
	public int setIntOption(int option, int parameters)
	{
		// Returns -1 when no player is live.
		int result = -1;
		mSetIntOption[0] = String.format("<setIntOption,%s>s", AVTime.getFormatNow());
		if (lock()) {
			result = mPlayerRef.setIntOption(mPlayerId, option, parameters);
			unlock();
		}
		mSetIntOption[1] = String.format("<setIntOption,%s>e", AVTime.getFormatNow());
		return result;
	}
	
	@Override
	public int getVideoType() {
		return getIntOption(11, 0);
	}
	
	@Override
	public void setPanoVideoControlModel(int model) {
		// Writes option 11, which getVideoType reads.
		setIntOption(11, model);
	}
	
	@Override
	public boolean isMute() {
		return getIntOption(12, 0) == 1;
	}
	
	@Override
	public void setIsMute(boolean mute) {
		setIntOption(12, mute ? 1 : 0);
	}
	
	@Override
	public void setCacheFile(String path, int offsetKB) 
	{
		// The offset is passed through in kilobytes, and the call's timestamps go into
		// mSetLocalPath.
		mSetLocalPath[0]  = String.format("<setLocalPath,%s>s", AVTime.getFormatNow());
		if (lock()) {
			mPlayerRef.setCacheFile(mPlayerId, path, offsetKB);
			unlock();
		}
		mSetLocalPath[1] = String.format("<setLocalPath,%s>e", AVTime.getFormatNow());
	}
	
	@Override
	public int setStringOption(int type, String info)
	{
		int result = -1;
		mSetStringOption[0] = String.format("<setStringOption,%s>s", AVTime.getFormatNow());
		if (lock()) {
			result = mPlayerRef.setStringOption(mPlayerId, type, info);
			unlock();
		}
		mSetStringOption[1] = String.format("<setStringOption,%s>e", AVTime.getFormatNow());
		return result;
	}

	@Override
	public String getStringOption(int type) {
		String result = null;
    	// Type 5001 builds the crash report locally and needs no live player.
    	if (type == 5001) {
    		result = getCrashedInfo();
    	} else {
    		mGetStringOption[0] = String.format("<getStringOption,%s>s", AVTime.getFormatNow());
    		if (lock()) {
    			result = mPlayerRef.getStringOption(mPlayerId, type);
    			unlock();
    		}
       		mGetStringOption[1] = String.format("<getStringOption,%s>e", AVTime.getFormatNow());
    	}
		return result;
	}

	@Override
	public int setLongOption(int type, long value) {
		// Returns -1 when no player is live, and getLongOption below returns the caller's default
		// instead.
		int result = -1;
		if (lock()) {
			result = mPlayerRef.setLongOption(mPlayerId, type, value);
			unlock();
		}
		return result;
	}

	@Override
	public long getLongOption(int type, long options) {
		long ret = options;
		if (lock()) {
			ret = mPlayerRef.getLongOption(mPlayerId, type, options);
			unlock();
		}
		return ret;
	}
    
    /**
     * Returns a crash file's contents when one is found; otherwise it builds a report from
     * configuration values, the source, crash lines, the call trace and the last markers.
     * mCrashType becomes 1 when a file was used and 0 for a built report, and reads -1 before the
     * first call.
     */
    public String getCrashedInfo() {          	
    	int connectorVersion = TTPlayerConfiger.getValue(18, 1);
    	StringBuilder info = new StringBuilder();
    	Context context = getContext();
    	Log.i("ttplayer", "<TTPlayerIPClient,getCrashedInfo>port version:" + connectorVersion);
    	// With connector version above 1, a crash file located through TTCrashUtil is tried first
    	// and deleted once its contents are read.
    	if (connectorVersion > 1) {
    		String crashFilePath = TTCrashUtil.existsCrashFilePath(context);
    		if (crashFilePath != null) {
        		String infoTemp = TTCrashUtil.getCrashFileContext(context, crashFilePath, info);
    	    	if (infoTemp != null) {
    	    		TTCrashUtil.deleteCrashFile(mContext, crashFilePath);
    	    		mCrashType = 1;
    	    		if (TTPlayerConfiger.getValue(5, false)) {
    	    			Log.i("ttplayer", "<TTPlayerIPClient,getCrashedInfo>find breakpad file");
    	    		}
    	    		return infoTemp;
    	    	}
			}
    		
    		// Phone details join the report only when that search found no usable file.
    		AVErrorInfo.setupPhoneInfo(context, info);
    	}
    	
    	// A file path stored under configuration key 19 is tried next, for any connector version.
    	String crashFilePath = TTPlayerConfiger.getValue(19, null);
    	if (crashFilePath != null) {
    		String infoTemp = TTCrashUtil.getCrashFileContext(mContext, crashFilePath, info);
	    	if (infoTemp != null) {
	    		TTCrashUtil.deleteCrashFile(mContext, crashFilePath);
	    		mCrashType = 1;
	    		if (TTPlayerConfiger.getValue(5, false)) {
	    			Log.i("ttplayer", "<TTPlayerIPClient,getCrashedInfo>find breakpad file");
	    		}
	    		return infoTemp;
	    	}
    	}

    	info.append("\ncreate time:" + AVTime.getFormatNow());
    	info.append("\nport version:").append(connectorVersion);
    	
    	info.append("\nstart service info:").append(TTPlayerConfiger.getValue(16, "not find service start info"));
    	info.append("\nstop service info:").append(TTPlayerConfiger.getValue(12, "not find service stop info"));
    	info.append("\ncrash:").append(TTPlayerConfiger.getValue(7, false));
    	info.append("\nsdk info:").append(TTPlayerConfiger.getValue(15, "not find sdk info"));
    	info.append("\ntimeout count:").append(TTPlayerConfiger.getValue(10, -1));
    	info.append("\nforeground:").append(TTPlayerConfiger.getValue(21, -1));
    	info.append("\non screen:").append(TTPlayerConfiger.getValue(22, -1));
    	info.append("\n battery info:").append(TTPlayerConfiger.getValue(23, "not find"));
       	
    	info.append("\nurl:").append(mUri);
    	info.append("\ncrash:\r\n").append(mCrashedInfo);
    	info.append("\nplayer track:\n").append(mTrackInfo);

    	info.append("\ncall last:\n");
    	
    	if (mGetStringOption[0] != null) {
    		info.append(mGetStringOption[0]).append("\n").append(mGetStringOption[1]).append("\n");
    	}
    	
    	if (mSetStringOption[0] != null) {
    		info.append(mSetStringOption[0]).append("\n").append(mSetStringOption[1]).append("\n");
    	}
    	
    	if (mSetLocalPath[0] != null) {
    		info.append(mSetLocalPath[0]).append("\n").append(mSetLocalPath[1]).append("\n");
    	}
    	
    	if (mGetIntOption[0] != null) {
    		info.append(mGetIntOption[0]).append("\n").append(mGetIntOption[1]).append("\n");
    	}
    	
    	if (mOnSurfaceDestroyed[0] != null) {
    		info.append(mOnSurfaceDestroyed[0]).append("\n").append(mOnSurfaceDestroyed[1]).append("\n");
    	}
    	
    	if (mSetIntOption[0] != null) {
    		info.append(mSetIntOption[0]).append("\n").append(mSetIntOption[1]).append("\n");
    	}

    	// Reaching this point means no file was used; for version 1 the plain text is returned,
    	// and above 1 it goes through getBase64SampleCrash.
    	mCrashType = 0;
    	if (connectorVersion > 1) {
        	if (TTPlayerConfiger.getValue(5, false)) {
        		Log.i("ttplayer", "<TTPlayerIPClient,getCrashedInfo>" + info.toString());
        	}
        	return TTCrashUtil.getBase64SampleCrash(info.toString());
    	} else {
    		return info.toString();
    	}
	}

	/**
	 * Wraps the buffered log with context and source through AVErrorInfo, then empties the buffer
	 * so the same text is not sent twice. It returns null without a log listener or if building
	 * fails.
	 */
	private String getErrorInfo()
	{
		try {
			if (mOnLogListenr != null) {
				StringBuilder info = new StringBuilder();
				AVErrorInfo.setupErrorInfo(getContext(), info, "error", mLogInfo.toString(), mUri);
				mLogInfo.delete(0, mLogInfo.length());
				return info.toString();
			}
		} catch (Exception e) {
		}
		
		return null;
	}

}
