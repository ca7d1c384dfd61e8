/*
 * Drives the home screen through the shared Browse helpers, checking where each row's item opens,
 * that tabs and rows survive leaving and returning, that Continue Watching resumes at the saved
 * bookmark, and how a restricted account's payment bar and the exit dialog behave. Most tests
 * start from home(NORA) and move focus by key presses before asserting on the opened item or the
 * visible texts.
 */
package com.talsara.screens.home;

import static com.talsara.screens.home.Browse.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.talsara.AppHost;
import com.talsara.R;
import com.talsara.AppTestRunner;
import com.talsara.models.Item;
import com.talsara.screens.collection_list.CollectionListActivity;
import com.talsara.screens.detail.*;
import com.talsara.screens.player.PlayerActivity;
import com.talsara.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HomeTest {
    /**
     * Each call opens the focused item with OK, checks its title, then presses BACK and waits for
     * MainActivity. Because it always ends back on the home screen, calls can be chained row after
     * row, as in the test below.
     */
    private static void opens(AppHost host, Class<? extends Activity> screen, String title) {
        keys(host, OK).waitFor(screen);
        assertEquals(title, opened(host).getTitle());
        keys(host, BACK).waitFor(MainActivity.class);
    }

    @Test
    public void rowsOpenEachItemWhereItBelongs() {
        AppHost host = home(NORA);
        // The first focused row item is the series, so no downTo is needed before the first check.
        opens(host, SerieDetailActivity.class, "Harbour Lights");
        opens(downTo(host, "Glass Harbour"), MovieDetailActivity.class, "Glass Harbour");
        opens(downTo(host, "All Movies"), CollectionListActivity.class, "All Movies");
        // "04  " is the numbered-episode prefix (compare "04  Breakwater"), so this reaches an
        // episode row, which goes straight to the player rather than to a detail screen.
        keys(downTo(host, "04  "), OK).waitFor(PlayerActivity.class);
        assertEquals("episode", Tools.getItemType(opened(host)));
    }

    @Test
    public void switchingTabRightAfterReturningToTheHome() {
        // The tab is clicked at once after returning; settle(1500) lets delayed work from the
        // return finish before the kids title is expected.
        home(NORA).leaveAndReturn().click("KIDS").settle(1500).waitForText("Pip and the Paper Boats");
    }

    @Test
    public void continueWatchingResumesInThePlayer() {
        signIn(NORA);
        watched("2112", 600);
        AppHost host = home(NORA).waitForText("CONTINUE WATCHING");
        keys(downTo(host, "S1 / E2"), OK).waitFor(PlayerActivity.class);
        Item item = opened(host);
        assertEquals(guid("2112"), item.getGuid());
        assertEquals(600, item.getBookmark());
    }

    @Test
    public void firstWatchedTitleAddsItsRowAndKeepsTheOthers() {
        // Focus is moved one row below Glass Harbour before the bookmark exists, so the new
        // Continue Watching row is added while focus sits deeper in the list.
        AppHost host = keys(downTo(home(NORA), "Glass Harbour"), DOWN);
        watched("2112", 600);
        host.leaveAndReturn().waitForText("CONTINUE WATCHING").settle(1000);
        // host.describe() is only the failure message; the check is that adding the row did not
        // drop NEW MOVIES.
        assertTrue(host.describe(), host.texts().contains("NEW MOVIES"));
    }

    @Test
    public void restrictedAccountHasThePaymentBarAndBackAsksToExit() {
        AppHost host = home("petra.berg@example.com");
        // Both the bar's visibility and the subscription message must hold together, and there are
        // up to 20 seconds for the account check to finish.
        host.waitFor("payment bar", () -> host.current().findViewById(R.id.payment_bar).isShown()
                && host.texts().stream().anyMatch(t -> t.startsWith("There is a problem with your subscription.")), 20000);
        keys(host, BACK).waitForText("Are you sure you want to exit?").click("Cancel");
        // This time OK confirms the exit dialog instead of Cancel.
        keys(host, BACK, OK);
        // A null current activity after settling means the app has finished rather than returned
        // to another screen.
        assertNull(host.settle(500).current());
    }
}
