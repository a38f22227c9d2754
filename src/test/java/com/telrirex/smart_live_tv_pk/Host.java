/*
 * Test helpers that launch AndroidPlayerActivity the way the app does, with videoUrl and title
 * extras, and fetch its VideoView and control bar. prepare stands in for the device finishing
 * stream preparation. It injects a MediaPlayer that reports a chosen frame size into VideoView's
 * private fields, sets its state, anchors the control bar and fires the prepared listener. Callers
 * start the activity first and call prepare before checking anything that depends on a prepared
 * stream.
 */
package com.telrirex.smart_live_tv_pk;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.telrirex.playercontrolview.PlayerControlViewAndroid;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's and the device's part: starts the player as the app does and reports the stream's frame size.
 */
public class Host
{
	public static ActivityController<AndroidPlayerActivity> start(String videoUrl, String title)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidPlayerActivity.class)
				.putExtra("videoUrl", videoUrl).putExtra("title", title);
		// setup() drives the activity through its creation and resume before returning the
		// controller.
		return Robolectric.buildActivity(AndroidPlayerActivity.class, intent).setup();
	}

	public static VideoView videoView(AndroidPlayerActivity activity)
	{
		return activity.findViewById(R.id.fullscreen_content);
	}

	public static PlayerControlViewAndroid bar(AndroidPlayerActivity activity)
	{
		// The bar is read from the activity's private field by name, so renaming that field breaks
		// every test using this helper.
		return ReflectionHelpers.getField(activity, "playerControlView");
	}

	public static void prepare(AndroidPlayerActivity activity, final int width, final int height)
	{
		// Only the frame size is overridden; it is the input the layout modes compute from.
		MediaPlayer mediaPlayer = new MediaPlayer()
		{
			@Override
			public int getVideoWidth()
			{
				return width;
			}

			@Override
			public int getVideoHeight()
			{
				return height;
			}
		};
		// What VideoView does once the device has opened and prepared the stream.
		VideoView videoView = videoView(activity);
		// Both field writes come before the two calls below, which read them.
		ReflectionHelpers.setField(videoView, "mMediaPlayer", mediaPlayer);
		ReflectionHelpers.setField(videoView, "mCurrentState", 2);
		// This private VideoView method anchors the media controller, which moves the control bar
		// into the video's parent through setAnchorView.
		ReflectionHelpers.callInstanceMethod(videoView, "attachMediaController");
		// Runs the prepared listener the activity registered on the VideoView, with the injected
		// player as its argument.
		shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
	}
}
