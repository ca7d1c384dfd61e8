/*
 * Checks player rules that depend on state left by earlier playback, using the helpers from
 * PlayerJobsTest: leaving the start-over question, automatic next episodes ending at the last one,
 * and playback errors shown as popups. The server's behaviour is switched with AppHost.control
 * before each error case.
 */
package com.talsara.screens.player;

import static android.view.KeyEvent.KEYCODE_BACK;
import static com.talsara.screens.player.PlayerJobsTest.home;
import static com.talsara.screens.player.PlayerJobsTest.playEpisode;
import static com.talsara.screens.player.PlayerJobsTest.playMovie;
import static com.talsara.screens.player.PlayerJobsTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PlayerRulesTest {
    @Test
    public void leavingTheStartOverQuestionPlaysNothing() {
        AppHost host = home();
        // A 20 second bookmark is needed so the next play offers "Start over".
        PlayerJobsTest.reachPosition(host, playMovie(host), 20000);
        host.press(KEYCODE_BACK).waitFor(MovieDetailActivity.class).click("▶").waitForText("Start over");
        PlayerActivity left = host.current(PlayerActivity.class);
        host.press(KEYCODE_BACK).waitFor(MovieDetailActivity.class);
        // Leaving the question is reported as ITEM_CANCELED and nothing starts playing.
        assertEquals(PlayerActivity.ITEM_CANCELED, shadowOf(left).getResultCode());
        host.click("▶").waitForText("Start over").click("Start over");
        // Start over begins below the 20 second bookmark.
        assertTrue(playing(host).mSimpleExoPlayer.getCurrentPosition() < 20000);
    }

    @Test
    public void nextEpisodeFollowsByItselfAndTheLastOneEndsThePlayer() {
        AppHost host = home();
        PlayerActivity player = playEpisode(host);
        // 2 995 000 ms is 49 min 55 s, close enough to the end that the next episode, S1 / E2,
        // follows.
        player.mSimpleExoPlayer.seekTo(2995000);
        host.waitForText("Harbour Lights S1 / E2 Fog Bell");
        // Without any click the offer disappears while the S1 / E2 title stays, so the next
        // episode started by itself.
        host.waitFor("next episode", () -> !host.shows("Next episode") && host.shows("Harbour Lights S1 / E2 Fog Bell"), 20000);
        host.click("Episodes").waitForText("04  Breakwater").click("SEASON 3").waitForText("04  High Water")
                .click("04  High Water").waitForText("Harbour Lights S3 / E4 High Water");
        // 3 535 000 ms (58 min 55 s) into S3 / E4, the last episode, ending it closes the player
        // instead of offering another.
        player.mSimpleExoPlayer.seekTo(3535000);
        host.waitFor(SerieDetailActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void otherPlaybackErrorsShowTheirPopup() {
        AppHost host = home();
        // Geoblock mode makes the server refuse playback for location.
        AppHost.control("mode=geoblock");
        host.waitForText("Glass Harbour").click("Glass Harbour").waitFor(MovieDetailActivity.class).click("▶")
                .waitForText("Not available in your location").press(KEYCODE_BACK).waitFor(MovieDetailActivity.class);
        // an inactive subscription, which the error manager leaves to the player
        AppHost.control("mode=none&account=nora.lind@example.com&state=pending");
        // The pending account state surfaces as the player's generic error popup.
        host.click("▶").waitForText("Something went wrong");
    }
}
