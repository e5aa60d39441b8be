/*
 * Owns an optional MediaPlayer; killMediaPlayer releases it and clears the field, so repeated
 * calls do nothing.
 */
package media;

import android.media.MediaPlayer;

/**
 * Reproductor de audio.
 */
public class PlayerMusic {

	private MediaPlayer mediaPlayer;

	/** Detiene y libera el reproductor. */
	public void killMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
	}
}
