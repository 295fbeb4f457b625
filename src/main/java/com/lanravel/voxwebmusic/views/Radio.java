/*
 * Shows the radio screen: when Android creates the activity, the superclass restores saved state
 * and then the activity_radio layout is inflated. The fields hold player, cast, Firebase, audio
 * and track-text references, but onCreate assigns none of them, so only the field initializers
 * give them values.
 */
package com.lanravel.voxwebmusic.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravel.voxwebmusic.MediaService;
import com.lanravel.voxwebmusic.R;
import com.lanravel.voxwebmusic.model.ParsingHeaderData;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;

import org.json.JSONObject;

public class Radio extends AppCompatActivity {

    /**
     * Public so other classes can refer to these action strings by name.
     */
    public static final String STARTFOREGROUND = "action_start";
    public static final String STOPFOREGROUND = "action_stop";
    private Context mContext;
    private Bitmap albumImage;
    private int idRadio;
    private Timer timer;
    private boolean hasTag;
    private TextView artista;
    private TextView musica;
    private ImageView disk;
    private Button googleButton;
    private ConstraintLayout constraintLayout;
    private String musica_titulo;
    private String artista_nome;
    private String album_titulo;
    /**
     * These start as the non-null value "_1x" rather than null, so equals can be called on them
     * before any track data is stored.
     */
    private String musica_temp = "_1x";
    private String artista_temp = "_1x";
    private String album_temp = "_1x";
    private String LINK;
    private ImageButton playButton;
    private JSONObject jsonObj;
    private ImageButton btnFavorito;
    private ImageButton btnShare;
    private boolean favorite = false;
    private ValueEventListener favoriteListener;
    private FirebaseDatabase database;
    private DatabaseReference referenceFav;
    private String musicafav;
    private String artistafav;
    private String albumfav;
    private String nomeRadio;
    SimpleExoPlayerView playerView;
    private String urlJson;
    /**
     * This is evaluated while the activity object is constructed, before onCreate runs.
     */
    private MediaService mPlayer = MediaService.getInstance();
    private CastContext mCastContext;
    private MediaRouteButton mMediaRouteButton;
    private ParsingHeaderData streaming;
    private AudioManager audioManager;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it. Android
     * constructs activities on the main thread, so work posted here would run on the UI thread.
     */
    final Handler handler = new Handler();

    private boolean shouldPlay = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first. AppCompatActivity sets up its delegate here, and if the super call
        // is skipped Android throws SuperNotCalledException.
        super.onCreate(savedInstanceState);
        // Looking up views, such as the TextView fields, only succeeds after this inflation.
        setContentView(R.layout.activity_radio);
    }


}
