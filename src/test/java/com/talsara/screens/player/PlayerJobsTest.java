/*
 * Plays movies and episodes end to end and checks what playback leaves behind: bookmarks and open
 * streams on the server, language choices kept in SettingsManager, the episodes panel and
 * next-episode offer, the too-many-screens popup, analytics logs and the result handed back to the
 * series screen. The static helpers home, playMovie, playEpisode, playing and reachPosition are
 * shared with PlayerRulesTest.
 */
package com.talsara.screens.player;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.R;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.home.Browse;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(AppTestRunner.class)
public class PlayerJobsTest {
    /**
     * The guid of Glass Harbour, used to start a playback without the UI.
     */
    static final String GLASS_HARBOUR = "7c3e9a52-1b4d-4f08-a6e1-000000001004";

    static AppHost home() {
        return Browse.home(Browse.NORA);
    }

    /**
     * Returns the player only once ExoPlayer exists and is actually playing, so callers may read
     * its position right away.
     */
    static PlayerActivity playing(AppHost host) {
        PlayerActivity player = host.waitFor(PlayerActivity.class).current(PlayerActivity.class);
        host.waitFor("playing", () -> player.mSimpleExoPlayer != null && player.mSimpleExoPlayer.isPlaying(), 20000);
        return player;
    }

    static PlayerActivity playMovie(AppHost host) {
        // "▶" is the play button on the movie detail screen.
        host.waitForText("Glass Harbour").click("Glass Harbour").waitFor(MovieDetailActivity.class).click("▶");
        return playing(host);
    }

    static PlayerActivity playEpisode(AppHost host) {
        host.waitForText("Harbour Lights").click("Harbour Lights").waitFor(SerieDetailActivity.class).waitForText("START WATCHING").click("START WATCHING");
        return playing(host);
    }

    static void reachPosition(AppHost host, PlayerActivity player, long ms) {
        // Polls the real playback position, so the timeout must be longer than the media time to
        // reach, with up to 30 seconds allowed.
        host.waitFor("position " + ms, () -> player.mSimpleExoPlayer.getCurrentPosition() >= ms, 30000);
    }

    static String account() {
        // With (?s) the pattern spans the whole summary and keeps only Nora's account line from
        // "account=nora" to its end; if no such line exists, replaceAll returns the summary
        // unchanged.
        return AppHost.control("").replaceAll("(?s).*(account=nora[^\n]*).*", "$1");
    }

    @Test
    public void movieFromItsDetailScreenPlays() {
        AppHost host = home();
        PlayerActivity player = playMovie(host);
        reachPosition(host, player, 5000);
        // The centre key brings up the controls, which show the title.
        host.press(KEYCODE_DPAD_CENTER);
        assertTrue(host.describe(), host.shows("Glass Harbour"));
    }

    @Test
    public void heartbeatsLeaveTheBookmarkOnTheItem() {
        AppHost host = home();
        PlayerActivity player = playMovie(host);
        reachPosition(host, player, 35000);
        // At 35 seconds at least one heartbeat has run, saving one bookmark while the stream is
        // still counted as open.
        assertTrue(account(), account().contains("bookmarks=1 streams=1"));
        // the last heartbeat ends the stream
        host.press(KEYCODE_BACK).waitFor("stream ended", () -> account().contains("bookmarks=1 streams=0"), 10000);
        // The bookmark left by playback puts the movie in Continue Watching on the way back to
        // home.
        host.waitFor(MovieDetailActivity.class).press(KEYCODE_BACK).waitFor(MainActivity.class).waitForText("CONTINUE WATCHING");
    }

    @Test
    public void continueWatchingOffersToResume() {
        AppHost host = home();
        reachPosition(host, playMovie(host), 20000);
        host.press(KEYCODE_BACK).waitFor(MovieDetailActivity.class).press(KEYCODE_BACK).waitFor(MainActivity.class)
                .waitForText("CONTINUE WATCHING").click("Glass Harbour").waitForText("Start over").click("Resume");
        PlayerActivity player = playing(host);
        // Resuming starts at or after the 20 second bookmark.
        assertTrue(player.mSimpleExoPlayer.getCurrentPosition() >= 20000);
    }

    @Test
    public void languageChoiceIsKeptForTheNextPlayback() {
        AppHost host = home();
        PlayerActivity player = playMovie(host);
        host.press(KEYCODE_DPAD_CENTER).click("Audio / Subtitles");
        // Opening the audio and subtitle dialog pauses playback.
        assertFalse(player.mSimpleExoPlayer.getPlayWhenReady());
        // no decoder on this host handles the audio, so its entry takes no focus; a click still chooses it
        assertFalse(host.dialog().findViewById(R.id.audio_0).isFocusable());
        host.dialog().findViewById(R.id.audio_0).performClick();
        // Reopens the dialog and moves two entries down to pick the Swedish subtitles.
        host.click("Audio / Subtitles").press(KEYCODE_DPAD_DOWN).press(KEYCODE_DPAD_DOWN).press(KEYCODE_DPAD_CENTER);
        assertEquals("[sv]", player.trackSelector.getParameters().preferredTextLanguages.toString());
        assertTrue(player.mSimpleExoPlayer.getPlayWhenReady());
        // The audio choice is stored as "org" and the subtitle choice as "language.swedish", and
        // closing the dialog resumed playback.
        assertEquals("org", SettingsManager.getAudioUserPreference(player, false));
        assertEquals("language.swedish", SettingsManager.getDefaultSubtitles(player, false));
        host.press(KEYCODE_BACK).waitFor(MovieDetailActivity.class).click("▶");
        // The next playback starts with Swedish subtitles without asking again.
        assertEquals("sv", playing(host).currentSubtitle.getLang());
    }

    @Test
    public void episodesOfTheSeriesAndTheNextEpisode() {
        AppHost host = home();
        PlayerActivity player = playEpisode(host);
        host.press(KEYCODE_DPAD_CENTER).waitForText("Episodes").click("Episodes").waitForText("04  Breakwater");
        // Moves from the episode list to the season selector, opens season 2, and picks its first
        // episode.
        host.press(KEYCODE_DPAD_UP).press(KEYCODE_DPAD_RIGHT).press(KEYCODE_DPAD_CENTER).waitForText("01  Dark Beacon")
                .press(KEYCODE_DPAD_DOWN).press(KEYCODE_DPAD_CENTER);
        host.waitForText("Harbour Lights S2 / E1 Dark Beacon");
        // 2 990 000 ms is 49 min 50 s, where the offer for the following episode, S2 / E2,
        // appears.
        player.mSimpleExoPlayer.seekTo(2990000);
        host.waitForText("Harbour Lights S2 / E2 Salt Lines").click("Next episode");
        // After clicking, the offer disappears and the S2 / E2 title stays, so the next episode is
        // now playing.
        host.waitFor("next episode", () -> !host.shows("Next episode") && host.shows("Harbour Lights S2 / E2 Salt Lines"), 20000);
    }

    @Test
    public void concurrentStreamsShowThePopup() {
        // Each round stores the sign-in and asks for playback of Glass Harbour from the device
        // side, leaving two streams open before the app asks for its own.
        for (int i = 0; i < 2; i++) {
            AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
            AppHost.deviceCall("GET", "playback?guid=" + GLASS_HARBOUR);
        }
        AppHost host = home();
        host.waitForText("Glass Harbour").click("Glass Harbour").waitFor(MovieDetailActivity.class).click("▶")
                .waitForText("You're watching on too many screens at the same time. Stop playback on another device and try again.")
                .click("OK").waitFor(MovieDetailActivity.class);
    }

    @Test
    public void analyticsFollowThePlayback() {
        AppHost host = home();
        playMovie(host);
        // PLAYING is logged through PlayerStateManager once playback reports it.
        host.waitFor("PLAYING reported", () -> logs("PlayerStateManager").contains("state PLAYING"), 10000);
        host.press(KEYCODE_BACK).waitFor(MovieDetailActivity.class);
        // Leaving the player must run the CVExoPlayerInterface cleanup.
        assertTrue(logs("CVExoPlayerInterface").contains("CVExoPlayerInterface.Cleanup()"));
    }

    static List<String> logs(String tag) {
        // Keeps only the message text of each log entry for the tag, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    @Test
    public void backGivesTheSeriesScreenItsResult() {
        AppHost host = home();
        PlayerActivity player = playEpisode(host);
        // Seeks 600 000 ms (10 min) into the first episode so there is progress to report back.
        player.mSimpleExoPlayer.seekTo(600000);
        host.settle(500).press(KEYCODE_BACK).waitFor(SerieDetailActivity.class).waitForText("S1 / E1");
        // The player must finish with RESULT_OK, which the series screen receives.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }
}
