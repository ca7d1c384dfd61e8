/*
 * Drives the collection list screen from home with key presses, for the account NORA. The Browse
 * helpers handle sign-in, focus moves and counting, and shown() subtracts one from the grid
 * adapter's item count. The server is reset before each test, so every count comes from the
 * catalogue data file.
 */
package com.talsara.screens.collection_list;

import static com.talsara.screens.home.Browse.*;
import static org.junit.Assert.assertEquals;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CollectionListTest {
    @Test
    public void categoryPagesPastThirtyItems() {
        AppHost host = home(NORA);
        keys(downTo(host, "All Movies"), OK).waitFor(CollectionListActivity.class).waitForText("The Salt Meridian");
        // The first page fills 30 cells.
        assertEquals(30, shown(host));
        // Moving focus down to a later title loads the next page, which brings the count to 36.
        assertEquals(36, shown(downTo(host, "The Snow Fox Express")));
    }

    @Test
    public void aPageThatFailsToLoadLeavesTheKeysWorking() {
        AppHost host = home(NORA);
        keys(downTo(host, "All Movies"), OK).waitFor(CollectionListActivity.class).waitForText("The Salt Meridian");
        // The server becomes unreachable only after the first page has loaded, so it is the next
        // page request that fails.
        AppHost.control("mode=unreachable");
        // settle(3000) lets the failed request finish before the keys are checked.
        keys(host, DOWN, DOWN, DOWN, DOWN, DOWN).settle(3000);
        // Two BACK presses still lead to home, which shows that key handling survived the failure.
        keys(host, BACK, BACK).waitFor(MainActivity.class);
    }

    @Test
    public void seeAllOfARowListsTheRow() {
        AppHost host = home(NORA);
        // LEFT and then OK on the focused row opens its see-all list.
        keys(downTo(host, "Glass Harbour"), LEFT, OK).waitFor(CollectionListActivity.class).waitForText("Midnight Ledger");
        // opened() finds the Item extra in the intent. For see-all, it carries the row's title.
        assertEquals("New Movies", opened(host).getTitle());
        assertEquals(10, shown(host));
    }

    @Test
    public void kidsTitlesHiddenInRecentlyWatchedComeBack() {
        signIn(NORA);
        // This bookmark puts item 1034 into Continue watching. Sign-in must come first, because
        // the bookmark is posted for the signed-in account.
        watched("1034", 300);
        AppHost host = home(NORA);
        keys(downTo(host, "Moss and the Moonbeam"), RIGHT, OK).waitFor(CollectionListActivity.class).waitForText("Continue watching");
        // The list becomes empty, so the only watched title was a kids title.
        host.click("Hide KIDS titles").waitForText("There's nothing to show here yet.");
        keys(host, BACK).waitFor(MainActivity.class).waitForText("Show KIDS titles").click("Show KIDS titles");
        // The title is back after "Show KIDS titles", and opening it still leads to the movie
        // detail screen.
        keys(host.waitForText("Moss and the Moonbeam"), DOWN, OK).waitFor(MovieDetailActivity.class);
    }
}
