/*
 * Keeps one process-wide ExoPlayer and drives radio streams, podcasts and downloaded podcast files
 * through it, telling BackgroundService what plays by restarting it with STARTFOREGROUND and
 * artist, song and cover extras. Callers set LINK and idRadio or idPodcast before a start method;
 * each network start asks for audio focus and prepares the player only when it is granted, and
 * shouldPlay makes the loading listener begin playback and post the first notification.
 * getMetadata polls the stream once a second through MetadataTask; when artist, title or album
 * changes while the selected radio plays, the notification is refreshed and a Last.fm album lookup
 * finds a cover, which Picasso loads and posts again. Focus changes reach the inner listener,
 * which pauses, ducks or resumes the same player, and all these paths share the public fields.
 */
package com.lanravel.voxwebmusic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanravel.voxwebmusic.model.AppController;
import com.lanravel.voxwebmusic.model.ParsingHeaderData;
import com.lanravel.voxwebmusic.model.SharedPref;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaService {

    //Ações do Intent do serviço em segundo plano
    public static final String STARTFOREGROUND = "action_start";
    public static final String STOPFOREGROUND = "action_stop";

    //Declaração Variáveis Gerais
    public String LINK, LINKAUX, nome, urlJson, imageURL = "", podcastImage;
    public Bitmap album, albumImage = null;
    public String albumfav, artistafav, musicafav;
    /**
     * The Aux ids remember what was last prepared. idRadio == idRadioAux gates notification
     * updates, so metadata of a radio no longer selected is not posted; idPodcastAux decides
     * whether a podcast restart resets its position.
     */
    public int idRadio, idRadioAux = 0, idPodcast = 0, idPodcastAux = 0;
    /**
     * The "_1x" markers hold the last metadata seen, so the first real values count as a change.
     * The metadata starts empty, never null, since a failed first read leaves it as it is.
     */
    public String musica_titulo = "", musica_temp = "_1x", artista_nome = "", artista_temp = "_1x", album_titulo = "", album_temp = "_1x";
    public String musica = "";

    private AudioManager audioManager;
    private AudioFocusService audioFocus = new AudioFocusService();
    private JSONObject jsonObj;
    private ParsingHeaderData streaming;
    private Timer timer;
    public SimpleExoPlayer player;
    private SharedPref sp;
    /**
     * shouldPlay is a one-shot flag: a start method sets it and the first onLoadingChanged
     * callback clears it. hasTag becomes true on the first metadata change.
     */
    public boolean shouldPlay = true, shouldReset = false, favorite = false, hasTag = false, downloaded;
    /**
     * Set on a transient focus loss to whether playback was requested at that moment, so a later
     * full gain resumes only what that loss paused.
     */
    private boolean pausedByFocusLoss = false;

    //Implementação Serviço para Background e Notificação
    public Intent bgservice = new Intent(FacebookSdk.getApplicationContext(), BackgroundService.class);
    /**
     * Bound to the looper of the thread that first calls getInstance; timer ticks post here so
     * MetadataTask is started on that thread rather than on the timer thread.
     */
    final Handler handler = new Handler();

    /**
     * Not assigned in this class; the focus listener reads it to decide whether a full gain
     * re-prepares the live stream.
     */
    public boolean isPlayingRadio = false;

    public String nomeRadio;

    /**
     * volatile together with the double check in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile MediaService instance = null;
    /**
     * Private so getInstance is the only way in; the player must exist before the listener is
     * attached to it.
     */
    private MediaService() {
        startExoPlayer();
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            // The first loading change after a start method starts playback and posts the station
            // name nome, the current title and the current cover; later loading changes do nothing
            // while shouldPlay stays false.
            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (shouldPlay == true) {
                    Log.e("EXOPLAYER", "OnLoadingChanged");
                    player.setPlayWhenReady(true);
                    shouldPlay = false;

                    bgservice.putExtra("artist", nome);
                    bgservice.putExtra("song", musica_titulo);
                    bgservice.putExtra("album", albumImage);
                    bgservice.setAction(STARTFOREGROUND);
                    FacebookSdk.getApplicationContext().startService(bgservice);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_READY:
                        Log.e("EXOPLAYER", "STATE READY");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            // Errors are only logged; the player stays stopped until a start method prepares a
            // source again.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e("EXOPLAYER", "OnPlayerError");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });

    }

    /**
     * The player is created paused, so nothing sounds until onLoadingChanged sees shouldPlay.
     */
    public void startExoPlayer() {
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(FacebookSdk.getApplicationContext()),new DefaultTrackSelector(), new DefaultLoadControl());
        player.setPlayWhenReady(false);
    }

    public void startRestartExoRadio() {

        audioManager = (AudioManager) FacebookSdk.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Nothing is prepared unless audio focus is granted. Every call asks with the same focus
        // listener.
        int result = audioManager.requestAudioFocus(audioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            // Records the radio being prepared so later metadata and cover updates match idRadio.
            idRadioAux = idRadio;
                shouldPlay = true;
                try {
                    // Resetting position and state starts the live stream afresh; a null or
                    // unparsable LINK throws and is swallowed, leaving the player as it was.
                    MediaSource mediaSource = buildMediaSource(Uri.parse(LINK));
                    player.prepare(mediaSource, true, true);
                } catch (Exception e) {
                }

            }
        }

    public void startRestartExoPodcast() {

        audioManager = (AudioManager) FacebookSdk.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(audioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Clears the stream title so the first notification does not show text from an earlier
            // radio.
            musica_titulo = "";

            // A different podcast starts from zero; the same one keeps its place. Example:
            // idPodcastAux 5 and idPodcast 5 give shouldReset false and playback continues where
            // it was, while idPodcast 7 gives true, starts from the beginning and stores 7.
            if (idPodcastAux != idPodcast){
                shouldReset = true;
                idPodcastAux = idPodcast;
            } else {
                shouldReset = false;
                idPodcastAux = idPodcast;
            }

            shouldPlay = true;
            try {
                MediaSource mediaSource = buildMediaSource(Uri.parse(LINK));
                player.prepare(mediaSource, shouldReset, shouldReset);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Plays a downloaded podcast from the path stored under "podcast" plus idPodcast. Unlike the
     * network starts it asks for no audio focus and starts at once; opening the file first proves
     * it is readable.
     */
    public void startLocalFile () {
        sp = new SharedPref(FacebookSdk.getApplicationContext().getApplicationContext());
        LINK = sp.getSession("podcast" + idPodcast);
        DataSpec dataSpec = new DataSpec(Uri.parse(LINK));
        FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
            // The factory always returns the file source that was opened above. It is closed once
            // the media source is built, and the media source opens it again.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource ;
                }
            };
            MediaSource audioSource = new ExtractorMediaSource(fileDataSource.getUri(),
                    factory, new DefaultExtractorsFactory(),
                    null, null);
            fileDataSource.close();
            // Clears the stream title, since a local file carries no polled metadata.
            musica_titulo = "";
            player.prepare(audioSource);
            player.setPlayWhenReady(true);
            idPodcastAux = idPodcast;
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
            Log.e("EXOPLAYER", "Erro ao abrir o arquivo local");
            sp.removeKey("podcast" + idPodcast);
            LINK = LINKAUX;
            startRestartExoPodcast();
        }
    }

    /**
     * Cancels any earlier timer so only one poll runs, then polls after 1 ms and every 1000 ms
     * after that.
     */
    public void getMetadata () {
        if (timer != null){
            timer.cancel();
            timer.purge();
        }

        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the task is started through handler
                // on the handler's thread.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            new MetadataTask().execute();

                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 1, 1000 );
    }

    /**
     * Clears the previous cover first, so a failed lookup leaves none. The GET is queued on
     * AppController's queue and answers arrive later in the listeners below.
     */
    private void GetJsonObject() {
        albumImage = null;
        album = null;
        albumfav = "";
        imageURL = "";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                urlJson, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    albumfav = "";
                    jsonObj = response.getJSONObject("album");
                    // Takes the fourth entry of the album's image array; a missing album, missing
                    // key or shorter array throws JSONException, caught below, leaving the cover
                    // cleared.
                    JSONObject image = (JSONObject) jsonObj.getJSONArray("image").get(3);
                    imageURL = image.getString("#text");
                    if (imageURL.isEmpty() || imageURL == null) {

                        albumImage = null;
                        album = null;
                        albumfav = "";
                        imageURL = "";
                    } else {
                        // The cover address is kept in albumfav as well as being loaded.
                        albumfav = imageURL;

                        // loading album cover using Picasso library
                        Picasso.with(FacebookSdk.getApplicationContext()).load(imageURL).placeholder(R.mipmap.disco).
                                resize(300, 300).centerCrop().into(new Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                albumImage = bitmap;
                                // Posts the cover only if playback is still requested and the
                                // radio has not changed since the lookup started; the song text is
                                // whatever the latest poll set.
                                if (player.getPlayWhenReady() == true && idRadio == idRadioAux) {
                                    bgservice.putExtra("artist", artista_nome);
                                    bgservice.putExtra("song", musica_titulo);
                                    bgservice.putExtra("album", albumImage);
                                    bgservice.setAction(STARTFOREGROUND);
                                    FacebookSdk.getApplicationContext().startService(bgservice);
                                }

                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup is only logged; the notification keeps the text posted without a
                // cover.
                VolleyLog.d("tag", "Error: " + error.getMessage());
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Progressive HTTP source with default extractors and user agent "ua", used for both radio and
     * podcasts; the null handler and listener mean no load events are reported.
     */
    public MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource(uri,
                new DefaultHttpDataSourceFactory("ua"),
                new DefaultExtractorsFactory(), null, null);
    }

    public static MediaService getInstance() {
        if (instance == null) {
            synchronized (MediaService.class) {
                if (instance == null) {
                    instance = new MediaService();
                }
            }
        }
        return instance;
    }

    /**
     * Polls track details off the main thread and compares them on the handler thread.
     */
    public class MetadataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Reads LINK as it is at this moment. Any failure, such as a bad URL, a network
                // error or no track data, leaves the previous values, so onPostExecute then sees
                // no change.
                URL streamUrl = new URL(LINK);
                streaming = new ParsingHeaderData();
                ParsingHeaderData.TrackData trackData = streaming.getTrackDetails(streamUrl);
                artista_nome = trackData.artist;
                musica_titulo = trackData.title;
                album_titulo = trackData.album;
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A new track is detected when artist, title or album differs from the previous
            // values. The "_1x" defaults let the first real values count as a change.
            if (artista_temp.equals(artista_nome) == false || musica_temp.equals(musica_titulo) == false
                    || album_temp.equals(album_titulo) == false) {
                hasTag = true;
                artista_temp = artista_nome;
                musica_temp = musica_titulo;
                album_temp = album_titulo;

                // For the selected, playing radio the text is posted at once with no cover, then
                // the cover lookup follows. Otherwise polling stops until getMetadata is called
                // again.
                if (player.getPlayWhenReady() == true && idRadio == idRadioAux) {
                    bgservice.putExtra("artist", artista_nome);
                    bgservice.putExtra("song", musica_titulo);
                    albumImage = null;
                    bgservice.putExtra("album", albumImage);
                    bgservice.setAction(STARTFOREGROUND);
                    FacebookSdk.getApplicationContext().startService(bgservice);


                    // Encoding keeps names with spaces, slashes or ampersands from breaking the
                    // query, for example "AC/DC" becomes "AC%2FDC".
                    String artist = Uri.encode(artista_nome);
                    String album = Uri.encode(album_titulo);

                    urlJson = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist=" +
                            artist + "&album=" + album + "&format=json";

                    GetJsonObject();
                } else {
                    // The temp values are already updated, so a change seen while paused is
                    // consumed without a notification.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                }
            }
        }
    }


        /**
         * Handles audio focus changes. A gain after a transient loss plays again at full volume what
         * that loss paused: a radio from the live stream, a podcast where it stopped. The transient
         * gains re-prepare LINK only when playback is not requested. On loss it pauses, and a loss
         * that may duck lowers the volume.
         */
        private class AudioFocusService extends Service implements AudioManager.OnAudioFocusChangeListener {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Each case works on the same player and LINK the start methods use.
                Log.e("AUDIO MANAGER", "AUDIO FOCUS CHANGE " + focusChange);

                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        idRadioAux = idRadio;
                        // A full gain first restores the volume from any duck.
                        player.setVolume(1f);
                        try {
                            // Resumes only when paused and that pause came from a transient loss;
                            // a radio is re-prepared from the live stream, while a podcast keeps
                            // its buffered position.
                            if (player.getPlayWhenReady()==false && pausedByFocusLoss) {
                                if (isPlayingRadio) {
                                    MediaSource mediaSource = buildMediaSource(Uri.parse(LINK));
                                    player.prepare(mediaSource, true, true);
                                }
                                player.setPlayWhenReady(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared on every full gain, so one transient loss resumes at most once.
                        pausedByFocusLoss = false;
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        // Resetting position means a paused podcast starts from its beginning;
                        // playback begins only if shouldPlay is still set when loading starts.
                        idRadioAux = idRadio;
                        try {
                            if (player.getPlayWhenReady()==false) {
                                MediaSource mediaSource = buildMediaSource(Uri.parse(LINK));
                                player.prepare(mediaSource, true, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        idRadioAux = idRadio;
                        try {
                            if (player.getPlayWhenReady()==false) {
                                MediaSource mediaSource = buildMediaSource(Uri.parse(LINK));
                                player.prepare(mediaSource, true, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // A permanent loss leaves pausedByFocusLoss untouched, so a later full
                        // gain resumes only if an earlier transient loss had set it.
                        player.setPlayWhenReady(false);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Records before pausing; if playback was already paused this stores false
                        // and a full gain will not resume it.
                        pausedByFocusLoss = player.getPlayWhenReady();
                        player.setPlayWhenReady(false);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Ducks to 30 percent; only AUDIOFOCUS_GAIN sets it back to full.
                        player.setVolume(0.3f);
                        break;
                }
            }

            @Nullable
            @Override
            public IBinder onBind(Intent intent) {
                // Nothing binds to it; it serves only as the focus listener.
                return null;
            }
        }
    }
