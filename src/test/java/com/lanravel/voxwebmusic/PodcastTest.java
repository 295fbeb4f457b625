/*
 * Robolectric tests for the podcast list and the podcast player in MainRadiosActivity, run against
 * a local HTTP server. Setup writes three podcasts, one marked unavailable, opens the podcasts
 * menu and keeps the shared MediaService. Tests read the player's media source, position and play
 * state directly. Requests whose path starts with /lento block on the release latch, which holds
 * episode 1's download in progress until a test opens the gate. stopServer counts the latch down
 * before stopping, so no handler thread is left waiting.
 */
package com.lanravel.voxwebmusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravel.voxwebmusic.fragments.PodcastPlayerFragment;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PodcastTest extends VoxTest {

    /**
     * The episode body. These bytes are sent for every non-.png path, and the download test
     * compares the saved file against them.
     */
    private static final byte[] EPISODE = "ID3 episódio de teste".getBytes(StandardCharsets.UTF_8);

    /**
     * One-shot gate for /lento requests. Counting it down releases every waiting handler, and
     * later requests pass straight through.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private MediaService mPlayer;
    private MainRadiosActivity activity;

    @Before
    public void podcasts() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // .png paths get the cover read from the project's resources, relative to the working
            // directory. Every other path gets EPISODE.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png")
                    ? Files.readAllBytes(Paths.get("src/main/res/drawable/disco.png")) : EPISODE;
            if (exchange.getRequestURI().getPath().startsWith("/lento")) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and still sends the response.
                    Thread.currentThread().interrupt();
                }
            }
            // The length is declared up front, so the client reads exactly body.length bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool serves other requests, such as covers, while a /lento request is blocked
        // on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Episode 2 has disponivel "false", so only episodes 1 and 3 should be listed. Their
        // different dates let the tests check the ordering.
        put("podcasts", map(
                "1", map("podcastId", 1, "nome", "Primeiro", "data", "01/12/2026", "url", base + "/lento1.mp3", "podcastImage", base + "/capa.png", "disponivel", "true"),
                "2", map("podcastId", 2, "nome", "Rascunho", "data", "05/12/2026", "url", base + "/2.mp3", "podcastImage", base + "/capa.png", "disponivel", "false"),
                "3", map("podcastId", 3, "nome", "Terceiro", "data", "15/12/2026", "url", base + "/3.mp3", "podcastImage", base + "/capa.png", "disponivel", "true")));
        // The shared player, whose source, position and play state the tests inspect.
        mPlayer = MediaService.getInstance();
        activity = start(MainRadiosActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_podcasts);
        idle();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    /**
     * The view of whichever fragment currently fills conteudo_fragment: the list, or the player
     * after a tap.
     */
    private View screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.conteudo_fragment).getView();
    }

    private View row(int position) {
        return row((RecyclerView) screen().findViewById(R.id.recyclerView), position);
    }

    private String nameOf(View view) {
        return ((TextView) view.findViewById(R.id.txtNome)).getText().toString();
    }

    /**
     * Tapping a row replaces the list with the player, and the returned view is the player's
     * screen.
     */
    private View openEpisode(int position) {
        row(position).performClick();
        idle();
        return screen();
    }

    /** Presses the player's fast-forward (>>) button. */
    private void forward(View player) {
        ArrayList<View> forward = new ArrayList<>();
        // The button is found by its ">>" text inside the player view; get(0) fails the test if it
        // is absent.
        player.findViewById(R.id.video_view).findViewsWithText(forward, ">>", View.FIND_VIEWS_WITH_TEXT);
        forward.get(0).performClick();
    }

    private String playing() {
        // Casts the current source to ExtractorMediaSource, so this only works while such a source
        // is loaded.
        return ((ExtractorMediaSource) mPlayer.player.getMediaSource()).getUri().toString();
    }

    private SharedPreferences preferences() {
        // Downloaded-episode paths live in the default shared preferences under "podcast" plus the
        // episode id, as the tests below write and read them.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listShowsAvailableEpisodesLastOnTop() {
        // Two of the three items are available. Position 1, "Terceiro" dated 15/12, must be drawn
        // above position 0, "Primeiro" dated 01/12.
        assertEquals(2, ((RecyclerView) screen().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Terceiro", nameOf(row(1)));
        assertEquals("15/12/2026", ((TextView) row(1).findViewById(R.id.txtData)).getText());
        assertEquals("Primeiro", nameOf(row(0)));
        assertTrue(row(1).getTop() < row(0).getTop());
    }

    @Test
    public void downloadSavesTheEpisodeAndRefusesASecondMeanwhile() throws Exception {
        // Row 0 is episode 1, whose URL is /lento1.mp3. Its download blocks on the latch, so the
        // progress dialog stays open.
        row(0).findViewById(R.id.imageButtonDownload).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // While that download is pending, a second one is refused with a toast.
        row(1).findViewById(R.id.imageButtonDownload).performClick();
        assertEquals("Um download já está sendo realizado. Aguarde...", toast());

        // Opening the gate lets the first download finish.
        release.countDown();
        waitFor(() -> toast().equals("O Podcast foi baixado com sucesso"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(100, activity.getpDialog().getProgress());
        // The saved path is recorded under podcast1 and lies under VoxWebMusic/Podcasts on
        // external storage.
        String path = preferences().getString("podcast1", "");
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/VoxWebMusic/Podcasts/"));
        assertEquals(new String(EPISODE, StandardCharsets.UTF_8), new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        idle();
        // After the list refreshes, the downloaded episode hides its download button while the
        // other episode keeps it.
        assertEquals(View.GONE, row(0).findViewById(R.id.imageButtonDownload).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageButtonDownload).getVisibility());
    }

    @Test
    public void failedDownloadSavesNothingAndOffersItAgain() throws Exception {
        // Points episode 3 at an address this test serves nothing on, so the download fails.
        put("podcasts/3/url", "http://127.0.0.1:9/3.mp3");
        row(1).findViewById(R.id.imageButtonDownload).performClick();
        waitFor(() -> toast().equals("Houve um erro ao baixar o podcast. Por gentileza, tente novamente."));
        // A failed download leaves no preference entry, and the episode keeps its download button.
        assertFalse(preferences().contains("podcast3"));
        idle();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageButtonDownload).getVisibility());
    }

    @Test
    public void tapStreamsTheEpisodeWithItsNameAndCover() throws Exception {
        // Listener count on the player before opening. The player fragment must remove whatever it
        // adds once the user goes back.
        int listeners = listeners(mPlayer.player, "listeners");
        View player = openEpisode(1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.conteudo_fragment) instanceof PodcastPlayerFragment);
        assertEquals("Terceiro", ((TextView) player.findViewById(R.id.textNome)).getText());
        // With no downloaded file, the episode streams from its URL and starts playing.
        assertEquals(base + "/3.mp3", playing());
        assertTrue(mPlayer.player.getPlayWhenReady());
        // The cover loads asynchronously from base/capa.png, so the test waits until a
        // BitmapDrawable is set.
        waitFor(() -> ((ImageView) player.findViewById(R.id.imagePodcast)).getDrawable() instanceof BitmapDrawable);
        activity.onBackPressed();
        idle();
        assertEquals(listeners, listeners(mPlayer.player, "listeners"));
    }

    @Test
    public void downloadedEpisodePlaysItsFileOrStreamsWhenTheFileIsGone() throws Exception {
        File file = File.createTempFile("episodio", ".mp3");
        // commit() writes synchronously, so the entry exists before the player opens.
        preferences().edit().putString("podcast3", file.getAbsolutePath()).commit();
        openEpisode(1);
        // With a stored path, the player uses the local file instead of the URL.
        assertEquals(file.getAbsolutePath(), ((ExtractorMediaSource) mPlayer.player.getMediaSource()).getUri().getPath());

        activity.onBackPressed();
        idle();
        mPlayer.player.setPlayWhenReady(false);
        assertTrue(file.delete());
        // With the file deleted, reopening streams from the URL and drops the stale podcast3
        // entry.
        openEpisode(1);
        assertEquals(base + "/3.mp3", playing());
        assertFalse(preferences().contains("podcast3"));
    }

    @Test
    public void downloadedEpisodeCountsAsTheOneThatPlays() throws Exception {
        // Episode 1 gets a local file. Episode 3 is opened first, so episode 1 is then loaded as a
        // change of episode.
        preferences().edit().putString("podcast1", File.createTempFile("episodio", ".mp3").getAbsolutePath()).commit();
        openEpisode(1);
        activity.onBackPressed();
        idle();
        // One press of >> on episode 1 moves playback to 10000 ms.
        forward(openEpisode(0));
        MediaSource file = mPlayer.player.getMediaSource();

        activity.onBackPressed();
        idle();
        openEpisode(0);
        // Reopening episode 1 keeps the same source object and position. The downloaded file
        // therefore counts as the episode already playing and is not reloaded.
        assertSame(file, mPlayer.player.getMediaSource());
        assertEquals(10000, mPlayer.player.getCurrentPosition());

        activity.onBackPressed();
        idle();
        // A different episode still replaces the source with its own stream.
        openEpisode(1);
        assertEquals(base + "/3.mp3", playing());
    }

    @Test
    public void sameEpisodeResumesAnotherOrAfterTheRadioRestarts() {
        forward(openEpisode(0));
        assertEquals(10000, mPlayer.player.getCurrentPosition());
        MediaSource first = mPlayer.player.getMediaSource();

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the last audio focus request and drives it by hand.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss pauses playback, and regaining focus resumes it at the same position.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(mPlayer.player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(mPlayer.player.getPlayWhenReady());
        assertEquals(10000, mPlayer.player.getCurrentPosition());
        // When the user has paused, regaining focus after a ducking or a transient loss must not
        // restart playback.
        mPlayer.player.setPlayWhenReady(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(mPlayer.player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(mPlayer.player.getPlayWhenReady());
        mPlayer.player.setPlayWhenReady(true);

        // Reopening the same episode while it plays keeps its source and its play state.
        activity.onBackPressed();
        idle();
        openEpisode(0);
        assertSame(first, mPlayer.player.getMediaSource());
        assertTrue(mPlayer.player.getPlayWhenReady());

        activity.onBackPressed();
        idle();
        // Reopening it while paused still keeps position 10000.
        mPlayer.player.setPlayWhenReady(false);
        openEpisode(0);
        assertEquals(10000, mPlayer.player.getCurrentPosition());

        activity.onBackPressed();
        idle();
        // A different episode starts at 0 on its own stream.
        openEpisode(1);
        assertEquals(base + "/3.mp3", playing());
        assertEquals(0, mPlayer.player.getCurrentPosition());

        // A radio station is added and played, then the podcast list is reopened. Episode 3 must
        // then get a new source rather than keep the radio's, even though it was the episode
        // opened just before.
        put("radios", map("1", map("radioId", 1, "nome", "Rock", "url", "http://127.0.0.1:9/rock", "cardImage", "", "disponivel", "true")));
        shadowOf(activity).clickMenuItem(R.id.menu_radios);
        idle();
        openEpisode(0);
        assertEquals("http://127.0.0.1:9/rock", playing());
        activity.onBackPressed();
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_podcasts);
        idle();
        MediaSource radio = mPlayer.player.getMediaSource();
        openEpisode(1);
        assertNotSame(radio, mPlayer.player.getMediaSource());
        assertEquals(base + "/3.mp3", playing());
    }
}
