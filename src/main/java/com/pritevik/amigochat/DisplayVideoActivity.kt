/*
 * Plays a local video file, whose path arrives in the "filePath" intent extra, on a surface as
 * wide as the screen with a 4:3 height. initPlayer builds the view and an unconfigured
 * MediaPlayer; playback is set up and started only once the surface exists, and it is stopped when
 * the surface goes away. The player is released in onDestroy, and tapping the video stops it and
 * closes the screen.
 */
package com.pritevik.amigochat

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.RelativeLayout
import java.io.File

class DisplayVideoActivity : AppCompatActivity() {

    companion object {
        private val TAG = DisplayVideoActivity::class.java.simpleName
    }

    private var surfaceView: SurfaceView? = null
    private var mediaPlayer: MediaPlayer? = null
    private var filePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_video)

        initPlayer()
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    fun initPlayer() {
        // When the extra is missing, surfaceCreated returns early and nothing plays.
        filePath = intent.getStringExtra("filePath")
        surfaceView = findViewById(R.id.sf_video) as SurfaceView?
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        // Height is four thirds of the width; a 1080-pixel-wide screen gives a 1080 by 1440
        // surface.
        val pam = RelativeLayout.LayoutParams(width, width * 4 / 3)
        surfaceView!!.layoutParams = pam
        surfaceView!!.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        surfaceView!!.holder.addCallback(SurfaceCallback())
        mediaPlayer = MediaPlayer()
        surfaceView!!.setOnClickListener {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            finish()
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            if (filePath == null) {
                return
            }
            try {
                val file = File(filePath)
                // Resetting returns the player to its idle state, so a surface re-created after
                // surfaceDestroyed stopped it can load the file again and play from the start.
                mediaPlayer!!.reset()
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer!!.setDisplay(surfaceView!!.holder)
                mediaPlayer!!.setDataSource(file.absolutePath)
                // prepare is synchronous, so this callback waits until the file is ready to play.
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }
        }
    }
}
