package com.lemon.faceu.openglfilter.movie

import java.io.IOException
import java.util.LinkedList

object AudioDispatcher {

    private var audioRecorder: AudioFetcher? = null

    private val listeners = LinkedList<AudioDataListener>()

    // Set while the current thread is delivering audio data to listeners.
    private val inDispatch = ThreadLocal<Boolean>()

    /**
     * Null listeners are ignored. The first listener creates the shared recorder under the lock,
     * so only one ever exists.
     */
    fun addListener(listener: AudioDataListener?){
        listener?:return
        synchronized(this){
            listeners.add(listener)
            if(audioRecorder == null){
                audioRecorder = createRecorder()
            }
        }
    }

    /**
     * Returns null if construction throws IOException; a later addListener tries again.
     */
    private fun createRecorder():AudioFetcher?{
        val recorder = try{
            AudioFetcher(44100, 3)
        }catch (e:IOException){
            e.printStackTrace()
            return null
        }
        recorder.addListener(ListenerForwarder)
        recorder.requestStop2()
        recorder.start()
        return recorder
    }


    fun removeListener(listener: AudioDataListener?){
        listener?:return
        var fetcher:AudioFetcher? = null
        synchronized(this){
            listeners.remove(listener)
            if(listeners.isEmpty() && audioRecorder != null){
               fetcher=audioRecorder
                audioRecorder = null
            }
        }
        // Released outside the lock so a slow release cannot block add, remove or dispatch.
        // When removed from inside a dispatch, release runs on its own thread, since release
        // waits for the threads that are delivering the data.
        val released = fetcher ?: return
        if(inDispatch.get() == true) Thread { released.release() }.start() else released.release()
    }

    // 把录到的音频数据转发给当前所有的监听者
    private object ListenerForwarder:AudioDataListener{
        override fun writeData(audioData: ByteArray?, length: Int, ts: Long, detail: Int) {
            // Snapshot under the lock, then call listeners unlocked, so a listener may add or
            // remove itself mid-dispatch.
            val cloneListerneners = LinkedList<AudioDataListener>()
            synchronized(AudioDispatcher){
                cloneListerneners.addAll(listeners)
            }
            inDispatch.set(true)
            try{
                for(listener in cloneListerneners) listener.writeData(audioData,length,ts,detail)
            }finally {
                inDispatch.remove()
            }
        }

    }

}
