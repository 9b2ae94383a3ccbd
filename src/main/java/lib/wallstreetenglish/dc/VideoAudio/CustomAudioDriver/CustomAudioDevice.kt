/*
 * Implements the OpenTok BaseAudioDevice lifecycle for capture and for playback, which the session
 * drives as init, start, stop, then destroy on each side. Init sizes the buffers and builds the
 * platform object. Start launches a worker thread that moves one 10 ms frame (441 samples, 882
 * bytes) per pass between that object and the inherited audioBus. Stop clears a volatile flag and
 * joins the thread, and destroy releases the object. The buffer sizes chosen in init also give the
 * delay estimates, and the headset receiver registered with the renderer switches the route
 * through setOutputMode.
 */
package lib.wallstreetenglish.dc.VideoAudio.CustomAudioDriver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.util.Log
import com.opentok.android.BaseAudioDevice
import lib.wallstreetenglish.dc.notifyMute.NotifyMuteHelper
import java.nio.ByteBuffer

/**
 * The session's audio device: 16-bit mono capture from the microphone (AudioRecord) into the audio
 * bus, playback of the bus (AudioTrack), each on its own thread. The capture loop also feeds
 * NotifyMuteHelper, which tells a muted user that they are speaking. Playback goes to the
 * loudspeaker, or to the wired headset while one is plugged in.
 */
class CustomAudioDevice(context: Context) : BaseAudioDevice() {

    /**
     * Only the application context is kept, so the device holds no Activity; the headset receiver
     * is registered on this context too.
     */
    private val context: Context = context.applicationContext
    private val audioManager = this.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Capture and playback share one format: 44100 Hz, one channel.
     */
    private val captureSettings = AudioSettings(SAMPLING_RATE, NUM_CHANNELS)
    private val rendererSettings = AudioSettings(SAMPLING_RATE, NUM_CHANNELS)

    private var audioRecord: AudioRecord? = null
    private var audioTrack: AudioTrack? = null
    private var recBufSize = 0
    private var playBufSize = 0
    /**
     * Written by the session's calling thread and read by the worker loops, hence volatile;
     * clearing one ends its loop after the current pass.
     */
    @Volatile private var capturing = false
    @Volatile private var rendering = false
    private var captureThread: Thread? = null
    private var renderThread: Thread? = null
    /**
     * Keeps register and unregister paired when initRenderer runs more than once.
     */
    private var receiverRegistered = false

    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The headset-plug intent carries state 1 while a headset is in and 0 when it is out;
            // a missing extra counts as out.
            setOutputMode(if (intent.getIntExtra("state", 0) == 1) OutputMode.Handset else OutputMode.SpeakerPhone)
        }
    }

    override fun initCapturer(): Boolean {
        // At least one 10 ms frame: a platform minimum below 882 bytes is raised to 882.
        recBufSize = Math.max(AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SAMPLES * 2)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recBufSize)
        return audioRecord!!.state == AudioRecord.STATE_INITIALIZED
    }

    override fun startCapturer(): Boolean {
        // Without initCapturer there is nothing to record, so false is returned.
        val record = audioRecord ?: return false
        record.startRecording()
        capturing = true
        captureThread = Thread {
            val buffer = ByteBuffer.allocateDirect(FRAME_SAMPLES * 2)
            val bytes = ByteArray(FRAME_SAMPLES * 2)
            while (capturing) {
                val read = record.read(bytes, 0, bytes.size)
                // A failed or empty read sends nothing, and the loop polls again.
                if (read <= 0) continue
                buffer.clear()
                buffer.put(bytes, 0, read)
                // The bus counts samples, so 882 bytes read are 441 16-bit samples.
                audioBus.writeCaptureData(buffer, read / 2)
                // Every frame hands the recorder and half the buffer size, the number of 16-bit
                // samples it holds, to the mute check.
                NotifyMuteHelper.audioLister(recBufSize / 2, record)
            }
        }
        captureThread!!.start()
        return true
    }

    override fun stopCapturer(): Boolean {
        capturing = false
        // Waits at most 500 ms for the loop to see the cleared flag before the recorder is
        // stopped.
        captureThread?.join(THREAD_JOIN_MS)
        captureThread = null
        audioRecord?.stop()
        return true
    }

    override fun destroyCapturer(): Boolean {
        audioRecord?.release()
        audioRecord = null
        return true
    }

    override fun initRenderer(): Boolean {
        // Same floor as capture: never less than one 882-byte frame.
        playBufSize = Math.max(AudioTrack.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SAMPLES * 2)
        audioTrack = AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, playBufSize, AudioTrack.MODE_STREAM)
        if (!receiverRegistered) {
            // The sticky broadcast, if any, sets the route for the headset already plugged in.
            context.registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
            receiverRegistered = true
        }
        return audioTrack!!.state == AudioTrack.STATE_INITIALIZED
    }

    override fun startRenderer(): Boolean {
        val track = audioTrack ?: return false
        // Communication mode is set for the call and put back to normal in stopRenderer.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        track.play()
        rendering = true
        renderThread = Thread {
            val buffer = ByteBuffer.allocateDirect(FRAME_SAMPLES * 2)
            val bytes = ByteArray(FRAME_SAMPLES * 2)
            while (rendering) {
                buffer.clear()
                val samples = audioBus.readRenderData(buffer, FRAME_SAMPLES)
                // When the bus has no samples the pass is skipped and nothing is written.
                if (samples <= 0) continue
                // The copy starts at byte 0 whatever position the bus left; samples * 2 bytes are
                // taken, so 441 samples give 882 bytes.
                buffer.rewind()
                buffer.get(bytes, 0, samples * 2)
                track.write(bytes, 0, samples * 2)
            }
        }
        renderThread!!.start()
        return true
    }

    override fun stopRenderer(): Boolean {
        rendering = false
        renderThread?.join(THREAD_JOIN_MS)
        renderThread = null
        audioTrack?.stop()
        audioManager.mode = AudioManager.MODE_NORMAL
        return true
    }

    override fun destroyRenderer(): Boolean {
        audioTrack?.release()
        audioTrack = null
        // Undoes the registration made in initRenderer.
        if (receiverRegistered) {
            context.unregisterReceiver(headsetReceiver)
            receiverRegistered = false
        }
        return true
    }

    override fun getCaptureSettings(): AudioSettings = captureSettings

    override fun getRenderSettings(): AudioSettings = rendererSettings

    /**
     * Bytes over 2 give samples, and samples over the rate give seconds; for example 3528 * 1000 /
     * 2 / 44100 = 40 ms, using integer division.
     */
    override fun getEstimatedCaptureDelay(): Int = recBufSize * 1000 / 2 / SAMPLING_RATE

    override fun getEstimatedRenderDelay(): Int = playBufSize * 1000 / 2 / SAMPLING_RATE

    override fun setOutputMode(outputMode: OutputMode): Boolean {
        super.setOutputMode(outputMode)
        // Only SpeakerPhone turns the loudspeaker on; Handset turns it off, so playback follows
        // the plugged-in headset.
        audioManager.isSpeakerphoneOn = outputMode == OutputMode.SpeakerPhone
        Log.d(TAG, "output $outputMode")
        return true
    }

    /**
     * Nothing stops on pause; the threads run until the stop calls.
     */
    override fun onPause() {}

    override fun onResume() {}

    companion object {
        private const val TAG = "CustomAudioDevice"
        private const val SAMPLING_RATE = 44100
        private const val NUM_CHANNELS = 1
        // 10 ms of audio a read or write
        private const val FRAME_SAMPLES = SAMPLING_RATE / 100
        private const val THREAD_JOIN_MS = 500L
    }
}
