/*
 * Robolectric tests for the radio list, the radio player, the foreground BackgroundService and the
 * stream-title parser. Setup writes three stations, one unavailable, all on loopback URLs, and
 * starts MainRadiosActivity. Tests that need live titles open a station against an IcyServer and
 * change its title or metadata flag while the player keeps reading it. The shared MediaService
 * player is inspected directly for its source, its play state and parsed fields such as
 * musica_temp, artistafav and hasTag. Started-service intents are drained to check the
 * STARTFOREGROUND and STOPFOREGROUND actions sent to BackgroundService.
 */
package com.lanravel.voxwebmusic;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanravel.voxwebmusic.fragments.PodcastFragment;
import com.lanravel.voxwebmusic.fragments.RadiosFragment;
import com.lanravel.voxwebmusic.fragments.RadiosPlayerFragment;
import com.lanravel.voxwebmusic.model.ParsingHeaderData;
import com.lanravel.voxwebmusic.views.LoginActivity;
import com.lanravel.voxwebmusic.views.PerfilActivity;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadiosTest extends VoxTest {

    private MediaService mPlayer;
    private MainRadiosActivity activity;

    @Before
    public void radios() {
        mPlayer = MediaService.getInstance();
        put("radios", map(
                "1", map("radioId", 1, "nome", "Rock", "url", "http://127.0.0.1:9/rock", "cardImage", "", "disponivel", "true"),
                "2", map("radioId", 2, "nome", "Antiga", "url", "http://127.0.0.1:9/antiga", "cardImage", "", "disponivel", "false"),
                "3", map("radioId", 3, "nome", "Jazz", "url", "http://127.0.0.1:9/jazz", "cardImage", "", "disponivel", "true")));
        activity = start(MainRadiosActivity.class);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Taps a row and returns the view of the fragment that replaced the list.
     */
    private View openStation(int position) {
        row(list(), position).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.conteudo_fragment).getView();
    }

    /**
     * Rewrites station 1, shown in row 0, with the given URL and a random radioId from 10 to 1009,
     * so the id never equals the setup ids 1 to 3.
     */
    private View openStation(String url) throws Exception {
        put("radios/1/url", url);
        put("radios/1/radioId", 10 + (int) (Math.random() * 1000));
        return openStation(0);
    }

    /** The last service started so far; MediaService's polling may have started others before it. */
    private static Intent lastService() {
        Intent last = null;
        // Pulls started-service intents until the queue returns null. Each call consumes them, so
        // a later lastService() only sees services started after this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOnlyAvailableStations() {
        // Station 2 is unavailable, so only Rock and Jazz are listed, at positions 0 and 1.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Rock", ((TextView) row(list(), 0).findViewById(R.id.txtNome)).getText());
        assertEquals("Jazz", ((TextView) row(list(), 1).findViewById(R.id.txtNome)).getText());
    }

    @Test
    public void tapPlaysStationAndPlayButtonStopsAndStartsIt() {
        View screen = openStation(1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.conteudo_fragment) instanceof RadiosPlayerFragment);
        assertTrue(mPlayer.player.getPlayWhenReady());
        assertEquals("http://127.0.0.1:9/jazz", ((ExtractorMediaSource) mPlayer.player.getMediaSource()).getUri().toString());
        // Starting playback also starts BackgroundService with the STARTFOREGROUND action.
        Intent service = lastService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(MediaService.STARTFOREGROUND, service.getAction());

        // The play button toggles: the first press pauses and sends STOPFOREGROUND, the second
        // resumes.
        screen.findViewById(R.id.player).performClick();
        idle();
        assertFalse(mPlayer.player.getPlayWhenReady());
        assertEquals(MediaService.STOPFOREGROUND, lastService().getAction());

        screen.findViewById(R.id.player).performClick();
        idle();
        assertTrue(mPlayer.player.getPlayWhenReady());
    }

    @Test
    public void backgroundServiceShowsTrackInForegroundAndStops() {
        Intent start = new Intent(MediaService.STARTFOREGROUND).putExtra("artist", "Artista").putExtra("song", "Música");
        // The service is driven directly with a start intent whose artist and song extras become
        // the notification's title and text.
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertEquals("Artista", shadowOf(service.getLastForegroundNotification()).getContentTitle());
        assertEquals("Música", shadowOf(service.getLastForegroundNotification()).getContentText());

        // A later STOPFOREGROUND command ends the foreground state and the service stops itself.
        controller.withIntent(new Intent(MediaService.STOPFOREGROUND)).startCommand(0, 2);
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void playerShowsNowPlayingAndTheNextTrack() throws Exception {
        // The title "Artista - Canção - Álbum" is split at the first " - ". The artist is
        // "Artista" and the rest, "Canção - Álbum", shows as the song.
        try (IcyServer server = new IcyServer("Artista - Canção - Álbum")) {
            View screen = openStation(server.url());
            waitFor(() -> text(screen, R.id.artista).equals("Artista") && text(screen, R.id.musica).equals("Canção - Álbum"));

            // Changing the server title makes the player take up the new track, and the new song
            // name goes out in the service intent.
            server.title = "Outra Artista - Outra Canção";
            waitFor(() -> text(screen, R.id.musica).equals("Outra Canção"));
            assertEquals("Outra Artista", text(screen, R.id.artista));
            assertEquals("Outra Canção", lastService().getStringExtra("song"));

            server.title = "Outra Artista - Terceira";
            // The third title is checked through musica_temp and the service intent rather than
            // the screen.
            waitFor(() -> mPlayer.musica_temp.equals("Terceira"));
            assertEquals("Terceira", lastService().getStringExtra("song"));
        }
    }

    @Test
    public void favouriteIsWrittenAndRemovedWhenSignedIn() throws Exception {
        // Creating the account also signs in, since the next line reads its uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@vox.example", "segredo1");
        // The favourite key drops the dots and the hash mark: "Mr. X - Song #1" becomes "Mr X ---
        // Song 1", while the stored fields keep the original text.
        String favorite = "favorites/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/Mr X --- Song 1";
        try (IcyServer server = new IcyServer("Mr. X - Song #1 - Disco")) {
            View screen = openStation(server.url());
            waitFor(() -> "Mr X".equals(mPlayer.artistafav));
            // Database registrations are counted, then rechecked after ten 50 ms idle ticks.
            // Repeated title reads must not keep adding listeners.
            int registrations = listeners(FirebaseDatabase.getInstance(), "registrations");
            for (int tick = 0; tick < 10; tick++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(registrations, listeners(FirebaseDatabase.getInstance(), "registrations"));

            screen.findViewById(R.id.btnFavorito).performClick();
            assertEquals("Song #1", read(favorite).child("musica").getValue(String.class));
            assertEquals("Mr. X", read(favorite).child("artista").getValue(String.class));
            assertTrue(read(favorite).child("album").exists());
            // itunes is stored as an empty string here, while album exists.
            assertEquals("", read(favorite).child("itunes").getValue(String.class));

            // A second press removes the whole favourite entry.
            screen.findViewById(R.id.btnFavorito).performClick();
            assertFalse(read(favorite).exists());
        }
    }

    @Test
    public void favouriteAsksToSignInWhenSignedOutAndWorksOnceSignedIn() throws Exception {
        try (IcyServer server = new IcyServer("Artista Nova - Canção")) {
            View screen = openStation(server.url());
            // Waits until hasTag is set, then presses while signed out, which only shows the
            // sign-in toast.
            waitFor(() -> mPlayer.hasTag);
            screen.findViewById(R.id.btnFavorito).performClick();
            assertEquals("Você deve estar logado para adicionar uma música nos favoritos.", toast());

            // Signing in while the station plays is enough: once artistafav is filled, the same
            // button writes the favourite.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@vox.example", "segredo1");
            waitFor(() -> "Artista Nova".equals(mPlayer.artistafav));
            screen.findViewById(R.id.btnFavorito).performClick();
            assertTrue(read("favorites/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/Artista Nova --- Canção").exists());
        }
    }

    @Test
    public void aFreshPlayerShowsNothingForAStreamItCannotRead() throws Exception {
        // The static instance field is cleared by reflection, so getInstance() builds a new
        // MediaService with nothing left from earlier tests.
        Field instance = MediaService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        mPlayer = MediaService.getInstance();
        // For an rtmp stream whose title cannot be read, the artist stays empty once hasTag is
        // set.
        View screen = openStation("rtmp://127.0.0.1:9/ao-vivo");
        waitFor(() -> mPlayer.hasTag);
        assertEquals("", text(screen, R.id.artista));
    }

    @Test
    public void shareAndSearchSendTheSong() throws Exception {
        try (IcyServer server = new IcyServer("Artista - Canção")) {
            View screen = openStation(server.url());
            waitFor(() -> text(screen, R.id.artista).equals("Artista"));
            // Clears the started-activity queue before share is pressed.
            nextActivity();

            screen.findViewById(R.id.btnShare).performClick();
            Intent chooser = nextActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // Share goes through a chooser that wraps an ACTION_SEND whose text contains "Estou
            // ouvindo Artista - Canção".
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Estou ouvindo Artista - Canção"));

            // The search button sends artist and title as separate extras of a play-from-search
            // intent.
            screen.findViewById(R.id.googleButton).performClick();
            Intent search = nextActivity();
            assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, search.getAction());
            assertEquals("Artista", search.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST));
            assertEquals("Canção", search.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE));
        }
    }

    @Test
    public void miniControlsShowOnlyWhilePlaying() throws Exception {
        // The mini controls live in their own fragment and start hidden.
        View controls = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls).getView();
        assertEquals(View.GONE, controls.getVisibility());

        int listeners = listeners(mPlayer.player, "listeners");
        // After a station plays and the user goes back, the controls show, and the player fragment
        // has removed the player listeners it added.
        openStation(0);
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(listeners, listeners(mPlayer.player, "listeners"));

        // Once playback is paused, switching to podcasts hides the controls again.
        mPlayer.player.setPlayWhenReady(false);
        shadowOf(activity).clickMenuItem(R.id.menu_podcasts);
        idle();
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void menuLeadsToPodcastsRadiosAndProfileOrLogin() {
        shadowOf(activity).clickMenuItem(R.id.menu_podcasts);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.conteudo_fragment) instanceof PodcastFragment);
        shadowOf(activity).clickMenuItem(R.id.menu_radios);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.conteudo_fragment) instanceof RadiosFragment);

        // With nobody signed in, the profile item opens LoginActivity. After an account is created
        // it opens PerfilActivity.
        shadowOf(activity).clickMenuItem(R.id.menu_perfil);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@vox.example", "segredo1");
        shadowOf(activity).clickMenuItem(R.id.menu_perfil);
        assertEquals(PerfilActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void trackDetailsFollowTheStreamTitle() throws Exception {
        try (IcyServer server = new IcyServer("Artista - Canção - Álbum")) {
            // getTrackDetails reads the title from the given URL; three parts give artist, title
            // and album.
            ParsingHeaderData.TrackData withAlbum = new ParsingHeaderData().getTrackDetails(new URL(server.url()));
            assertEquals("Artista", withAlbum.artist);
            assertEquals("Canção", withAlbum.title);
            assertEquals("Álbum", withAlbum.album);

            // Two parts leave album as an empty string.
            server.title = "Artista - Canção";
            ParsingHeaderData.TrackData withoutAlbum = new ParsingHeaderData().getTrackDetails(new URL(server.url()));
            assertEquals("Canção", withoutAlbum.title);
            assertEquals("", withoutAlbum.album);

            // With metadata off the server sends no title, and all three fields come back as empty
            // strings rather than null.
            server.metadata = false;
            ParsingHeaderData.TrackData none = new ParsingHeaderData().getTrackDetails(new URL(server.url()));
            assertEquals("", none.artist);
            assertEquals("", none.title);
            assertEquals("", none.album);
        }
    }
}
