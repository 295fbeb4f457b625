package com.lanravel.voxwebmusic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravel.voxwebmusic.MediaService;
import com.lanravel.voxwebmusic.R;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

/**
 * The mini playback controls under the lists, acting on the shared player. The list fragments
 * show it while the player plays and the player fragments hide it.
 */
public class PlaybackControlsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SimpleExoPlayerView controls = (SimpleExoPlayerView) inflater.inflate(R.layout.fragment_playback_controls, container, false);
        controls.setPlayer(MediaService.getInstance().player);
        return controls;
    }
}
