/*
 * Robolectric tests of the player activity's life cycle: choosing the source from the intent,
 * showing the spinner until preparation, the first layout and orientation, and closing on an empty
 * URL, on the end of the stream or after an error dialog. The tests also cover buffering callbacks
 * and pausing when the screen is left. Host starts and prepares the activity in each test, except
 * where the test builds the intent itself.
 */
package com.telrirex.smart_live_tv_pk;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.telrirex.playercontrolview.PlayerControlViewAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest
{
	/**
	 * A stub provider for the media authority that answers path lookups. Only id 7 has a row, so
	 * id 8 tests the case where no file path is found.
	 */
	public static class MediaProvider extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// The columns come from the caller's projection, and the single row value assumes the
			// projection has exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().equals("7"))
			{
				cursor.addRow(new Object[] {"/sdcard/Movies/clip.mp4"});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	@Test
	public void playsStreamWithTitle()
	{
		AndroidPlayerActivity activity = Host.start("http://localhost/live.m3u8", "News").get();
		VideoView videoView = Host.videoView(activity);
		PlayerControlViewAndroid.ViewHolder holder = Host.bar(activity).getViewHolder();
		View spinner = activity.findViewById(R.id.progressbar);
		// Before preparation the spinner is up, and the title and both seek buttons are already
		// set.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("News", holder.titleText.getText().toString());
		assertEquals(View.VISIBLE, holder.fastForwardButton.getVisibility());
		assertEquals(View.VISIBLE, holder.fastRewindButton.getVisibility());

		Host.prepare(activity, 1280, 720);
		assertEquals(View.GONE, spinner.getVisibility());
		assertTrue(videoView.isPlaying());
		assertEquals("http://localhost/live.m3u8", shadowOf(videoView).getVideoURIString());
		assertTrue(Host.bar(activity).isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// SCALE on the 1080x1920 screen
		assertEquals(1080, videoView.getLayoutParams().width);
		// SCALE width fills the 1080-wide screen; height is 1080 * 720 / 1280 = 607.5, shown as
		// 607.
		assertEquals(607, videoView.getLayoutParams().height);
		// In SCALE mode the layout button shows the stretch image, which is the mode its next
		// click selects.
		assertSame(holder.skipNextButton.getStretchDrawable(), holder.skipNextButton.getDrawable());
	}

	@Test
	public void dataUriWinsAndContentUriPlaysItsFile()
	{
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/7"))
				.putExtra("videoUrl", "http://localhost/other.m3u8");
		// The data URI is preferred over the videoUrl extra, and id 7 is replaced by the file path
		// the provider returns.
		AndroidPlayerActivity activity = Robolectric.buildActivity(AndroidPlayerActivity.class, intent).setup().get();
		assertEquals("/sdcard/Movies/clip.mp4", shadowOf(Host.videoView(activity)).getVideoURIString());
		// No file path for it: the content URI itself is played.
		activity = Robolectric.buildActivity(AndroidPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/8"))).setup().get();
		assertEquals("content://media/external/video/media/8", shadowOf(Host.videoView(activity)).getVideoURIString());
	}

	@Test
	public void emptyUrlClosesThePlayer()
	{
		// With an empty URL the activity finishes during setup.
		assertTrue(Host.start("", "News").get().isFinishing());
	}

	@Test
	public void errorShowsDialogAndItsDismissCloses()
	{
		AndroidPlayerActivity activity = Host.start("http://localhost/live.m3u8", "News").get();
		VideoView videoView = Host.videoView(activity);
		Host.prepare(activity, 1280, 720);
		// onError returns true, meaning the error is handled. Playback is stopped and a dialog is
		// shown, but the activity keeps running until the dialog's positive button is clicked.
		assertTrue(shadowOf(videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Unable To Play Video", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper tasks before the finishing check.
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void endOfStreamClosesThePlayer()
	{
		AndroidPlayerActivity activity = Host.start("http://localhost/live.m3u8", "News").get();
		// Completion closes the player even when the stream was never prepared.
		shadowOf(Host.videoView(activity)).getOnCompletionListener().onCompletion(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void spinnerShowsWhileBuffering()
	{
		AndroidPlayerActivity activity = Host.start("http://localhost/live.m3u8", "News").get();
		Host.prepare(activity, 1280, 720);
		// The info listener is read from VideoView's private field by name.
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(Host.videoView(activity), "mOnInfoListener");
		View spinner = activity.findViewById(R.id.progressbar);
		info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, spinner.getVisibility());
		info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		// Rendering start also hides the spinner, even without a matching buffering end.
		info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void leavingTheScreenPauses()
	{
		ActivityController<AndroidPlayerActivity> controller = Host.start("http://localhost/live.m3u8", "News");
		Host.prepare(controller.get(), 1280, 720);
		VideoView videoView = Host.videoView(controller.get());
		// Pause followed by stop is what leaving the screen sends.
		controller.pause().stop();
		assertFalse(videoView.isPlaying());
		// Back on the screen, the device opens the stream again and VideoView anchors the bar anew.
		ReflectionHelpers.callInstanceMethod(videoView, "attachMediaController");
		// The same parent shows the bar was moved into the video's parent again rather than
		// failing on its old parent.
		assertSame(videoView.getParent(), Host.bar(controller.get()).getParent());
	}
}
