package product.clicklabs.jugnoo.utils

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays one of the app's sounds (res/raw) a number of times, or over and over; a new sound stops
 * the one playing.
 */
object SoundMediaPlayer {

    private var mediaPlayer: MediaPlayer? = null

    fun startSound(context: Context, soundRes: Int, playCount: Int, loop: Boolean) {
        stopSound()
        val player = MediaPlayer.create(context, soundRes) ?: return
        mediaPlayer = player
        player.isLooping = loop
        var played = 0
        player.setOnCompletionListener {
            played++
            if (played < playCount) {
                it.start()
            } else {
                stopSound()
            }
        }
        player.start()
    }

    private fun stopSound() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
