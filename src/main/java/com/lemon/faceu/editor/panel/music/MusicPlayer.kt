/*
 * Plays one local track on a looping AudioPlayer. play stops and discards any current player
 * before building a new one, and playOrResume either restarts the existing player or calls play
 * with the last stored prepared listener. release only sets a flag; after it, play and
 * playOrResume return without creating a player.
 */
package com.lemon.faceu.editor.panel.music

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.lemon.faceu.sdk.audio.AudioPlayer
import com.lm.components.utils.StringUtils2
import java.io.IOException

class MusicPlayer(private val context: Context) {
    private var released = false
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var player: AudioPlayer? = null
    fun play(path: String, preparedListener: MediaPlayer.OnPreparedListener?) {
        if (player != null) {
            stop()
            player = null
        }

        // The flag is checked after stopping, so an existing player is still torn down.
        if (released) {
            return
        }

        player = AudioPlayer(object : AudioPlayer.PlayerListener {
            override fun onStart() {
            }

            override fun onComplete() {
            }

            override fun onInterrupt(outer: Boolean) {
                if (outer) {
                    player?.stop()
                }
            }
        })

        val uri = Uri.parse(path)
        try {
            // Stored so playOrResume can rebuild the player with the same listener.
            this.preparedListener = preparedListener
            player?.isLooping = true
            player?.setDataSource(context, uri)
            player?.prepareAsync()
            player?.setOnPreparedListener(preparedListener)
        } catch (exception: IOException) {
            player?.release()
            player = null
        }
    }

    fun stop() {
        if (player == null) {
            return
        }

        // Pause and stop run only while playing; release always runs.
        if (player?.isPlaying() == true) {
            player?.pause()
            player?.stop()
        }
        player?.release()
        player = null
    }

    /**
     * If nothing is playing, pause falls back to stop, which frees the player.
     */
    fun pause() {
        if (player?.isPlaying() == true) {
            player?.pause()
        } else {
            stop()
        }
    }

    fun playOrResume(path: String) {
        if (released) {
            return
        }

        // A non-empty path with a live player only restarts it; otherwise a fresh player is built
        // from path.
        if (player != null && !StringUtils2.isEmpty(path)) {
            player?.start()
        } else {
            play(path, preparedListener)
        }
    }

    fun release() {
        released = true
    }

}
