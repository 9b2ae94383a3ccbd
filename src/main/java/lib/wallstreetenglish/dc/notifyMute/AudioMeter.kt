/*
 * Measures microphone loudness by reading one buffer of 16-bit samples from an AudioRecord and
 * averaging their absolute values, and any exception during the read yields 0.0.
 */
package lib.wallstreetenglish.dc.notifyMute

import android.media.AudioRecord
import android.util.Log

object AudioMeter {
    // Reads one buffer and returns the absolute mean of its samples, or 0.0 on failure
    fun readAudioBuffer(recBufSize: Int, audioRecord: AudioRecord): Double {
        var sum = 0.0
        try {
            var totalAbsValue = 0.0
            var sample = 0.0
            val audioDataShort = ShortArray(recBufSize)
            val samplesRead = audioRecord.read(audioDataShort, 0, recBufSize)
            for (i in 0 until samplesRead) {
                sample = audioDataShort[i].toDouble()
                totalAbsValue += Math.abs(sample)
            }
            // Example: samples 100 and -300 give (100 + 300) / 2 = 200.0, while a negative read
            // result skips the loop and gives -0.0, which abs turns into 0.0.
            sum = totalAbsValue / samplesRead.toDouble()
            Log.d("Audio", Math.abs(sum).toString())
            return Math.abs(sum)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0.0
    }
}
