/*
 * Stand-in for Vitamio's VideoView (a native media renderer, not rebuilt): a plain view that
 * keeps the path, the play state and the position it is given. It renders nothing, so no
 * media length is known and playback never reaches an end.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	private String path;
	private boolean playing;
	private long position;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		this.path = path;
		position = 0;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public void start() {
		playing = path != null;
	}

	public void pause() {
		playing = false;
	}

	public void stopPlayback() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public long getCurrentPosition() {
		return position;
	}

	public long getDuration() {
		return 0;
	}
}
