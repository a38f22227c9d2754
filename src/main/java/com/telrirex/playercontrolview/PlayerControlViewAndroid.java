/*
 * A bottom-docked control bar for a MediaController.MediaPlayerControl. It inflates its layout and
 * wires the pause/play, fast-forward, rewind and seek bar views to the player. It also exposes a
 * MediaController whose show, hide and isShowing calls forward here, so a VideoView can drive the
 * bar without knowing this class. The view's visibility is the shared state: show() starts a
 * one-second refresh loop and an optional delayed hide, and hide() cancels both. setPlayer must
 * run before any click, refresh or show, because every handler dereferences the player.
 */
package com.telrirex.playercontrolview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrirex.smart_live_tv_pk.R;

/**
 * The player's control bar. VideoView drives it through {@link #getMediaControllerWrapper()}.
 */
public class PlayerControlViewAndroid extends FrameLayout {
    /**
     * Auto-hide delay in milliseconds used by the no-argument show() and restored when a seek bar
     * drag ends.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private final ViewHolder viewHolder;
    private final MediaController mediaControllerWrapper;
    private MediaController.MediaPlayerControl player;
    /**
     * True while the seek bar is being dragged; showProgress then skips updateProgress so the
     * periodic refresh does not pull the thumb back to the playing position.
     */
    private boolean dragging;
    /**
     * Seek step sizes in milliseconds; both start at 0, so the buttons seek to the current
     * position until their setters run.
     */
    private int fastForwardMs;
    private int fastRewindMs;

    /**
     * Posted by show(timeout) for any non-zero timeout; cancelled by every later show() or hide().
     */
    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself every 1000 ms for as long as it is not removed, so show() removes any pending
     * copy before posting to keep a single loop running.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                updateProgress();
            }
            updatePausePlay();
            postDelayed(this, 1000);
        }
    };

    /**
     * Public so the hosting activity and tests can reach the child views directly; filled once in
     * the constructor.
     */
    public static class ViewHolder {
        public ImageButton pausePlayButton, skipPrevButton, fastRewindButton, fastForwardButton;
        /**
         * The layout-mode button in the tests, whose image tracks the video layout mode.
         */
        public StretchingButton skipNextButton;
        public SeekBar seekBar;
        public TextView titleText, positionText, durationText;
    }

    public PlayerControlViewAndroid(Context context) {
        super(context);
        // The layout is inflated into this view, which starts GONE, so isShowing() is false until
        // the first show().
        inflate(context, R.layout.player_control_view, this);
        setVisibility(GONE);
        viewHolder = new ViewHolder();
        viewHolder.pausePlayButton = findViewById(R.id.player_pause);
        viewHolder.skipPrevButton = findViewById(R.id.player_prev);
        viewHolder.skipNextButton = findViewById(R.id.player_next);
        viewHolder.fastRewindButton = findViewById(R.id.player_rew);
        viewHolder.fastForwardButton = findViewById(R.id.player_ffwd);
        viewHolder.seekBar = findViewById(R.id.player_progress);
        viewHolder.titleText = findViewById(R.id.player_title);
        viewHolder.positionText = findViewById(R.id.player_position);
        viewHolder.durationText = findViewById(R.id.player_duration);
        // With a maximum of 1000, progress is thousandths of the duration: 25000 ms of 100000 ms
        // gives 250.
        viewHolder.seekBar.setMax(1000);

        viewHolder.pausePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the player's current state; the icon and the hide timer are refreshed
                // after the change.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                updatePausePlay();
                show();
            }
        });
        viewHolder.fastForwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sum goes to seekTo as it is; nothing here clamps it to 0 or to the duration.
                player.seekTo(player.getCurrentPosition() + fastForwardMs);
                updateProgress();
                show();
            }
        });
        viewHolder.fastRewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                player.seekTo(player.getCurrentPosition() - fastRewindMs);
                updateProgress();
                show();
            }
        });
        viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves seek the player; the setProgress call in updateProgress reports
                // fromUser false, so the refresh loop never triggers a seek.
                if (fromUser) {
                    updateProgressCode(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // show(0) cancels the auto-hide so the bar stays up for the whole drag;
                // onStopTrackingTouch restores the default timeout.
                show(0);
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                show();
            }
        });

        // Handed to VideoView, which anchors, shows and hides the bar through it.
        mediaControllerWrapper = new MediaController(context, null) {
            // Detaches the bar from any current parent first, because a view with a parent cannot
            // be added again; re-anchoring on every attach then moves it rather than failing. The
            // anchor must be a ViewGroup, and the bar is bottom-aligned in it with RelativeLayout
            // rules.
            @Override
            public void setAnchorView(View view) {
                ViewGroup parent = (ViewGroup) PlayerControlViewAndroid.this.getParent();
                if (parent != null) {
                    parent.removeView(PlayerControlViewAndroid.this);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((ViewGroup) view).addView(PlayerControlViewAndroid.this, lp);
            }

            // This and the other overrides send the framework's show, hide and isShowing calls to
            // the bar, so the MediaController shows no window of its own.
            @Override
            public void show() {
                PlayerControlViewAndroid.this.show();
            }

            @Override
            public void show(int timeout) {
                PlayerControlViewAndroid.this.show(timeout);
            }

            @Override
            public void hide() {
                PlayerControlViewAndroid.this.hide();
            }

            @Override
            public boolean isShowing() {
                return PlayerControlViewAndroid.this.isShowing();
            }
        };
    }

    /**
     * Must be called before the bar is shown or any of its buttons is clicked.
     */
    public void setPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public MediaController getMediaControllerWrapper() {
        return mediaControllerWrapper;
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setFileName(String fileName) {
        viewHolder.titleText.setText(fileName);
    }

    /**
     * Replaces any listener set earlier; the bar adds no behaviour of its own to this button.
     */
    public void setPrevListener(OnClickListener listener) {
        viewHolder.skipPrevButton.setOnClickListener(listener);
    }

    public void setNextListener(OnClickListener listener) {
        viewHolder.skipNextButton.setOnClickListener(listener);
    }

    public void setFastForwardMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public void setFastRewindMs(int fastRewindMs) {
        this.fastRewindMs = fastRewindMs;
    }

    /**
     * Lets callers other than the seek bar freeze the progress refresh, with the same effect as a
     * drag.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    // A timeout of 0 keeps the bar shown until hide() is called.
    public void show(int timeout) {
        setVisibility(VISIBLE);
        // Removing before posting keeps repeated show() calls from stacking several refresh loops;
        // post runs the first refresh on the next turn of the message queue.
        removeCallbacks(showProgress);
        post(showProgress);
        // The old hide is always cancelled, so each show() restarts the countdown from now.
        removeCallbacks(fadeOut);
        if (timeout != 0) {
            postDelayed(fadeOut, timeout);
        }
    }

    public void hide() {
        // Both callbacks are removed so a hidden bar neither refreshes nor fires a stale fade-out.
        setVisibility(GONE);
        removeCallbacks(showProgress);
        removeCallbacks(fadeOut);
    }

    /**
     * Both GONE and INVISIBLE count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Sets the seek bar and both time texts from the player.
     */
    public void updateProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // When the duration is 0 or negative the seek bar is left untouched, but both texts are
        // still set. The long cast keeps max times position from overflowing an int, which would
        // otherwise happen past about 2147483 ms.
        if (duration > 0) {
            viewHolder.seekBar.setProgress((int) ((long) viewHolder.seekBar.getMax() * position / duration));
        }
        viewHolder.positionText.setText(Util.formatTime(position));
        viewHolder.durationText.setText(Util.formatTime(duration));
    }

    /**
     * Seeks the player to the seek bar's progress and shows that time.
     */
    public void updateProgressCode(int progress) {
        // This is the inverse of updateProgress: progress 400 with a 100000 ms duration gives
        // 40000 ms. The long keeps the product from overflowing.
        long position = (long) player.getDuration() * progress / viewHolder.seekBar.getMax();
        player.seekTo((int) position);
        viewHolder.positionText.setText(Util.formatTime(position));
    }

    private void updatePausePlay() {
        // Called after every toggle and on each refresh, so the icon follows the player even when
        // it is paused from elsewhere.
        viewHolder.pausePlayButton.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
