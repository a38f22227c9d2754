/*
 * Plays one video in a full-screen VideoView, taking its address from the launching intent's data
 * URI or, failing that, a "videoUrl" extra, and finishing at once when neither gives a non-empty
 * value. onCreate builds a PlayerControlViewAndroid controller, installs remote and D-pad key
 * handlers plus error, info, completion and prepared listeners, then starts loading with
 * setVideoURI. Playback starts only in onPrepared, which records the video's size before
 * setVideoLayout uses it. setVideoLayout sizes the view for the chosen mode and saves that mode
 * under "lastLayout" so the next launch starts with it. onStop and onStart pause and resume
 * playback through the pausedOnStop flag.
 */
package com.telrirex.smart_live_tv_pk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrirex.playercontrolview.PlayerControlViewAndroid;
import com.telrirex.playercontrolview.Util;

public class AndroidPlayerActivity extends AppCompatActivity
{

	/**
	 * Crops to fill the screen while keeping the aspect ratio; it is the last mode in the
	 * next-button cycle, which wraps from here back to ORIGIN.
	 */
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	// ======================================================================================================
	// Constants
	// ======================================================================================================

	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	/**
	 * Fits the whole video inside the screen while keeping its aspect ratio; this is the default
	 * when no layout has been saved.
	 */
	public static final int VIDEO_LAYOUT_SCALE = 1;
	/**
	 * Fills the screen on both axes and ignores the aspect ratio.
	 */
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	/**
	 * Fits inside the parent view's current size rather than the screen's, and the next-button
	 * cycle does not step into it.
	 */
	public static final int VIDEO_LAYOUT_FIT_PARENT = 4;
	// ======================================================================================================
	// Private Fields
	// ======================================================================================================
	private VideoView mVideoView;
	/**
	 * Width divided by height, set in onPrepared; it stays 0 until the video is prepared.
	 */
	private float mVideoAspectRatio;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Current layout mode, read from preferences in onCreate and rewritten by each setVideoLayout
	 * call.
	 */
	private int mVideoLayout;
	private AudioManager audioManager;
	/**
	 * Shared label for both the seek time while seeking and the short layout-mode messages.
	 */
	private TextView mSeekTimeView;
	/**
	 * True only while playback is paused because the activity stopped, so onStart resumes only
	 * what onStop paused.
	 */
	private boolean pausedOnStop = false;
	private PlayerControlViewAndroid playerControlView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_android_player);
		// Makes the hardware volume keys control the media stream that the video plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mVideoView = findViewById(R.id.fullscreen_content);
		progressBar = findViewById(R.id.progressbar);
		mSeekTimeView = findViewById(R.id.seek_time_text);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		String videoUrl = uri != null ? uri.toString() : null;

		// The intent's data URI takes priority, and the extra is read only when the URI is absent
		// or empty.
		if(videoUrl == null || videoUrl.isEmpty()) {
				videoUrl = intent.getStringExtra("videoUrl");

		}

		// A missing title becomes an empty string, so the controller never receives null.
		String title = intent.getStringExtra("title") == null ? "" : intent.getStringExtra("title");

		if(videoUrl != null && !videoUrl.isEmpty())
		{
			String playPath;
			// A content URI is resolved to a path through the MediaStore DATA column before
			// playback. When that gives no path, the URI itself is played.
			if (videoUrl.startsWith("content://"))
			{
				playPath = getRealPathFromURI(this, Uri.parse(videoUrl));
				if (playPath == null)
				{
					playPath = videoUrl;
				}
			}
			else
			{
				playPath = videoUrl;
			}

			playerControlView = new PlayerControlViewAndroid(this);
			playerControlView.setPlayer(mVideoView);
			playerControlView.setFileName(title);
			mVideoView.setMediaController(playerControlView.getMediaControllerWrapper());
			// Each fast-forward or rewind press jumps 10000 ms, that is 10 seconds.
			playerControlView.setFastForwardMs(10000);
			playerControlView.setFastRewindMs(10000);
			playerControlView.getViewHolder().fastForwardButton.setVisibility(View.VISIBLE);
			playerControlView.getViewHolder().fastRewindButton.setVisibility(View.VISIBLE);
			// The previous button toggles screen orientation instead of changing track. It then
			// re-applies the current layout with ratio 0, so the stored video ratio is used.
			playerControlView.setPrevListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					setVideoLayout(mVideoLayout, 0);
				}
			});

			// Play, pause and play/pause act on key release. Their ACTION_DOWN is consumed so that
			// one press toggles only once.
			mVideoView.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					Log.i("mytag", "key pressed: " + keyCode);
					final int action = event.getAction();
					if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
					{
						return true;
					}
					else if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
					{
						// Toggle play/pause
						if (!mVideoView.isPlaying())
						{
							mVideoView.start();
						}
						else
						{
							mVideoView.pause();
						}
						return true;
					}
					else if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
					{
						return true;
					}
					else if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
					{
						if (!mVideoView.isPlaying())
						{
							mVideoView.start();
						}
					}
					else if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
					{
						return true;
					}
					else if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
					{
						if (mVideoView.isPlaying())
						{
							mVideoView.pause();
						}
					}
					else if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
					{
						// Seek forward while the key is held
						if (mVideoView.canSeekForward())
						{
							// While the key is held, key repeat delivers further ACTION_DOWN
							// events, so each repeat moves the seek bar one step. That new
							// progress is passed to updateProgressCode, and the label shows the
							// VideoView's position.
							playerControlView.setDragging(true);
							playerControlView.updateProgress();
							playerControlView.getViewHolder().seekBar.incrementProgressBy(1);
							playerControlView.updateProgressCode(playerControlView.getViewHolder().seekBar.getProgress());
							mSeekTimeView.setText(Util.formatTime(mVideoView.getCurrentPosition()));
							mSeekTimeView.setVisibility(View.VISIBLE);

						}
						return true;
					}
					else if (action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
					{
						if (mVideoView.canSeekForward())
						{
							playerControlView.setDragging(false);
							// Release ends dragging and hides the time label; the release event
							// itself is not consumed and reaches the final return false.
							mSeekTimeView.setVisibility(View.GONE);
						}

					}
					else if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND))
					{
						// Seek backward while the key is held
						if (mVideoView.canSeekBackward())
						{
							playerControlView.setDragging(true);
							playerControlView.updateProgress();
							playerControlView.getViewHolder().seekBar.incrementProgressBy(-1);
							playerControlView.updateProgressCode(playerControlView.getViewHolder().seekBar.getProgress());
							mSeekTimeView.setText(Util.formatTime(mVideoView.getCurrentPosition()));
							mSeekTimeView.setVisibility(View.VISIBLE);
						}
						return true;
					}
					else if (action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND))
					{
						if (mVideoView.canSeekBackward())
						{
							playerControlView.setDragging(false);
							mSeekTimeView.setVisibility(View.GONE);
						}
					}
					else if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP)
					{
						// The AudioManager is fetched the first time it is needed and kept.
						// FLAG_SHOW_UI makes the system volume panel appear.
						if(audioManager == null)
						{
							audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						}

						if(audioManager != null){
							audioManager.adjustVolume(AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
						}
						return true;
					}
					else if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					{
						if(audioManager == null)
						{
							audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						}

						if(audioManager != null){
							audioManager.adjustVolume(AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
						}
						return true;
					}
					// Keys not handled here, such as Back, return false so normal handling still
					// applies.
					return false;
				}

			});

			playerControlView.setNextListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Steps the mode by one and wraps after ZOOM; for example, 1 (SCALE) becomes 2
					// and shows "STRETCH TO FIT", while 3 becomes 0 and shows "ORIGINAL SIZE".
					int current = mVideoLayout;
					if (current == VIDEO_LAYOUT_ZOOM)
					{
						current = VIDEO_LAYOUT_ORIGIN;
					}
					else
					{
						current = current + 1;
					}
					setVideoLayout(current, 0);
					if (current == VIDEO_LAYOUT_ORIGIN)
					{
						showVideoLayoutMessage("ORIGINAL SIZE");
					}
					else if (current == VIDEO_LAYOUT_SCALE)
					{
						showVideoLayoutMessage("SCALE TO FIT");
					}
					else if (current == VIDEO_LAYOUT_STRETCH)
					{
						showVideoLayoutMessage("STRETCH TO FIT");
					}
					else if (current == VIDEO_LAYOUT_ZOOM)
					{
						showVideoLayoutMessage("CROP TO FIT");
					}
					// setVideoLayout has already stored the new mode, so the button icon receives
					// the mode plus one, which ranges from 1 to 4.
					playerControlView.getViewHolder().skipNextButton.toggleImage(mVideoLayout + 1);
				}
			});

			// The same one-step seeking is used when the seek bar itself has focus, but without
			// the time label.
			playerControlView.getViewHolder().seekBar.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent keyEvent)
				{
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					playerControlView.setDragging(true);
					playerControlView.getViewHolder().seekBar.incrementProgressBy(1);
					playerControlView.updateProgressCode(playerControlView.getViewHolder().seekBar.getProgress());
					return true;
				}

				else if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					playerControlView.setDragging(false);
				}
				else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				{
					playerControlView.setDragging(true);
					playerControlView.getViewHolder().seekBar.incrementProgressBy(-1);
					playerControlView.updateProgressCode(playerControlView.getViewHolder().seekBar.getProgress());
					return true;
				}
				else if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				{
					playerControlView.setDragging(false);
				}

					return false;
				}
			});

			// On any playback error, playback stops and a dialog is shown; dismissing it closes
			// the activity. Returning true marks the error handled, so MediaPlayer does not also
			// call the completion listener.
			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					mVideoView.stopPlayback();
					new AlertDialog.Builder(AndroidPlayerActivity.this)
							.setMessage("Unable To Play Video")
							.setPositiveButton("OK", null)
							.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									finish();
								}
							})
							.show();
					return true;
				}
			});

			// Registered before setVideoURI, so buffering events from the first load already
			// toggle the spinner.
			showProgressDuringBuffering();

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// The activity closes as soon as the video ends.
					finish();
				}
			});
			// The spinner stays visible until onPrepared or the first rendered frame hides it.
			progressBar.setVisibility(View.VISIBLE);
			// Restores the layout mode saved by the last setVideoLayout call, or SCALE when none
			// was saved.
			mVideoLayout = PreferenceManager.getDefaultSharedPreferences(this).getInt("lastLayout", VIDEO_LAYOUT_SCALE);
			mVideoView.setVideoURI(Uri.parse(playPath));

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					progressBar.setVisibility(View.GONE);
					mVideoView.start();
					playerControlView.show();
					mVideoHeight = mp.getVideoHeight();
					mVideoWidth = mp.getVideoWidth();
					// The ratio is the video's width over its height, as setVideoLayout uses it.
					mVideoAspectRatio = (float) mVideoWidth / mVideoHeight;
					// Only videos wider than they are tall force landscape, while portrait and
					// square videos keep the current orientation.
					if (mVideoWidth > mVideoHeight)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}

					// Applies the saved layout now that width, height and ratio are known, because
					// the size math before this point would use zeros.
					setVideoLayout(mVideoLayout, 0);
					playerControlView.getViewHolder().skipNextButton.toggleImage(mVideoLayout + 1);
				}
			});

		}
		else{
			// With no usable address there is nothing to play, so the activity closes.
			finish();
		}

	}

	private void showProgressDuringBuffering()
	{
		/*
		  Listener to show the progress bar during buffering while the video loads
		 */
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				// Buffering start shows the spinner, while buffering end and the first rendered
				// frame hide it. Any other info code returns false as not handled.
				switch (what)
				{
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						// Buffering started
						progressBar.setVisibility(View.VISIBLE);
						return true;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						// Buffering finished
						progressBar.setVisibility(View.GONE);
						return true;
					case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						progressBar.setVisibility(View.GONE);
						return true;
				}
				return false;
			}
		});
	}

	private void showVideoLayoutMessage(String message)
	{
		mSeekTimeView.setText(message);
		mSeekTimeView.setVisibility(View.VISIBLE);
		// The message hides after 1500 ms; the Handler is created on the UI thread here, so the
		// hide runs there too.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mSeekTimeView.setVisibility(View.GONE);
			}
		}, 1500);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Screen width and height change with rotation, so the layout is recomputed for the new
		// screen.
		setVideoLayout(mVideoLayout, 0);
		playerControlView.getViewHolder().skipNextButton.toggleImage(mVideoLayout + 1);
	}

	@Override
	protected void onStop()
	{
		// pausedOnStop is set only when playback was running at the time of stopping.
		if (mVideoView != null && mVideoView.isPlaying())
		{
			mVideoView.pause();
			pausedOnStop = true;
		}
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Resumes only if onStop paused playback, and clears the flag only once playback has
		// restarted.
		if (pausedOnStop)
		{
			if (mVideoView != null && !mVideoView.isPlaying())
			{
				mVideoView.start();
				pausedOnStop = false;
			}
		}
	}

	/**
	 * Reads the MediaStore DATA column of the URI's first row. It returns null when the query
	 * gives no cursor, the column is missing, there is no row, or anything else throws. The cursor
	 * is always closed in finally.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null)
			{
				return null;
			}
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Resizes the VideoView for a layout mode, using screen size from ScreenResolution, except
	 * FIT_PARENT, which uses the parent's size. An aspectRatio of 0.01 or less, as every caller
	 * here passes, means the stored video ratio is used.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

		Pair<Integer, Integer> res = ScreenResolution.getResolution(this);
		int screenWidth = res.first, screenHeight = res.second;
		float screenAspectRatio = (float) screenWidth / screenHeight;

		if (aspectRatio <= 0.01f) {
			aspectRatio = mVideoAspectRatio;
		}

		int videoWidth = mVideoWidth, videoHeight = mVideoHeight;

		// ORIGIN applies only when the video is smaller than the screen on both axes; otherwise
		// the video falls to the last branch and is sized like SCALE. For example, a 640x360 video
		// on a 1920x1080 screen gets 360*1.78=640 by 360. Passing 0 to addRule clears each edge
		// anchor.
		if (layout == VIDEO_LAYOUT_ORIGIN && videoWidth < screenWidth && videoHeight < screenHeight) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.width = (int) (videoHeight * aspectRatio);
			lp.height = videoHeight;
		} else if (layout == VIDEO_LAYOUT_ZOOM) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			// Covers the screen and lets one side overflow. For example, on a 1920x1080 screen
			// (ratio 1.78) with a 4:3 video (ratio 1.33), the width is 1920 and the height is
			// 1920/1.33=1440, so 360 pixels are cropped.
			lp.width = screenAspectRatio > aspectRatio ? screenWidth :(int)(screenHeight*aspectRatio);
			lp.height = screenAspectRatio < aspectRatio ? screenHeight : (int)(screenWidth / aspectRatio);
		} else if (layout == VIDEO_LAYOUT_FIT_PARENT) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			// Fits inside the parent's laid-out size instead of the screen's, using rounding
			// rather than truncation.
			ViewGroup parent = (ViewGroup) mVideoView.getParent();
			float viewRatio = (float) parent.getWidth() / parent.getHeight();
			lp.width = viewRatio < aspectRatio ? parent.getWidth() : Math.round(parent.getHeight() * aspectRatio);
			lp.height = viewRatio > aspectRatio ? parent.getHeight() : Math.round(parent.getWidth() / aspectRatio);
		} else {
			// This branch handles SCALE, STRETCH, an ORIGIN video too large for the screen, and
			// any other value. Only STRETCH anchors the view to all four parent edges and takes
			// the full screen size.
			boolean full = (layout == VIDEO_LAYOUT_STRETCH);
			if (full) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			// SCALE letterboxes or pillarboxes. For example, on a 1920x1080 screen with a 4:3
			// video, the width is 1080*1.33=1440 and the height is 1080.
			lp.width = full || screenAspectRatio < aspectRatio ? screenWidth : (int)(screenHeight*aspectRatio);
			lp.height = full || screenAspectRatio > aspectRatio ? screenHeight : (int)(screenWidth / aspectRatio);
		}
		mVideoView.setLayoutParams(lp);
		// Keeps the drawing surface at the video's own pixel size, which is then scaled to the
		// view size set above.
		mVideoView.getHolder().setFixedSize(videoWidth, videoHeight);
		mVideoLayout = layout;
		// Saving the mode lets onCreate restore it on the next launch; apply writes in the
		// background.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("lastLayout", mVideoLayout).apply();

	}

}
