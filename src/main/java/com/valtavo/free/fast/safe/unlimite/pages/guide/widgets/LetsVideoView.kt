/*
 * A VideoView that plays muted with its controls hidden and logs its lifecycle through
 * CrashLogger. Every constructor runs initView, which hides the media controller, sets how audio
 * focus is handled and installs the prepared and completion listeners. The three-argument
 * setVideoURI stores the group index and looping flag before loading. The prepared listener later
 * reads that flag to configure and start playback.
 */
package com.valtavo.free.fast.safe.unlimite.pages.guide.widgets

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.widget.MediaController
import android.widget.VideoView

import app.notify.CrashLogger

class LetsVideoView : VideoView {
    constructor(context: Context) : super(context) {
        this.initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.initView()
    }

    private fun getVideoViewTag(): String {
        return this.tag?.toString() ?: "unknown_video_view"
    }

    /**
     * Each message is prefixed with the view's tag, or a fallback when no tag is set, and the
     * current groupIndex, for example "LetsVideoView[tag: unknown_video_view, groupIndex: 0]: call
     * init".
     */
    fun log(s: String, e: Exception? = null) {
        if (e != null) {
            CrashLogger.log("LetsVideoView[tag: ${this.getVideoViewTag()}, groupIndex: $groupIndex]: $s", e)
        } else {
            CrashLogger.log("LetsVideoView[tag: ${this.getVideoViewTag()}, groupIndex: $groupIndex]: $s")
        }
    }

    fun initView() {
        log("call init")
        val mediaController = MediaController(context).apply {
            visibility = GONE
        }
        // From API 26 the VideoView takes no audio focus during playback. Older versions instead
        // request full focus on the music stream with no change listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        } else {
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                .requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
        }
        setMediaController(mediaController)
        setOnPreparedListener(this.onPreparedListener)
        setOnCompletionListener(this.onCompletionListener)
    }

    private val onPreparedListener = MediaPlayer.OnPreparedListener {
        try {
            log("OnPreparedListener begin")
            var mediaPlayer = it
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
            }
            // Volume is set to zero on every prepare, so playback is always silent.
            mediaPlayer.setVolume(0f, 0f)
            mediaPlayer.isLooping = this.isLooping
            mediaPlayer.start()
            log("OnPreparedListener finish")
        } catch (e: Exception) {
            log("OnPreparedListener error", e)
            e.printStackTrace()
        }
    }

    private val onCompletionListener = MediaPlayer.OnCompletionListener {
        log("OnCompletionListener")
    }
    private var isLooping = false

    private var groupIndex: Int = 0

    fun setVideoURI(uri: Uri, groupIndex: Int, isLooping: Boolean) {
        // Both fields are set before loading because preparation ends in onPreparedListener, which
        // reads isLooping.
        this.isLooping = isLooping
        this.groupIndex = groupIndex
        setVideoURI(uri)
        log("setVideoUri isLooping = $isLooping")
    }
}
