/*
 * Hands out integer audio ids and forwards play, pause, resume, stop and record calls to a single
 * lazily created AudioFileFetcher2, through one shared instance. It keeps each id's path and its
 * own playing flag, and applies the stored mute state and voice changer to the fetcher. It
 * releases the fetcher once the last created id is destroyed, so the next createAudio or
 * startRecord builds a fresh one.
 */
package com.lemon.faceu.openglfilter.movie;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.lemon.faceu.sdk.utils.Logger2;

public class AudioManager2 {
    private static final String TAG = "AudioManager";

    /**
     * Created on the first getInstance call.
     */
    private static AudioManager2 instance;
    /**
     * Ids start at 1 and only increase, so a destroyed id is never handed out again.
     */
    private int mId = 1;
    private SparseArray<String> paths = new SparseArray<>();
    private SparseBooleanArray playingFlags = new SparseBooleanArray();
    private AudioFileFetcher2 fetcher;
    private VoiceChanger voiceChanger;
    private boolean muted;
    private AudioListener listener;
    public interface AudioListener{
        public void onAudioCreated();
        public void onAudioDestroyed();
    }
    private AudioManager2(){}
    public static AudioManager2 getInstance(){
        if(instance == null){
            instance = new AudioManager2();
        }
        return instance;
    }

    /**
     * The id is recorded and returned even if the file could not be opened, since prepareFile only
     * logs that failure.
     */
    public int createAudio(String path){
        int index = mId;
        mId++;
        if(fetcher == null){
            fetcher = new AudioFileFetcher2();
        }
        fetcher.setVoiceChanger(voiceChanger);
        fetcher.setMuted(muted);
        fetcher.prepareFile(index, path);
        paths.put(index, path);
        Logger2.i(TAG, "create audio by id "+index+" path is "+path);
        if(listener != null){
            listener.onAudioCreated();
        }
        return index;
    }

    /**
     * Without prepared audio a new fetcher is made; as nothing plays, the sink then gets silence
     * unless a voice changer is set.
     */
    public void startRecord(AudioDataListener sink){
        if(fetcher != null){
            fetcher.setVoiceChanger(voiceChanger);
            fetcher.addListener(sink);
            Logger2.i(TAG, "start record use audio data ");
        }else{
            fetcher = new AudioFileFetcher2();
            fetcher.setVoiceChanger(voiceChanger);
            fetcher.addListener(sink);
            Logger2.i(TAG, "start record use empty data ");
        }
    }

    public void stopRecord(AudioDataListener sink){
        if(fetcher != null){
            fetcher.removeListener(sink);
            Logger2.i(TAG, "stop record");
        }
    }

    public void setLoop(int id, boolean loop){
        if(fetcher != null){
            fetcher.setLoop(id, loop);
            Logger2.i(TAG, "set loop by id "+id);
        }
    }

    /**
     * isPlaying reads this class's own flags, which are false for unknown ids; playAudio also
     * stops the id itself.
     */
    public void play(int id, float startMs){
        if(fetcher != null){
            if(isPlaying(id)){
                stop(id);
            }
            fetcher.playAudio(id, startMs);
            playingFlags.put(id, true);
            Logger2.i(TAG, "play audio by id "+id);
        }
    }

    public void pause(int id){
        if(fetcher != null){
            fetcher.pauseAudio(id);
            playingFlags.put(id, false);
            Logger2.i(TAG, "pause audio by id "+id);
        }
    }

    public void resume(int id){
        if(fetcher != null){
            fetcher.resumeAudio(id);
            playingFlags.put(id, true);
            Logger2.i(TAG, "resume audio by id "+id);
        }
    }

    public void stop(int id){
        if(fetcher != null){
            fetcher.stopAudio(id);
            playingFlags.put(id, false);
            Logger2.i(TAG, "stop audio by id "+id);
        }
    }

    /**
     * Only reaching zero paths releases the fetcher, which drops all its ids, pipes and the
     * AudioTrack.
     */
    public void destroyAudioId(int id){
        if(fetcher != null) {
            fetcher.destroyAudio(id);
        }
        Logger2.i(TAG, "destroy audio by id "+id);
        paths.remove(id);
        if(paths.size() == 0 && fetcher != null){
            fetcher.release();
            fetcher = null;
        }
        if(listener != null){
            listener.onAudioDestroyed();
        }
    }

    public void autoPause(){
        if(fetcher != null) {
            fetcher.pauseAll();
            Logger2.i(TAG, "pause all audio");
        }
    }

    public void autoResume(){
        if(fetcher != null){
            fetcher.resumeAll();
            Logger2.i(TAG, "resume all audio");
        }
    }

    /**
     * Stored so that createAudio applies it to a fetcher built later.
     */
    public void setMuted(boolean m){
        if(fetcher != null) {
            fetcher.setMuted(m);
        }
        muted = m;
        Logger2.i(TAG, "mute all audio track: "+muted);
    }

    /**
     * Changed only by play, pause, resume and stop here; a one-shot that ends on its own still
     * reads as playing.
     */
    public boolean isPlaying(int id){
        return playingFlags.get(id);
    }

    public void setVoiceChanger(VoiceChanger changer){
        voiceChanger = changer;
    }

    public void setListener(AudioListener l){
        listener = l;
    }
}
