/*
 * Builds a bottom bar with play/pause, elapsed time, seek bar, total time and a full-screen
 * button, and starts hidden (GONE). show makes the bar visible, refreshes the icons, starts the
 * once-a-second update and re-arms a 3-second hide; hide stops the updates unless the seek bar is
 * being dragged. Every button and seek gesture goes to the MediaPlayerControl given to
 * setMediaPlayer, and each one copes with a null player. All scheduling goes through one
 * main-looper handler, so the timed hide and the updates run on the main thread.
 */
package com.sytenex.mastve.custom;

import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sytenex.mastve.R;

/**
 * Player controls shown at the bottom of the frame they are anchored in: play/pause, the
 * position with its seek bar, and the full-screen button. They drive a MediaPlayerControl and
 * hide themselves a few seconds after they are shown.
 */
public class CustomMediaController extends FrameLayout {

	/** What the controls need of a player. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isFullScreen();

		void toggleFullScreen();
	}

	private static final int TIMEOUT = 3000;
	/**
	 * The seek bar runs from 0 to 1000, so a position maps to per-mille of the duration; 30,000 ms
	 * of a 120,000 ms clip shows as 250.
	 */
	private static final int SEEK_MAX = 1000;

	private MediaPlayerControl player;
	private final ImageButton pauseButton;
	private final ImageButton fullScreenButton;
	private final SeekBar progress;
	private final TextView currentTime;
	private final TextView endTime;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True while the user holds the seek bar. It stops updateProgress from moving the bar and
	 * stops hide from closing the controls mid-drag.
	 */
	private boolean dragging;

	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * Reschedules itself every second only while the controls are visible, and hide also removes
	 * it, so no updates run while hidden.
	 */
	private final Runnable update = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (isShowing())
				handler.postDelayed(this, 1000);
		}
	};

	public CustomMediaController(Context context) {
		super(context);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xCC000000);
		pauseButton = new ImageButton(context);
		pauseButton.setBackgroundColor(0);
		currentTime = new TextView(context);
		currentTime.setTextColor(0xFFFFFFFF);
		progress = new SeekBar(context);
		progress.setMax(SEEK_MAX);
		endTime = new TextView(context);
		endTime.setTextColor(0xFFFFFFFF);
		fullScreenButton = new ImageButton(context);
		fullScreenButton.setId(R.id.btnFullScreen);
		fullScreenButton.setBackgroundColor(0);
		bar.addView(pauseButton);
		bar.addView(currentTime);
		// A weight of 1 with zero width gives the seek bar all the space the other views leave.
		bar.addView(progress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(endTime);
		bar.addView(fullScreenButton);
		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player == null)
					return;
				// A playing player that cannot pause keeps playing. Either way the icon is
				// refreshed, and show pushes the hide timer back.
				if (player.isPlaying()) {
					if (player.canPause())
						player.pause();
				} else {
					player.start();
				}
				updatePausePlay();
				show();
			}
		});
		fullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					player.toggleFullScreen();
					updateFullScreen();
				}
				// Called even without a player, so a tap still keeps the controls up.
				show();
			}
		});
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				// Cancels the pending hide for the whole drag; onStopTrackingTouch re-arms it
				// through show.
				handler.removeCallbacks(hide);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
				// Skips changes made by updateProgress, which would otherwise seek the player to
				// where it already is.
				if (!fromUser || player == null)
					return;
				// Maps the bar back to milliseconds in long arithmetic. Value 250 of a 10,800,000
				// ms clip gives 2,700,000 ms, while the product 2.7 billion would overflow an int.
				int target = (int) ((long) player.getDuration() * value / SEEK_MAX);
				// The direction decides which capability must allow the seek. If the seek is
				// refused, the time label still shows the target.
				boolean back = target < player.getCurrentPosition();
				if (back ? player.canSeekBackward() : player.canSeekForward())
					player.seekTo(target);
				currentTime.setText(time(target));
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				show();
			}
		});
		setVisibility(View.GONE);
	}

	/** The player is first asked for its state when the controls show. */
	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	/** Places the controls at the bottom of the given frame. */
	public void setAnchorView(ViewGroup anchor) {
		// Detaches from any previous parent first, because a view can have only one parent and
		// addView would throw otherwise.
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		// Fills the anchor; the bar's own bottom gravity inside this frame places it along the
		// anchor's bottom edge.
		anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		updatePausePlay();
		updateFullScreen();
		// Removing before posting keeps a single update loop however often show is called. The
		// same goes for the hide timer, which each call pushes back by TIMEOUT.
		handler.removeCallbacks(update);
		handler.post(update);
		handler.removeCallbacks(hide);
		handler.postDelayed(hide, TIMEOUT);
	}

	public void hide() {
		// A drag in progress keeps the controls up; the hide re-armed by onStopTrackingTouch
		// closes them later.
		if (dragging)
			return;
		setVisibility(View.GONE);
		handler.removeCallbacks(update);
	}

	public void updateFullScreen() {
		// Shows the close icon while in full screen, and the zoom icon otherwise or when there is
		// no player.
		fullScreenButton.setImageResource(player != null && player.isFullScreen() ? android.R.drawable.ic_menu_close_clear_cancel
				: android.R.drawable.ic_menu_zoom);
	}

	private void updatePausePlay() {
		pauseButton.setImageResource(player != null && player.isPlaying() ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	private void updateProgress() {
		if (player == null || dragging)
			return;
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		// A duration of 0 or less leaves the bar where it was instead of dividing by zero.
		if (duration > 0)
			progress.setProgress((int) ((long) SEEK_MAX * position / duration));
		// Scales the buffer percentage to the bar's 0 to 1000 range; 40% gives 400.
		progress.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
		currentTime.setText(time(position));
		endTime.setText(time(duration));
		updatePausePlay();
	}

	private static String time(int ms) {
		// Negative times show as 00:00, and hours appear only from one hour on: 3,725,000 ms gives
		// 1:02:05 and 65,000 ms gives 01:05.
		int s = Math.max(0, ms) / 1000;
		return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60)
				: String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
