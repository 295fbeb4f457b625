/*
 * Shows the full-screen player for a live radio station and drives playback through the
 * MediaService singleton, whose player, metadata and flags this fragment reads and writes.
 * onViewCreated takes the station id, stream URL and name from the arguments, wires the play,
 * search, favorite and share buttons, registers a player listener, and then either restarts the
 * stream or keeps the one already playing. While the fragment is resumed, a Timer ticks every 100
 * ms and hands each tick to the main thread. There UpdateMeta copies the current artist, title,
 * album and cover into the views and re-attaches a Firebase listener that keeps the favorite icon
 * in sync. Cast state and session listeners are added in onResume and removed in onPause, and the
 * player and Firebase listeners are removed in onDestroyView.
 */
package com.lanravel.voxwebmusic.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravel.voxwebmusic.MediaService;
import com.lanravel.voxwebmusic.R;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class RadiosPlayerFragment extends Fragment {

    /**
     * Stays null when Google Play Services is unavailable; the route button and the Cast listeners
     * are only set up, added and removed when it is non-null.
     */
    private CastContext mCastContext;
    private ImageButton playButton;
    private MediaRouteButton mMediaRouteButton;
    private CastStateListener mCastStateListener;
    private Button googleButton;

    private TextView artista;
    private TextView musica;
    private ImageView disk;

    /**
     * The Firebase listener on the favorites node that is active now; UpdateMeta removes it before
     * replacing it, and onDestroyView removes it when the view goes away.
     */
    private ValueEventListener favoriteListener;
    private ExoPlayer.EventListener playerListener;

    private CastSession mCastSession;

    private FirebaseDatabase database;
    private DatabaseReference referenceFav;
    private ImageButton btnFavorito;
    private ImageButton btnShare;

    public static final String STOPFOREGROUND = "action_stop";

    /**
     * Singleton from MediaService.getInstance(); the station, track metadata and play flags are
     * kept there, not in this fragment.
     */
    private MediaService mPlayer = MediaService.getInstance();

    /**
     * Recreated by each startTimer call; callers cancel and purge the previous one first, so only
     * one refresh loop runs at a time.
     */
    private Timer timer;
    /**
     * Created with the fragment on the main thread, so runnables posted from the timer thread run
     * where views can be touched and AsyncTask.execute can be called.
     */
    final Handler handler = new Handler();

    /**
     * Keeps mCastSession pointing at the active Cast session; it is added in onResume and removed
     * in onPause.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new MySessionManagerListener();

    SimpleExoPlayerView playerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radios_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Hides the view of the activity's separate playback-controls fragment while this player
        // is on screen.
        getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView().setVisibility(View.GONE);

        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                Log.e("CAST", "" + newState);
                // For any state other than no devices, it checks the route button one second later
                // rather than at once, and shows the one-time Cast introduction if the button is
                // activated.
                if (newState != CastState.NO_DEVICES_AVAILABLE)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("CAST", "Running");
                            if (mMediaRouteButton.isActivated()) {
                                Log.e("CAST", "Cast Icon is visible");
                                showFtu();
                            }
                        }
                    }, 1000);
            }
        };

        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        if (playServicesAvailable == ConnectionResult.SUCCESS) {
            // Google Play Services is available, initialize Cast and Media Router.
            mCastContext = CastContext.getSharedInstance(getActivity());
        }

        // Without a Cast context, mMediaRouteButton stays null, but the state listener that reads
        // it is never registered in that case either.
        if (mCastContext != null) {
            mMediaRouteButton = view.findViewById(R.id.media_route_button);
            CastButtonFactory.setUpMediaRouteButton(getActivity(), mMediaRouteButton);
            mCastContext.addCastStateListener(mCastStateListener);
        }

        playerView = view.findViewById(R.id.video_view);
        // Binds the view to the shared player; onDestroyView unbinds it again.
        playerView.setPlayer(mPlayer.player);

        // The arguments overwrite the station on the shared player before the play decision
        // further down compares idRadio; radioId falls back to 0 when it is absent.
        Bundle bundle = getArguments();
        if(bundle != null) {
            mPlayer.idRadio = bundle.getInt("radioId", 0);
            mPlayer.LINK = bundle.getString("url");
            mPlayer.nomeRadio = bundle.getString("nome");
        }

        //Texts
        artista = view.findViewById(R.id.artista);
        musica = view.findViewById(R.id.musica);
        disk = view.findViewById(R.id.logo);
        playButton = view.findViewById(R.id.player);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playWhenReady serves as the playing state. When it is true, the tap pauses,
                // sends the stop-foreground action to the background service, and clears
                // shouldPlay so onLoadingChanged does not turn playback back on.
                if(mPlayer.player.getPlayWhenReady()) {
                    playButton.setBackgroundResource(R.drawable.player);
                    mPlayer.player.setPlayWhenReady(false);

                    mPlayer.bgservice.setAction(STOPFOREGROUND);
                    getActivity().startService(mPlayer.bgservice);
                    mPlayer.shouldPlay = false;
                } else {
                    playButton.setBackgroundResource(R.drawable.stop);
                    mPlayer.startRestartExoRadio();
                }
            }
        });

        googleButton = view.findViewById(R.id.googleButton);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search only runs once the stream has reported track tags; the extras carry the
                // artist and title, plus the title again as the generic "query" string.
                if(mPlayer.hasTag) {
                    Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, mPlayer.artista_nome);
                    intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, mPlayer.musica_titulo);
                    intent.putExtra("query", mPlayer.musica_titulo);
                    startActivity(intent);
                }
            }
        });

        //Firebase
        database = FirebaseDatabase.getInstance();
        // For a user who is signed out at this point, referenceFav stays null; UpdateMeta rebuilds
        // it on a later refresh.
        if(FirebaseAuth.getInstance().getCurrentUser() != null)
            referenceFav = database.getReference("favorites").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        btnFavorito = view.findViewById(R.id.btnFavorito);
        btnFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a signed-in user but no tag, the tap does nothing; with no user, a toast
                // asks the user to sign in.
                if(mPlayer.hasTag && FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // Writes and deletes use the key derived in UpdateMeta's listener, e.g. artist
                    // "Mr. X" and title "Song #1" give "Mr X --- Song 1". mPlayer.favorite is not
                    // changed here; the value listener on referenceFav sees the change and
                    // recomputes both the flag and the icon.
                    if (!mPlayer.favorite) {
                        if (mPlayer.artistafav != null && mPlayer.musicafav != null) {
                            // Four children are written under the key: album takes albumfav,
                            // artist and title keep their unstripped text, and itunes is left
                            // empty.
                            referenceFav.child(mPlayer.artistafav + " --- " + mPlayer.musicafav).child("album").setValue(mPlayer.albumfav);
                            referenceFav.child(mPlayer.artistafav + " --- " + mPlayer.musicafav).child("artista").setValue(mPlayer.artista_nome);
                            referenceFav.child(mPlayer.artistafav + " --- " + mPlayer.musicafav).child("musica").setValue(mPlayer.musica_titulo);
                            referenceFav.child(mPlayer.artistafav + " --- " + mPlayer.musicafav).child("itunes").setValue("");
                            btnFavorito.setImageResource(R.drawable.icon_favorito_player);
                        }
                    } else {
                        referenceFav.child(mPlayer.artistafav + " --- " + mPlayer.musicafav).removeValue();
                        btnFavorito.setImageResource(R.drawable.icon_favorito_player_empty);
                    }
                } else if(FirebaseAuth.getInstance().getCurrentUser() == null) {
                    Toast.makeText(getActivity(), "Você deve estar logado para adicionar uma música nos favoritos.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        playerListener = new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {}

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // shouldPlay marks a pending start. The first loading change after it turns
                // playback on and resets the three temp fields to the marker that onPause and
                // onDestroy also write. It then clears the flag, so later loading changes leave
                // playback alone.
                if(mPlayer.shouldPlay) {
                    mPlayer.player.setPlayWhenReady(true);
                    playButton.setBackgroundResource(R.drawable.stop);

                    mPlayer.musica_temp = "_1x";
                    mPlayer.artista_temp = "_1x";
                    mPlayer.album_temp = "_1x";

                    mPlayer.shouldPlay = false;
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        break;

                    case ExoPlayer.STATE_ENDED:
                        break;

                    case ExoPlayer.STATE_IDLE:
                        break;

                    case ExoPlayer.STATE_READY:
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {}

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("EXOPLAYER", "OnPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {}

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

            @Override
            public void onSeekProcessed() {}
        };
        // Added to the shared player, which outlives this view; onDestroyView removes it.
        mPlayer.player.addListener(playerListener);

        mPlayer.isPlayingRadio = true;

        // If the player is already on, the station that was playing (idRadioAux) is compared with
        // the one requested. A different station stops the foreground service, resets the cover to
        // the default disc and restarts the stream. The same station keeps the stream, refreshes
        // the metadata and restarts the refresh timer.
        if(mPlayer.player.getPlayWhenReady()) {

            if (mPlayer.idRadioAux != mPlayer.idRadio) {
                mPlayer.bgservice.setAction(STOPFOREGROUND);
                getActivity().startService(mPlayer.bgservice);
                disk.setImageResource(R.drawable.disco);

                mPlayer.startRestartExoRadio();
                playButton.setBackgroundResource(R.drawable.stop);

            } else {
                playButton.setBackgroundResource(R.drawable.stop);
                mPlayer.getMetadata();

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                startTimer();
            }
        } else {
            // With the player off, the requested station is always started.
            mPlayer.startRestartExoRadio();
        }

        btnShare = view.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing also waits for track tags. The text combines artist, title and station
                // name, and any exception while starting the chooser is ignored.
                if(mPlayer.hasTag) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Sonora Live");

                        String corpo = "Sonora Live \n\nEstou ouvindo " + mPlayer.artista_nome + " - " + mPlayer.musica_titulo + "\n" + "Na " + mPlayer.nomeRadio + "\n\nBaixe agora o App: http://sonoralive.example/app";

                        share.putExtra(Intent.EXTRA_TEXT, corpo);

                        startActivity(Intent.createChooser(share, "Escolha como deseja compartilhar"));
                    } catch(Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Shows the Cast introduction over the route button at most once, because of setSingleTime,
     * and skips it when the activity has no route button view.
     */
    private void showFtu()
    {
        View target = getActivity().findViewById(R.id.media_route_button);
        if (target != null && target instanceof MediaRouteButton) {
            IntroductoryOverlay overlay = new IntroductoryOverlay.Builder(getActivity(), mMediaRouteButton)
                    .setTitleText(R.string.touch_to_cast).setSingleTime().build();
            overlay.show();
        }
    }

    /**
     * Does no background work; everything happens in onPostExecute, which AsyncTask runs on the
     * main thread, so each run only pushes MediaService's current metadata into the views.
     */
    public class UpdateMeta extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            artista.setText(mPlayer.artista_nome);

            // A non-empty album is appended after " - ", e.g. "Song" and "Live" give "Song -
            // Live"; an empty album leaves just the title.
            if (!mPlayer.album_titulo.isEmpty()) {
                musica.setText(mPlayer.musica_titulo + " - " + mPlayer.album_titulo);
            } else {
                musica.setText(mPlayer.musica_titulo);
            }

            // Clears the old cover before Picasso loads the new one, scaled to 300x300 and
            // center-cropped; when there is no URL, the default disc image is shown instead.
            if (mPlayer.imageURL != null && !mPlayer.imageURL.isEmpty()) {
                disk.setImageResource(android.R.color.transparent);
                disk.setImageDrawable(null);
                Picasso.with(FacebookSdk.getApplicationContext()).load(mPlayer.imageURL).resize(300, 300).centerCrop().into(disk);
            } else {
                disk.setImageResource(R.drawable.disco);
            }

            // Only the listener of the latest refresh stays registered.
            if (favoriteListener != null)
                referenceFav.removeEventListener(favoriteListener);

            // The listener is only attached when both artist and title are non-empty and a user is
            // signed in; otherwise the favorite icon is shown empty.
            if(!mPlayer.artista_nome.isEmpty() && !mPlayer.musica_titulo.isEmpty() && FirebaseAuth.getInstance().getCurrentUser() != null) {
                // Built on each refresh, so a user who signed in after onViewCreated is found too.
                referenceFav = database.getReference("favorites").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                favoriteListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(mPlayer.hasTag) {
                            // Strips ".", "#", "$", "[" and "]" from artist and title, characters
                            // that Firebase Realtime Database rejects in keys, so the favorite
                            // button and this lookup share the same cleaned "artist --- title"
                            // key.
                            mPlayer.artistafav = mPlayer.artista_nome.replace(".", "");
                            mPlayer.artistafav = mPlayer.artistafav.replace("#", "");
                            mPlayer.artistafav = mPlayer.artistafav.replace("$", "");
                            mPlayer.artistafav = mPlayer.artistafav.replace("[", "");
                            mPlayer.artistafav = mPlayer.artistafav.replace("]", "");
                            mPlayer.musicafav = mPlayer.musica_titulo.replace(".", "");
                            mPlayer.musicafav = mPlayer.musicafav.replace("#", "");
                            mPlayer.musicafav = mPlayer.musicafav.replace("$", "");
                            mPlayer.musicafav = mPlayer.musicafav.replace("[", "");
                            mPlayer.musicafav = mPlayer.musicafav.replace("]", "");
                            // True only when that key already exists as a child in the user's
                            // favorites snapshot.
                            mPlayer.favorite = dataSnapshot.child(mPlayer.artistafav + " --- " + mPlayer.musicafav).exists();
                            if (mPlayer.favorite) {
                                btnFavorito.setImageResource(R.drawable.icon_favorito_player);
                            } else {
                                btnFavorito.setImageResource(R.drawable.icon_favorito_player_empty);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                };

                referenceFav.addValueEventListener(favoriteListener);
            } else {
                btnFavorito.setImageResource(R.drawable.icon_favorito_player_empty);
            }

        }
    }

    /**
     * Schedules the first refresh after 15 ms and then one every 100 ms; each tick only posts to
     * the handler, because the timer thread must not touch views or start an AsyncTask.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            new UpdateMeta().execute();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 15, 100);
    }

    /**
     * Cancelling the timer stops refreshes while paused; the Cast listeners removed here are added
     * back in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        // Same marker values that onLoadingChanged writes when playback starts.
        mPlayer.musica_temp = "_1x";
        mPlayer.artista_temp = "_1x";
        mPlayer.album_temp = "_1x";

        if ( mCastContext != null ) {
            mCastContext.removeCastStateListener(mCastStateListener);
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * Repeats the timer stop and temp-field reset from onPause for the destroy path.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        mPlayer.musica_temp = "_1x";
        mPlayer.artista_temp = "_1x";
        mPlayer.album_temp = "_1x";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The shared player and database outlive this view, so the listeners added with the view
        // are removed.
        mPlayer.player.removeListener(playerListener);
        // Detaches this view from the shared player; the next onViewCreated binds it again.
        playerView.setPlayer(null);
        if (favoriteListener != null)
            referenceFav.removeEventListener(favoriteListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( mCastContext != null ) {
            mCastContext.addCastStateListener(mCastStateListener);

            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }

        // Picks up a session already running from the shared context, but only when none has been
        // recorded yet.
        if (mCastContext != null && mCastSession == null) {
            mCastSession = CastContext.getSharedInstance(FacebookSdk.getApplicationContext()).getSessionManager()
                    .getCurrentCastSession();
        }

        mPlayer.getMetadata();

        // Resuming always ends with the stream playing: a stopped player is restarted and the icon
        // set to stop.
        if(!mPlayer.player.getPlayWhenReady()) {
            mPlayer.startRestartExoRadio();
            playButton.setBackgroundResource(R.drawable.stop);
        }

        // Cancels any earlier timer, such as the one started in onViewCreated, before starting a
        // new one, so two refresh loops never run together.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        startTimer();
    }

    /**
     * Tracks which Cast session is current; only the start, resume and end events change
     * mCastSession.
     */
    private class MySessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Clears the field only when the ended session is the stored one, so an end event from
            // an older session does not wipe a newer session.
            if (session == mCastSession) {
                mCastSession = null;
            }
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            mCastSession = session;
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            mCastSession = session;
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }
}
