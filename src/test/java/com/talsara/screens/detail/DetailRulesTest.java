package com.talsara.screens.detail;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.screens.home.Browse;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the detail screens rest on: the first button's resume choice, the full watchlist, the kids routing. */
@RunWith(AppTestRunner.class)
public class DetailRulesTest {
    @Test
    public void firstButtonResumesFromTheBookmarks() {
        AppHost host = Steps.home();
        Steps.mark("2114", 3200); // last episode of season 1 (3300 s) watched past 95%: the next season's first
        Steps.mark("2223", 3500); // last episode of the last season (3600 s) watched past 95%: nothing left
        Steps.mark("2311", 840);  // half of S1 E1 (1680 s); S1 E2 barely started (under 5%) does not count
        Steps.mark("2312", 60);
        host.press(KEYCODE_DPAD_CENTER).waitFor(SerieDetailActivity.class).waitForText("S2 / E1");
        Steps.moveTo(Steps.ready(host.press(KEYCODE_BACK)), KEYCODE_DPAD_RIGHT, "Frostline").press(KEYCODE_DPAD_CENTER);
        host.waitFor(SerieDetailActivity.class).waitForText("Frostline").waitForText("OVERVIEW");
        Steps.moveTo(Steps.ready(host.press(KEYCODE_BACK)), KEYCODE_DPAD_RIGHT, "Copper & Vine").press(KEYCODE_DPAD_CENTER);
        host.waitFor(SerieDetailActivity.class).waitForText("Copper & Vine").waitForText("S1 / E1");
    }

    @Test
    public void fullWatchlistAsksThenRemovesTheOldestAndAdds() {
        AppHost host = Steps.home();
        for (int id = 1002; id <= 1034; id++) { // 30 movies, the oldest first
            if (id % 10 != 0) AppHost.deviceCall("POST", "savedAsset?guid=" + Browse.guid("" + id));
        }
        host.press(KEYCODE_DPAD_RIGHT).press(KEYCODE_DPAD_CENTER).waitFor(MovieDetailActivity.class).waitForText("+").click("+");
        String full = "Your watchlist is full, adding this title will remove ";
        Steps.dialogShows(host, full + "Paper Lanterns.");
        host.click("Cancel").waitFor("no dialog", () -> host.dialog() == null, 5000).click("+");
        Steps.dialogShows(host, full + "Paper Lanterns.");
        host.click("CONFIRM");
        Steps.toast(host, "Added to your watchlist");
        String list = Steps.watchlist();
        assertTrue(list.contains(Browse.guid("1001")));
        assertFalse(list.contains(Browse.guid("1002")));

        Steps.ready(host.press(KEYCODE_BACK)).press(KEYCODE_DPAD_LEFT).press(KEYCODE_DPAD_CENTER);
        host.waitFor(SerieDetailActivity.class).waitForText("START WATCHING").click("+");
        Steps.dialogShows(host, full + "Nine Winters.");
        host.click("CONFIRM");
        Steps.toast(host, "Added to your watchlist");
        list = Steps.watchlist();
        assertTrue(list.contains(Browse.guid("2111")));
        assertFalse(list.contains(Browse.guid("1003")));
    }

    @Test
    public void seriesWithKidsKeywordsOpenTheKidsScreen() {
        AppHost host = Steps.home();
        for (int i = 0; i < 8; i++) host.press(KEYCODE_DPAD_DOWN).settle(400); // the last row, FAMILY TIME
        Steps.moveTo(host, KEYCODE_DPAD_RIGHT, "Orbit Scouts").press(KEYCODE_DPAD_CENTER).waitFor(SerieKidsDetailActivity.class).waitForText("04  Comet Badge");
        // one season: the first button only, no season buttons
        assertTrue(host.shows("START WATCHING"));
        assertFalse(host.shows("SEASON 1"));
    }
}
