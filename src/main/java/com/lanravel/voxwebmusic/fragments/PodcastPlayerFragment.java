/*
 * Full-screen player for one podcast episode, driving the shared MediaService singleton instead of
 * a player of its own. The arguments from PodcastFragment are copied into MediaService fields, the
 * episode image is loaded with Picasso, and once the image is loaded the background service is
 * started in the foreground with the episode name and bitmap. Playback restarts only when nothing
 * is playing, a radio is playing, or a different podcast id is loaded; if the same podcast is
 * already playing, the controls are just shown. A local file is used when the SharedPref "podcast"
 * + id key that PodcastFragment writes after a download exists.
 */
package com.lanravel.voxwebmusic.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravel.voxwebmusic.MediaService;
import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.SharedPref;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PodcastPlayerFragment extends Fragment{
    SimpleExoPlayerView playerView;

    /**
     * Shared singleton: the player, the service intent and the current episode fields are also
     * used by the other screens.
     */
    private MediaService mPlayer = MediaService.getInstance();

    private SharedPref sp;
    private ImageView imagePodcast;
    private TextView textNome;

    /**
     * Actions set on the service intent to start or stop its foreground mode.
     */
    public final static String STARTFOREGROUND = "action_start";
    public final static String STOPFOREGROUND = "action_stop";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_podcast_player,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Hides the mini playback controls while this full player is on screen; the list fragments
        // decide again when they are shown.
        getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().setVisibility(View.GONE);

        playerView = view.findViewById(R.id.video_view);
        playerView.setPlayer(mPlayer.player);

        playerView.setControllerHideOnTouch(false);
        // A timeout of 0 together with hide-on-touch false keeps the controller on screen
        // indefinitely.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerAutoShow(true);
        playerView.setVisibility(View.VISIBLE);
        playerView.showController();

        // Fast forward and rewind each move 10000 ms, that is 10 seconds.
        playerView.setFastForwardIncrementMs(10000);
        playerView.setRewindIncrementMs(10000);

        Bundle bundle = this.getArguments();
        // Without arguments the MediaService fields keep the values of the episode played before.
        if (bundle != null) {
            mPlayer.idPodcast = bundle.getInt("podcastId", 0);
            mPlayer.LINK = bundle.getString("url");
            // LINKAUX gets a copy of the episode URL alongside LINK.
            mPlayer.LINKAUX = mPlayer.LINK;
            mPlayer.podcastImage = bundle.getString("podcastImage");
            mPlayer.nome = bundle.getString("nome");
            mPlayer.downloaded = bundle.getBoolean("downloaded", false);
        }

        sp = new SharedPref(getActivity().getApplicationContext());

        imagePodcast = view.findViewById(R.id.imagePodcast);

        // The image is scaled to 350x350 before use; the foreground service is started only when
        // the bitmap loads, and nothing is done when loading fails.
        Picasso.with(FacebookSdk.getApplicationContext())
                .load(mPlayer.podcastImage)
                .resize(350, 350)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        //Set it in the ImageView
                        imagePodcast.setImageBitmap(bitmap);
                        mPlayer.albumImage = bitmap;

                        mPlayer.bgservice.putExtra("artist",mPlayer.nome);
                        mPlayer.bgservice.putExtra("album", mPlayer.albumImage);
                        mPlayer.bgservice.setAction(STARTFOREGROUND);
                        FacebookSdk.getApplicationContext().startService(mPlayer.bgservice);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

        textNome = view.findViewById(R.id.textNome);
        textNome.setText(mPlayer.nome);

        // Playback is restarted when the player is idle, or when it plays a radio or another
        // podcast id; the same podcast keeps playing untouched.
        if(mPlayer.player.getPlayWhenReady()) {
            if(mPlayer.isPlayingRadio || mPlayer.idPodcastAux != mPlayer.idPodcast) {
                // The foreground notification of the previous item is stopped before the new
                // source starts.
                mPlayer.bgservice.setAction(STOPFOREGROUND);
                FacebookSdk.getApplicationContext().startService(mPlayer.bgservice);

                // A saved "podcast" + id key means PodcastFragment finished a download, so
                // the local file is played instead of streaming.
                if (sp.sharedPref.contains("podcast" + mPlayer.idPodcast)) {
                    Log.e("EXOPLAYER", "Playing local file");
                    mPlayer.startLocalFile();
                } else {
                    Log.e("EXOPLAYER", "Playing remote file");
                    mPlayer.startRestartExoPodcast();
                }
            } else {
                // Same podcast already playing: playback is left alone and only the controller is
                // set up and shown again.
                playerView.setControllerHideOnTouch(false);
                playerView.setControllerShowTimeoutMs(0);
                playerView.setControllerAutoShow(true);
                playerView.setVisibility(View.VISIBLE);
                playerView.showController();
            }
        } else {
            // Player idle: the episode always starts, from the local file when a download key
            // exists, otherwise streamed from LINK.
            if (sp.sharedPref.contains("podcast" + mPlayer.idPodcast)) {
                Log.e("EXOPLAYER", "Playing local file");
                mPlayer.startLocalFile();
            } else {
                Log.e("EXOPLAYER", "Playing remote file");
                mPlayer.startRestartExoPodcast();
            }
        }

        // After this screen the shared player counts as playing a podcast, which the radio checks
        // above rely on next time.
        mPlayer.isPlayingRadio = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The shared player outlives this view, so the view lets go of it.
        playerView.setPlayer(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Controller settings are applied again on resume so the controls remain visible when the
        // user returns to this screen.
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerAutoShow(true);
        playerView.setVisibility(View.VISIBLE);
        playerView.showController();
    }

}
