/*
 * Checks the video view's size in every layout mode against the 1080x1920 test screen. sizes()
 * starts and prepares a stream of the given frame size, lays the parent out at 1000x1000 and
 * applies each mode from ORIGIN to FIT_PARENT. It then returns the resulting widths and heights as
 * one space-separated string. A last test checks that the alignment rules added by STRETCH do not
 * survive into the next mode.
 */
package com.telrirex.smart_live_tv_pk;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

// The screen is 1080x1920 (robolectric.properties).
@RunWith(RobolectricTestRunner.class)
public class VideoLayoutTest
{
	private static String sizes(int videoWidth, int videoHeight)
	{
		AndroidPlayerActivity activity = Host.start("http://localhost/live.m3u8", "News").get();
		Host.prepare(activity, videoWidth, videoHeight);
		ViewGroup parent = (ViewGroup) Host.videoView(activity).getParent();
		// Gives the parent a 1000x1000 size, which FIT_PARENT fits the frame into.
		parent.layout(0, 0, 1000, 1000);
		StringBuilder sizes = new StringBuilder();
		// Relies on the mode constants forming one contiguous range from ORIGIN to FIT_PARENT.
		for (int layout = AndroidPlayerActivity.VIDEO_LAYOUT_ORIGIN; layout <= AndroidPlayerActivity.VIDEO_LAYOUT_FIT_PARENT; layout++)
		{
			activity.setVideoLayout(layout, 0);
			ViewGroup.LayoutParams lp = Host.videoView(activity).getLayoutParams();
			sizes.append(' ').append(lp.width).append('x').append(lp.height);
		}
		return sizes.toString().trim();
	}

	/**
	 * For 1280x720, ZOOM keeps height 1920 and sets width 1920 * 1280 / 720 = 3413. FIT_PARENT has
	 * width 1000 and height 1000 * 720 / 1280 = 562.5, reported as 563.
	 */
	@Test
	public void wideVideoInEachMode()
	{
		// ORIGIN (larger than the screen: as SCALE), SCALE, STRETCH, ZOOM, FIT_PARENT (1000x1000 parent)
		assertEquals("1080x607 1080x607 1080x1920 3413x1920 1000x563", sizes(1280, 720));
	}

	/**
	 * For 720x960, SCALE has width 1080 and height 1080 * 960 / 720 = 1440. ZOOM has height 1920
	 * and width 1920 * 720 / 960 = 1440. FIT_PARENT has height 1000 and width 1000 * 720 / 960 =
	 * 750.
	 */
	@Test
	public void tallVideoIsSizedByItsOwnShape()
	{
		// ORIGIN (smaller than the screen: its own size), SCALE, STRETCH, ZOOM, FIT_PARENT
		assertEquals("720x960 1080x1440 1080x1920 1440x1920 750x1000", sizes(720, 960));
	}

	@Test
	public void stretchRulesAreClearedByTheNextMode()
	{
		AndroidPlayerActivity activity = Host.start("http://localhost/live.m3u8", "News").get();
		Host.prepare(activity, 1280, 720);
		activity.setVideoLayout(AndroidPlayerActivity.VIDEO_LAYOUT_STRETCH, 0);
		// The same LayoutParams object is checked after the mode change, so this relies on
		// setVideoLayout updating it in place.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Host.videoView(activity).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		activity.setVideoLayout(AndroidPlayerActivity.VIDEO_LAYOUT_ZOOM, 0);
		// All four parent-alignment rules must be cleared; a STRETCH rule left behind would keep
		// pinning the view to the parent's edges.
		for (int verb : new int[] {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT})
		{
			assertEquals(0, lp.getRules()[verb]);
		}
	}
}
