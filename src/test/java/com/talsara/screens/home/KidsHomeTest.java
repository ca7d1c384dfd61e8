/*
 * Checks kids mode from two sides: the screen-level filter, where only kids titles stay in rows
 * and search, and the keyword rule in Tools.isKidsContent that decides what counts as a kids
 * title.
 */
package com.talsara.screens.home;

import static com.talsara.screens.home.Browse.*;
import static com.talsara.utils.Tools.isKidsContent;
import static org.junit.Assert.*;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.models.Item;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class KidsHomeTest {
    @Test
    public void lockButtonEntersKidsModeWithOnlyKidsTitles() {
        signIn(KIM);
        watched("2112", 600);
        watched("2411", 300);
        // Both bookmarks exist before the home loads, so Continue Watching is built from them;
        // only the kids episode should survive the filter.
        AppHost host = kidsMode(home(KIM)).waitForText("CONTINUE WATCHING");
        assertFalse(host.shows("WATCHLIST"));
        assertFalse(host.shows("Harbour Lights"));
        // Search in kids mode still finds the kids episode but must not return the movie with the
        // same word in its title.
        searchKeyboard(host).type("harbour").waitForText("02  Rain Harbour");
        assertFalse(host.shows("Glass Harbour"));
    }

    /**
     * Builds an Item whose only data is its keywords, so isKidsContent is judged on keywords
     * alone.
     */
    private static Item item(String... keywords) {
        Item item = new Item();
        item.setKeywords(List.of(keywords));
        return item;
    }

    @Test
    public void kidsTitlesAreMarkedKidsFamilyOrLockable() {
        // "Family" passes despite its capital letter, so matching ignores case.
        assertTrue(isKidsContent(item("drama", "Family")));
        assertTrue(isKidsContent(item("LOCKABLE")));
        // A keyword that merely contains "kid" is not enough.
        assertFalse(isKidsContent(item("thriller", "kidnapping")));
        // An Item with no keywords set at all must also be rejected rather than fail.
        assertFalse(isKidsContent(new Item()));
    }
}
