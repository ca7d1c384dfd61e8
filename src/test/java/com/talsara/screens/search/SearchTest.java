/*
 * Types a search on the home search keyboard, opens a result, then checks that the opened title
 * appears under recent searches and that a query without matches shows the empty message.
 */
package com.talsara.screens.search;

import static com.talsara.screens.home.Browse.*;
import static org.junit.Assert.*;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.R;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SearchTest {
    @Test
    public void typedTextFindsTitlesThatOpenAndAreRemembered() {
        AppHost host = searchKeyboard(home(NORA)).type("harbour").waitForText("02  Rain Harbour");
        // BACK closes the keyboard so DOWN can reach the first result, the movie.
        keys(host, BACK, DOWN, OK).waitFor(MovieDetailActivity.class);
        assertEquals("Glass Harbour", opened(host).getTitle());
        keys(host, BACK).waitFor(MainActivity.class);
        // Clear empties the search text, which brings up recent searches containing the title just
        // opened.
        keys(host, UP, OK).click("Clear").waitForText("Recent searches").waitForText("Glass Harbour");
        // The space key is clicked on the dialog's keyboard directly; two spaces form a query that
        // matches nothing.
        host.dialog().findViewById(R.id.space).performClick();
        host.dialog().findViewById(R.id.space).performClick();
        host.waitForText("No results found. Try another search.");
        // The recent title no longer shows once the no-results message replaces the list.
        assertFalse(host.shows("Glass Harbour"));
    }
}
