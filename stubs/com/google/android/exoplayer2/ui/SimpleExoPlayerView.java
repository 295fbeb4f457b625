/*
 * Shows no video, time bar or artwork, only a row of three text buttons. The controller never
 * hides by itself, unlike ExoPlayer's view.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayerView (a renderer that isn't rebuilt here): only its
 * controller, three buttons that act on the player it was given: rewind, play/pause and fast
 * forward by the set increments.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private final LinearLayout controller;
    private final Button playPause;
    private SimpleExoPlayer player;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPause();
        }
    };
    private int rewindMs = 5000;
    private int fastForwardMs = 15000;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new LinearLayout(context);
        controller.setGravity(Gravity.CENTER);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addButton("<<").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.seekTo(player.getCurrentPosition() - rewindMs);
            }
        });
        playPause = addButton("Play");
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                updatePlayPause();
            }
        });
        addButton(">>").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.seekTo(player.getCurrentPosition() + fastForwardMs);
            }
        });
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        controller.addView(button);
        return button;
    }

    private void updatePlayPause() {
        playPause.setText(player != null && player.getPlayWhenReady() ? "Pause" : "Play");
    }

    // The view listens to the player it was given last, and to none after setPlayer(null).
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
        updatePlayPause();
    }

    public void showController() {
        controller.setVisibility(VISIBLE);
        updatePlayPause();
    }

    /**
     * This and the next two settings are ignored here, whereas ExoPlayer's view applies them.
     */
    public void setControllerHideOnTouch(boolean hideOnTouch) {
    }

    public void setControllerShowTimeoutMs(int timeoutMs) {
    }

    public void setControllerAutoShow(boolean autoShow) {
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }
}
