/*
 * Fills the watchlist through device-side calls before opening it from home, then checks opening
 * items, removing them in edit mode until the empty state, grouping of a series' episodes, and
 * that focus still moves when refreshing the list fails.
 */
package com.talsara.screens.watchlist;

import static com.talsara.screens.home.Browse.*;
import static org.junit.Assert.assertEquals;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class WatchListTest {
    private static AppHost watchList(String... ids) {
        signIn(NORA);
        // Each id is saved for Nora's account from the device side, before the home screen loads
        // the list.
        for (String id : ids) AppHost.deviceCall("POST", "savedAsset?guid=" + guid(id));
        // UP then OK opens the watchlist from the top bar.
        return keys(home(NORA), UP, OK).waitForText("My List");
    }

    @Test
    public void itemsOpenAndEditModeRemovesThem() {
        AppHost host = keys(watchList("1004", "1005").waitForText("Glass Harbour"), DOWN, DOWN);
        // The focused entry's title is remembered because the list order is not fixed by the test.
        String title = host.focusTexts().get(0);
        keys(host, OK).waitFor(MovieDetailActivity.class);
        assertEquals(title, opened(host).getTitle());
        // UP OK turns on edit mode, shown by the "Done" button.
        keys(host, BACK, UP, OK).waitForText("Done");
        keys(host, DOWN, OK).waitFor("removed", () -> !host.shows(title), 5000);
        // Removing the second entry leaves the list empty, and its message offers "Explore", which
        // returns to home.
        keys(host, OK).waitForText("Your watchlist is empty. Add series and movies to find them here.");
        host.click("Explore").waitForText("HOME");
    }

    @Test
    public void aSeriesShowsOnceForAllItsEpisodes() {
        AppHost host = watchList("2111", "2112", "2211", "1004", "1005").waitForText("Quiet Frequency");
        // Five saved ids show as four entries because the episodes of one series collapse into a
        // single entry.
        assertEquals(4, shown(host));
    }

    @Test
    public void keysStillMoveWhenTheListFailsToRefresh() {
        AppHost host = keys(watchList("1004").waitForText("Glass Harbour"), DOWN, DOWN, OK).waitFor(MovieDetailActivity.class);
        host.click("\u2212").waitForText("+");
        // Maintenance mode makes the watchlist refresh on the way back fail.
        AppHost.control("mode=maintenance");
        keys(host, BACK).waitFor(MainActivity.class);
        // A 1 ms limit means focus must already be on the top bar's WATCHLIST entry once the keys
        // are pressed.
        keys(host.settle(2000), UP, UP).waitFor("focus on the top bar", () -> host.focusTexts().contains("WATCHLIST"), 1);
    }
}
