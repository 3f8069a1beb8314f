/*
 * Plays audio through one shared 44.1 kHz, stereo, 16-bit streaming AudioTrack. A background
 * thread pulls byte buffers from ffmpegManager and writes them to the track. initAudioPlayerFS
 * must run before playAudio or playAudioMusic, which otherwise return false without starting
 * anything. Each play call first stops any running thread through stopAudio, clears isFinished and
 * starts a fresh thread. uninitAudioPlayerFS stops playback and then releases the track.
 */
package org.libsdl.app;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ss.android.medialib.d;

public class AudioPlayerFS {
	private AudioTrack mMusicAudioTrack = null;    
	private int mMinBufSize = 0;
	private Thread mPlayMusicThread = null;
	private Thread mPlayAudioMusicThread = null;
	/**
	 * Stop flag shared with the worker threads; volatile so their loops see stopAudio's write
	 * without a lock.
	 */
	private volatile boolean isFinished = false;
	
	private boolean inited = false;
	
	private d ffmpegManager = d.a();
	
	public boolean initAudioPlayerFS()
	{
		int mFrequency = 44100;		
		// Twice the platform minimum for this format; it is used as the track's buffer size and is
		// also passed to ffmpegManager.a by runPlayMusicThread.
		mMinBufSize = AudioTrack.getMinBufferSize(mFrequency, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 2;
		initMusicAudioTrack();
		
		inited = true;		
		
		return true;
	}
	
	public void uninitAudioPlayerFS()
	{
		inited = false;
		
		stopAudio();
		releaseMusicAudioTrack();
	}
	
	public boolean playAudio(String audioFile, double speed, long inpoint/*MS*/)
	{
		boolean ret = false;
		
		// Speed must lie in 0.3..3.1 inclusive and inpoint must not be negative; for example speed
		// 3.2 returns false with no thread started.
		if (!inited||speed < 0.3||speed > 3.1||inpoint < 0)
			return ret;
		
		runPlayMusicThread(audioFile, speed, inpoint);
		ret = true;
		
		return ret;

	}
		
	public boolean playAudioMusic(String audioFile, long audio_inpoint/*MS*/, double audio_volume, String musicFile, long music_inpoint/*MS*/, double music_volume)
	{
		boolean ret = false;
		
		if (!inited)
			return ret;
		
		runPlayAudioMusicThread(audioFile, audio_inpoint, audio_volume, musicFile, music_inpoint, music_volume);
		ret = true;
		
		return ret;
	}
		
	/**
	 * The flag is set before joining so each worker loop can exit, and join then blocks until it
	 * does; isFinished stays true until the next run clears it.
	 */
	public void stopAudio()
	{
		isFinished = true;
		if ( mPlayMusicThread != null )
		{
			try {
				mPlayMusicThread.join();
			} catch(Exception e) {
			}
		}
		mPlayMusicThread = null;
		
		if ( mPlayAudioMusicThread != null )
		{
			try {
				mPlayAudioMusicThread.join();
			} catch(Exception e) {
			}
		}
		mPlayAudioMusicThread = null;
		
	}
	
	public void setAudioMusicVolume(double audio_volume, double music_volume)
	{
		ffmpegManager.a(audio_volume, music_volume);
	}
	
	private void initMusicAudioTrack() {
		// Any existing track is released first, so a second init does not leave the old one open.
		releaseMusicAudioTrack();

		int mFrequency = 44100;		
		mMusicAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, mMinBufSize, AudioTrack.MODE_STREAM);
	}

	private void releaseMusicAudioTrack() {
		if (mMusicAudioTrack != null) {
			mMusicAudioTrack.flush();
			mMusicAudioTrack.stop();
			mMusicAudioTrack.release();
			mMusicAudioTrack = null;
		}
	}

	private void runPlayMusicThread(final String audio_file, final double speed, final long inpoint/*MS*/)
	{
		// The old thread must be stopped before isFinished is cleared, otherwise its loop would
		// never see the stop flag.
		stopAudio();
		isFinished = false;
		
        mPlayMusicThread = new Thread(new Runnable(){  
        	
    		@Override
            public void run() { 
    			byte[] musicBuf;
    			
				ffmpegManager.a(audio_file, speed, mMinBufSize, inpoint);        			
				
    			// One buffer is written before play() so the track already holds data when
    			// playback begins.
    			musicBuf = ffmpegManager.d();
				if (musicBuf != null && musicBuf.length > 0)
				{
					mMusicAudioTrack.write(musicBuf, 0, musicBuf.length);
				}
				
    			ffmpegManager.c();
        		mMusicAudioTrack.play();
            	
				// Null or empty buffers are skipped and the loop polls again until stopAudio sets
				// the flag.
				while (!isFinished) {
					
					musicBuf = ffmpegManager.d();
					if (musicBuf != null && musicBuf.length > 0)
					{
						mMusicAudioTrack.write(musicBuf, 0, musicBuf.length);
					}
					
				}
				
				// Runs on the worker thread after a stop is requested, before stopAudio's join
				// returns.
				ffmpegManager.e();

  	        }
         });	
        
        mPlayMusicThread.start();
	}
	
	private void runPlayAudioMusicThread(final String audio_file, final long audio_inpoint/*MS*/, final double audio_volume, final String music_file, final long music_inpoint/*MS*/, final double music_volume)
	{
		stopAudio();
		isFinished = false;
		
        mPlayAudioMusicThread = new Thread(new Runnable(){  
        	
    		@Override
            public void run() { 
    			byte[] musicBuf;
    			
				// Same pattern as runPlayMusicThread, but buffers come from f() and g() is called
				// after the loop ends.
				ffmpegManager.a(audio_file, audio_inpoint, audio_volume, music_file, music_inpoint, music_volume);        			

    			musicBuf = ffmpegManager.f();
				if (musicBuf != null && musicBuf.length > 0)
				{
					mMusicAudioTrack.write(musicBuf, 0, musicBuf.length);
				}
				
        		mMusicAudioTrack.play();
            	
				while (!isFinished) {
					
					musicBuf = ffmpegManager.f();
					if (musicBuf != null && musicBuf.length > 0)
					{
						mMusicAudioTrack.write(musicBuf, 0, musicBuf.length);
					}
					
				}
				
				ffmpegManager.g();

  	        }
         });	
        
        mPlayAudioMusicThread.start();
	}	
	 
}
