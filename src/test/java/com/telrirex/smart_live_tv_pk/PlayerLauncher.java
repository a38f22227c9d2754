/*
 * Runs the player under Robolectric from system properties and prints what a viewer would see:
 * title, spinner, playback and URI, orientation, saved layout mode and video size. With the
 * default empty URL the activity finishes and the run stops after one message. If landscape is
 * requested, the test applies it the way a device would, so the printed size is the one after
 * rotation.
 */
package com.telrirex.smart_live_tv_pk;

import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the player under Robolectric, its host here:
 * mvn -q test -Dtest=PlayerLauncher -Dvideo=URL -Dtitle=TITLE -Dsize=WIDTHxHEIGHT
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLauncher
{
	@Test
	public void launch()
	{
		// Both properties default to empty, and an empty URL makes the activity finish during
		// start.
		ActivityController<AndroidPlayerActivity> controller = Host.start(System.getProperty("video", ""), System.getProperty("title", ""));
		AndroidPlayerActivity activity = controller.get();
		if (activity.isFinishing())
		{
			System.out.println("The player closed: no video URL.");
			return;
		}
		// Splitting "1920x1080" gives the width and height. A value without an x fails at size[1],
		// and non-numeric parts fail in parseInt.
		String[] size = System.getProperty("size", "1280x720").split("x");
		Host.prepare(activity, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			// The device turns the screen as requested.
			RuntimeEnvironment.setQualifiers("+land");
			// configurationChange makes the activity lay the video out again for the landscape
			// screen.
			controller.configurationChange();
		}
		VideoView videoView = Host.videoView(activity);
		TextView title = activity.findViewById(R.id.player_title);
		System.out.println("Title on the bar: " + title.getText());
		System.out.println("Spinner shows: " + (activity.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE));
		System.out.println("Playing: " + videoView.isPlaying() + " " + shadowOf(videoView).getVideoURIString());
		System.out.println("Requested orientation: " + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "unchanged"));
		// The stored mode defaults to SCALE and indexes the name array directly, so the names line
		// up only with mode values 0 to 3 in this order.
		int mode = PreferenceManager.getDefaultSharedPreferences(activity).getInt("lastLayout", AndroidPlayerActivity.VIDEO_LAYOUT_SCALE);
		System.out.println("Layout mode: " + new String[] {"ORIGIN", "SCALE", "STRETCH", "ZOOM"}[mode]);
		System.out.println("Video view: " + videoView.getLayoutParams().width + "x" + videoView.getLayoutParams().height);
	}
}
