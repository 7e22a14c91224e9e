/*
 * A push-to-talk button that records microphone audio into a temp file while it is held, then
 * gives a listener the file path and the length in whole seconds when it is released. onTouchEvent
 * drives the flow: a press starts MediaRecorder and shows a floating dialog, a vertical drag
 * toggles cancel mode, and a release either sends or discards the recording. While recording, a
 * background AmplitudePoller samples loudness every 200 ms and posts level or timeout messages to
 * RecordHandler, which updates the mic image or ends the recording on the handler's thread.
 * stopRecording is the shared teardown reached from send, cancel, recorder errors and dialog
 * dismissal.
 */
package com.pritevik.amigochat.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.media.MediaRecorder
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.pritevik.amigochat.R2
import java.io.File
import java.io.IOException
import java.lang.ref.SoftReference
import kotlin.math.abs
import kotlin.math.ln

class RecordButton : Button {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  private var tempFile: File? = null
  private var recorder: MediaRecorder? = null
  private var recordStartTime = 0L

  private var listener: OnFinishedRecordListener? = null

  /**
   * Limit in milliseconds, measured from recordStartTime; once it is reached the poller posts
   * message 99.
   */
  val MAX_TIME = 60000
  /**
   * sendRecording rejects anything shorter, so an 800 ms press shows a toast and makes no
   * callback.
   */
  private val minRecordMillis = 1000L
  private val warnDelayMillis = 2000

  /**
   * Inflated once; the indicator dialog uses this same view as its content, so visibility changes
   * made during touch handling show up in the dialog.
   */
  private val view by lazy { LayoutInflater.from(context).inflate(R2.layout.record_float_layout, null) }
  private val signalView by lazy { view.findViewById<ImageView>(R2.id.signalView) }
  private val hutongView by lazy { view.findViewById<ImageView>(R2.id.huatongView) }
  private val cancelRecordView by lazy { view.findViewById<ImageView>(R2.id.cancelRecordView) }
  private val recordAlertView by lazy { view.findViewById<TextView>(R2.id.recordAlertView) }

  private val recordIndicator by lazy { Dialog(context, R2.style.VoiceDialog) }
  /**
   * Created during construction, so it binds to the constructing thread's looper, and messages
   * from the poller thread are handled there.
   */
  private val handler = RecordHandler(SoftReference(this))
  /**
   * Any dismissal of the dialog, including the one inside stopRecording, calls stopRecording; a
   * repeat call finds the recorder and poller already null.
   */
  private val dismissListener = DialogInterface.OnDismissListener { stopRecording() }
  private var startY = 0f
  /**
   * True while the finger is past the cancel distance; ACTION_UP reads it to choose cancel or
   * send, and showSlideToCancel resets it.
   */
  private var cancelling = false

  fun setOnFinishedRecordListener(listener: OnFinishedRecordListener) {
    this.listener = listener
  }

  interface OnFinishedRecordListener {
    fun onRecordFinished(filePath: String, seconds: Int)
  }

  init {
    initView()
  }

  private fun initView() {

    setText(R2.string.btn_text_speak)
    setupIndicator()
  }

  /**
   * Always returns true so the button consumes the whole gesture and keeps receiving MOVE and UP
   * events.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {

        startY = event.rawY
        showSlideToCancel()
        setText(R2.string.btn_text_up_send)
        setBackgroundResource(R2.drawable.btn_voice_press)
        startRecording()
        recordIndicator.show()
      }

      MotionEvent.ACTION_UP -> {
        setText(R2.string.btn_text_speak)
        if (cancelling) cancelRecording()
        else {
          sendRecording()
        }
        setBackgroundResource(R2.drawable.btn_voice_nomal)
      }

      MotionEvent.ACTION_CANCEL -> {
        cancelRecording()
        setText(R2.string.btn_text_speak)
        setBackgroundResource(R2.drawable.btn_voice_nomal)
      }

      MotionEvent.ACTION_MOVE -> {
        // startY stays 0 until the first press, so moves before any ACTION_DOWN are ignored.
        if (startY != 0f) {

          // Sliding far enough away from the press point switches to cancel mode
          val deltaY = event.rawY - startY
          // Raw screen pixels in either direction: press at 900 and move to 740, giving 160 > 150,
          // which enters cancel mode; moving back to 800 restores the hint.
          if (abs(deltaY) > 150) {
            hutongView.visibility = View.INVISIBLE
            signalView.visibility = View.INVISIBLE
            cancelRecordView.visibility = View.VISIBLE
            recordAlertView.text = "松开手指，取消发送"
            cancelling = true
          } else {
            showSlideToCancel()
          }
        }
      }
    }

    return true
  }

  /** The recording goes out on release; the indicator shows the hint to slide up to cancel. */
  private fun showSlideToCancel() {
    hutongView.visibility = View.VISIBLE
    signalView.visibility = View.VISIBLE
    cancelRecordView.visibility = View.INVISIBLE
    recordAlertView.text = "手指上滑，取消发送"
    cancelling = false
  }

  private fun setupIndicator() {

    // Starts at the lowest level image, the same one volume level 0 selects.
    signalView.setImageResource(R2.mipmap.mic_1)
    recordIndicator.setContentView(
      view, WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT
      )
    )
    recordIndicator.setOnDismissListener(dismissListener)
    recordIndicator.window!!.attributes.gravity = Gravity.CENTER
  }

  private fun startRecording() {

    val dirFile = File("record_tmp.mp3")
    if (dirFile.exists()) {
      dirFile.delete()
    }
    try {
      // The name is unique in the system temp directory; on failure the method returns with no
      // recorder, and a later sendRecording returns early because tempFile is null.
      tempFile = File.createTempFile("record_tmp", ".mp3")
    } catch (e1: IOException) {
      e1.printStackTrace()
      tempFile = null
      return
    }

    // stopRecording always releases and nulls the recorder, so each press builds a new one;
    // MediaRecorder needs the source set before the format, the encoder after the format, and
    // prepare before start.
    if (recorder == null) {
      recorder = MediaRecorder()
      recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)

      recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
      recorder!!.setOutputFile(tempFile!!.absolutePath)
      recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
      recorder!!.setPreviewDisplay(null)
      try {
        recorder!!.prepare()
      } catch (exception: IOException) {
        exception.printStackTrace()
        recorder!!.release()
        recorder = null
        tempFile?.delete()
        tempFile = null
        return
      }

    }
    recordStartTime = System.currentTimeMillis()
    // Recorder errors tear everything down and show a toast with the error code appended.
    recorder!!.setOnErrorListener { _, what, _ ->
      stopRecording()
      Toast.makeText(context, context.getString(R2.string.record_error) + what, Toast.LENGTH_SHORT).show()
    }
    recorder!!.start()

    // Started after recorder.start(), so the first sample comes about 200 ms later.
    amplitudePoller = AmplitudePoller().apply { start() }
  }

  private fun stopRecording() {
    recordIndicator.dismiss()
    amplitudePoller?.stopPolling()
    amplitudePoller = null
    // Polling is flagged off before taking the lock, and the poller rechecks that flag under the
    // same lock, so an amplitude read never runs against a stopped or released recorder.
    if (recorder != null) synchronized(this) {
      try {
        recorder!!.stop()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        recorder!!.release()
        recorder = null
      }
    }
  }

  private fun sendRecording() {

    stopRecording()
    // tempFile is cleared before the callback, so a second send (timeout message, then finger
    // release) returns here, and a later cancel cannot delete the file given to the listener.
    val file = tempFile ?: return
    tempFile = null
    // Integer division truncates the length: 2500 ms reports 2 seconds and 59999 ms reports 59.
    val duration = System.currentTimeMillis() - recordStartTime
    if (duration < minRecordMillis) {
      Toast.makeText(context, R2.string.record_lenght_too_short, Toast.LENGTH_SHORT).show()

    } else
      listener?.onRecordFinished(file.absolutePath, (duration / 1000).toInt())
  }

  private fun cancelRecording() {
    stopRecording()
    Toast.makeText(context, R2.string.cancel_record, Toast.LENGTH_SHORT).show()
    tempFile?.delete()
  }

  /**
   * Message 99 ends and sends the recording; 0 to 4 index volRes to pick the mic image for that
   * volume level.
   */
  class RecordHandler(private val recordButtonRef: SoftReference<RecordButton>) : Handler() {
    private val volRes = intArrayOf(R2.mipmap.mic_1, R2.mipmap.mic_2, R2.mipmap.mic_3, R2.mipmap.mic_4, R2.mipmap.mic_5)
    override fun handleMessage(msg: Message) {
      // 99 means the maximum recording time was reached; other values are volume levels
      if (msg.what == 99)
        recordButtonRef.get()!!.sendRecording()
      else
        recordButtonRef.get()!!.signalView.setImageResource(volRes[msg.what])
    }
  }

  private var amplitudePoller: AmplitudePoller? = null

  /**
   * As an inner class it reads the button's recorder, recordStartTime and handler directly.
   */
  private inner class AmplitudePoller : Thread() {
    @Volatile
    private var running = true

    internal fun stopPolling() {
      running = false
    }

    override fun run() {
      while (running) {
        try {
          sleep(200)
        } catch (e1: InterruptedException) {
          e1.printStackTrace()
        }
        if (recorder == null || !running) {
          break
        }
        val amplitude = synchronized(this@RecordButton) { if (running) recorder?.maxAmplitude else null } ?: break
        if (amplitude != 0) {
          // 10·log10 of the raw peak: 1000 gives 30, which is level 1 (mic_2), and 20000 gives
          // about 43, which is level 3; an amplitude of 0 posts nothing, so the image stays
          // unchanged.
          val db = (ln(amplitude.toDouble()) * 10 / ln(10.0)).toInt()
          if (db < 26) {
            handler.sendEmptyMessage(0)
          } else if (db < 32) {
            handler.sendEmptyMessage(1)
          } else if (db < 38) {
            handler.sendEmptyMessage(2)
          } else if (db < 46) {
            handler.sendEmptyMessage(3)
          } else {
            handler.sendEmptyMessage(4)
          }
        }
        // Repeats every 200 ms until stopped, but the send's stopRecording ends this loop.
        if (System.currentTimeMillis() - recordStartTime >= MAX_TIME) {
          handler.sendEmptyMessage(99)
        }
      }
    }
  }
}
