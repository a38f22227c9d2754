/*
 * Robolectric tests of the player's controls: the layout and rotate buttons, remote keys on the
 * video and on the seek bar, the bar's buttons, seek bar and time texts, and the bar's auto-hide.
 * The setup starts and prepares a 1280x720 stream and fixes the duration at 100000 ms. With that
 * duration, one seek bar unit of 1000 is 100 ms. The seek_time_text view carries both the layout
 * messages and the seek time.
 */
package com.telrirex.smart_live_tv_pk;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telrirex.playercontrolview.PlayerControlViewAndroid;
import com.telrirex.playercontrolview.StretchingButton;
import com.telrirex.playercontrolview.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest
{
	private ActivityController<AndroidPlayerActivity> controller;
	private AndroidPlayerActivity activity;
	private VideoView videoView;
	private PlayerControlViewAndroid bar;
	private PlayerControlViewAndroid.ViewHolder holder;
	private TextView seekTime;

	@Before
	public void startAndPrepare()
	{
		controller = Host.start("http://localhost/live.m3u8", "News");
		activity = controller.get();
		Host.prepare(activity, 1280, 720);
		videoView = Host.videoView(activity);
		// Gives 100 ms per progress unit and a duration text of 1:40.
		shadowOf(videoView).setDuration(100000);
		bar = Host.bar(activity);
		holder = bar.getViewHolder();
		seekTime = activity.findViewById(R.id.seek_time_text);
	}

	private boolean key(View view, int action, int keyCode)
	{
		// Returns whether some view in the dispatch consumed the key.
		return view.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	private void press(View view, int keyCode)
	{
		key(view, KeyEvent.ACTION_DOWN, keyCode);
		key(view, KeyEvent.ACTION_UP, keyCode);
	}

	@Test
	public void layoutButtonCyclesAndIsRemembered()
	{
		StretchingButton button = holder.skipNextButton;
		String[] messages = {"STRETCH TO FIT", "CROP TO FIT", "ORIGINAL SIZE", "SCALE TO FIT"};
		// STRETCH fills the 1080x1920 screen. CROP keeps height 1920 and sets width 1920 * 1280 /
		// 720 = 3413. ORIGINAL is 1280 wide, more than the 1080 screen, so it is sized as SCALE:
		// 1080x607.
		String[] sizes = {"1080x1920", "3413x1920", "1080x607", "1080x607"};
		Drawable[] images = {button.getZoomDrawable(), button.getOriginalDrawable(), button.getScaleDrawable(), button.getStretchDrawable()};
		for (int i = 0; i < 4; i++)
		{
			button.performClick();
			assertEquals(messages[i], seekTime.getText().toString());
			assertEquals(View.VISIBLE, seekTime.getVisibility());
			assertEquals(sizes[i], videoView.getLayoutParams().width + "x" + videoView.getLayoutParams().height);
			// Each mode shows the image of the mode its next click selects.
			assertSame(images[i], button.getDrawable());
		}
		// 1500 ms after the last click the message is gone.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, seekTime.getVisibility());

		// One more click selects STRETCH. A newly started player then lays out at full height
		// 1920, so the mode is restored from storage.
		button.performClick();
		AndroidPlayerActivity next = Host.start("http://localhost/live.m3u8", "News").get();
		Host.prepare(next, 1280, 720);
		assertEquals(1920, Host.videoView(next).getLayoutParams().height);
	}

	@Test
	public void rotateButtonTurnsTheScreenAndLayoutFollows()
	{
		// The previous button serves as the rotate control; the first click requests landscape.
		holder.skipPrevButton.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// On a 1920x1080 landscape screen, 1280x720 has the same 16:9 shape, so the frame fills it
		// exactly.
		assertEquals(1920, videoView.getLayoutParams().width);
		assertEquals(1080, videoView.getLayoutParams().height);
		holder.skipPrevButton.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void remoteKeysOnTheVideo()
	{
		// Play/pause toggles on key up only: the down leaves playback running, and the up pauses
		// it.
		key(videoView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(videoView.isPlaying());
		key(videoView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(videoView.isPlaying());
		press(videoView, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(videoView.isPlaying());
		press(videoView, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(videoView.isPlaying());
		press(videoView, KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(videoView.isPlaying());

		// Seeking is enabled through VideoView's private flags before the arrow keys are tried.
		ReflectionHelpers.setField(videoView, "mCanSeekForward", true);
		ReflectionHelpers.setField(videoView, "mCanSeekBack", true);
		videoView.seekTo(60000);
		// A right arrow down steps one unit: 60000 becomes 60100 ms, progress 601. The seek text
		// shows 1:00 because formatTime drops the extra 100 ms, and it hides on key up.
		key(videoView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(601, holder.seekBar.getProgress());
		assertEquals(60100, videoView.getCurrentPosition());
		assertEquals("1:00", seekTime.getText().toString());
		assertEquals(View.VISIBLE, seekTime.getVisibility());
		key(videoView, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.GONE, seekTime.getVisibility());
		// Together the two presses take the position 200 ms back from 60100 to 59900, progress
		// 599.
		press(videoView, KeyEvent.KEYCODE_MEDIA_REWIND);
		press(videoView, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(599, holder.seekBar.getProgress());
		assertEquals(59900, videoView.getCurrentPosition());

		// The device's audio service records the volume steps.
		final StringBuilder volumeSteps = new StringBuilder();
		// Replaces the activity's private audioManager so volume steps can be recorded instead of
		// changing device volume.
		ReflectionHelpers.setField(activity, "audioManager", new AudioManager(activity)
		{
			@Override
			public void adjustVolume(int direction, int flags)
			{
				volumeSteps.append(direction);
			}
		});
		// Up and down are both consumed and adjust the volume by 1 and -1, giving "1-1".
		assertTrue(key(videoView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(key(videoView, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals("1-1", volumeSteps.toString());
	}

	@Test
	public void arrowsOnTheFocusedSeekBar()
	{
		videoView.seekTo(30000);
		// updateProgress puts the seek bar at 300 before the keys are sent.
		bar.updateProgress();
		// Each arrow on the focused seek bar moves 100 ms, one unit: one right gives 30100, then
		// two lefts give 29900.
		assertTrue(key(holder.seekBar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(30100, videoView.getCurrentPosition());
		assertTrue(key(holder.seekBar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(key(holder.seekBar, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(29900, videoView.getCurrentPosition());
	}

	@Test
	public void barButtonsSeekBarTimesAndVisibility()
	{
		holder.pausePlayButton.performClick();
		assertFalse(videoView.isPlaying());
		holder.pausePlayButton.performClick();
		assertTrue(videoView.isPlaying());
		assertEquals(android.R.drawable.ic_media_pause, shadowOf(holder.pausePlayButton.getDrawable()).getCreatedFromResId());

		videoView.seekTo(20000);
		bar.setFastRewindMs(5000);
		// Fast forward goes from 20000 to 30000 ms with the step the activity set. Rewind uses the
		// 5000 ms set here and gives 25000, so the progress is 250 and the texts read 0:25 and
		// 1:40.
		holder.fastForwardButton.performClick();
		assertEquals(30000, videoView.getCurrentPosition());
		holder.fastRewindButton.performClick();
		assertEquals(25000, videoView.getCurrentPosition());
		assertEquals(250, holder.seekBar.getProgress());
		assertEquals("0:25", holder.positionText.getText().toString());
		assertEquals("1:40", holder.durationText.getText().toString());

		// A drag: the periodic refresh leaves the seek bar alone while playback moves on.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(holder.seekBar).getOnSeekBarChangeListener();
		// This sets dragging and calls show(0).
		drag.onStartTrackingTouch(holder.seekBar);
		holder.seekBar.setProgress(400);
		// fromUser true makes updateProgressCode(400) seek to 400 * 100000 / 1000 = 40000 ms.
		drag.onProgressChanged(holder.seekBar, 400, true);
		assertEquals(40000, videoView.getCurrentPosition());
		assertEquals("0:40", holder.positionText.getText().toString());
		videoView.seekTo(45000);
		// The refresh runs during this second, but while dragging it leaves the progress at 400,
		// although 45000 ms would be 450.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(400, holder.seekBar.getProgress());
		// Clears dragging and restarts the 3000 ms auto-hide.
		drag.onStopTrackingTouch(holder.seekBar);

		MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
		// The bar was showing after the drag, so the first touch hides it and the second shows it
		// again.
		videoView.onTouchEvent(touch);
		assertFalse(bar.isShowing());
		videoView.onTouchEvent(touch);
		assertTrue(bar.isShowing());
		// After DEFAULT_TIMEOUT, fadeOut hides the bar.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(bar.isShowing());
	}

	@Test
	public void layoutButtonImagesAndTimeTexts()
	{
		StretchingButton button = holder.skipNextButton;
		// toggleImage maps 0 to 3 to original, scale, stretch and zoom, and 4 back to original.
		// Indices 5 and -1 leave the image unchanged.
		Drawable[] images = {button.getOriginalDrawable(), button.getScaleDrawable(), button.getStretchDrawable(), button.getZoomDrawable(), button.getOriginalDrawable()};
		for (int i = 0; i <= 4; i++)
		{
			button.toggleImage(i);
			assertSame(images[i], button.getDrawable());
		}
		button.toggleImage(5);
		button.toggleImage(-1);
		assertSame(images[4], button.getDrawable());
		ColorDrawable scale = new ColorDrawable();
		// Setting a new scale image does not change the image shown; it appears on the next
		// toggleImage(1).
		button.setScaleDrawable(scale);
		assertSame(images[4], button.getDrawable());
		button.toggleImage(1);
		assertSame(scale, button.getDrawable());

		// 3599999 ms is 3599 s, under an hour, so m:ss gives 59:59. 3723000 ms is 3723 s, which
		// gives 1 h, 2 min and 3 s.
		assertEquals("59:59", Util.formatTime(3599999));
		assertEquals("1:02:03", Util.formatTime(3723000));
	}
}
