/*
 * Walks each detail screen from home as a signed-in user. Steps.home signs in and waits for home
 * to load, and key presses or clicks open a movie, a series or a kids series. Each test checks the
 * texts shown, the watchlist (read back from the server after every add or remove), the info
 * dialog and the item handed to PlayerActivity. Steps.mark posts a bookmark as the player would,
 * and the screen's resume label must then reflect it.
 */
package com.talsara.screens.detail;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.R;
import com.talsara.screens.home.Browse;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The detail screens' jobs, reached from home as a signed-in user would. */
@RunWith(AppTestRunner.class)
public class DetailScreensTest {
    @Test
    public void movieDetailShowsTheItemPlaysItAndKeepsTheWatchlist() {
        // From the first focused item on home, one step right reaches a movie.
        AppHost host = Steps.home().press(KEYCODE_DPAD_RIGHT).press(KEYCODE_DPAD_CENTER);
        host.waitFor(MovieDetailActivity.class).waitForText("The Salt Meridian");
        assertTrue(host.texts().containsAll(List.of("A cargo pilot finds a stowaway who knows where every ship in the fleet will sink.",
                "1:47:00", "2021", "Ana Berg, Jonas Holm", "Mira Sandvik")));
        // The poster counts as loaded only when it is a bitmap whose constant state differs from
        // the placeholder's. The wait allows up to 10 s.
        ImageView poster = host.current().findViewById(R.id.poster);
        // the loaded picture, not the region's placeholder (also a bitmap) that a failed load shows
        Drawable.ConstantState placeholder = host.current().getDrawable(R.drawable.image_hbo_nor_movie_detail_placeholder).getConstantState();
        host.waitFor("poster", () -> poster.getDrawable() instanceof BitmapDrawable
                && !placeholder.equals(poster.getDrawable().getConstantState()), 10000);

        // After an add, the button reads "−" (a minus sign, not a hyphen), which is the text the
        // removal click uses.
        host.click("+");
        Steps.toast(host, "Added to your watchlist");
        // The watchlist is read from the server, so this checks that the add reached the server,
        // not only that the toast appeared.
        assertTrue(Steps.watchlist().contains(Browse.guid("1001")));
        host.click("−");
        Steps.toast(host, "Removed from your watchlist");
        assertFalse(Steps.watchlist().contains(Browse.guid("1001")));

        Steps.dialogShows(host.click("i"), "Mira Sandvik");
        // BACK closes the info dialog first, so that the play button can be clicked.
        host.press(KEYCODE_BACK).click("▶");
        // played() asserts the title of the player's item and finishes the player, returning to
        // the detail screen.
        Steps.played(host, "The Salt Meridian");
    }

    @Test
    public void seriesDetailPlaysResumesListsSeasonsAndOpensRecommendations() {
        // The first focused item on home is a series.
        AppHost host = Steps.home().press(KEYCODE_DPAD_CENTER);
        host.waitFor(SerieDetailActivity.class).waitForText("START WATCHING").click("START WATCHING");
        // meanwhile the player (here: the server) keeps a bookmark in the middle of S2 E2
        Steps.mark("2122", 1500);
        // Once the player is left, the detail screen reflects the bookmark posted while it was
        // open.
        Steps.played(host, "Landfall");
        host.waitForText("S2 / E2");

        // A season button lists that season's episodes, and clicking an episode plays it.
        host.click("SEASON 3").waitForText("02  Driftwood").click("02  Driftwood");
        Steps.played(host, "Driftwood");
        // The info dialog is reached from the OVERVIEW tab.
        Steps.dialogShows(host.click("OVERVIEW").click("i"), "Frode Lid");
        host.press(KEYCODE_BACK).click("+");
        Steps.toast(host, "Added to your watchlist");
        assertTrue(Steps.watchlist().contains(Browse.guid("2111")));
        host.click("−");
        Steps.toast(host, "Removed from your watchlist");
        assertFalse(Steps.watchlist().contains(Browse.guid("2111")));

        // The recommendations include a movie, and clicking it opens the movie screen.
        host.click("The Salt Meridian").waitFor(MovieDetailActivity.class).waitForText("The Salt Meridian");
    }

    @Test
    public void kidsSeriesDetailShowsEpisodesInlineAndPlaysThem() {
        AppHost host = Steps.home().click("KIDS").waitForText("Pip and the Paper Boats");
        // From the KIDS tab, DOWN and OK open a kids series screen, where episodes are clickable
        // inline.
        host.press(KEYCODE_DPAD_DOWN).press(KEYCODE_DPAD_CENTER).waitFor(SerieKidsDetailActivity.class).waitForText("02  Rain Harbour");
        host.click("02  Rain Harbour");
        // This bookmark is posted while the player is open, as in the series test, so the screen
        // should return showing S2 / E2.
        Steps.mark("2422", 300);
        Steps.played(host, "Rain Harbour");
        host.waitForText("S2 / E2");
        host.click("SEASON 2").waitForText("03  Home Port").click("03  Home Port");
        Steps.played(host, "Home Port");
    }

    @Test
    public void restrictedAccountSeesThePaymentBarOnTheDetailScreens() {
        // This account is expected to be restricted, so every detail screen must show the payment
        // bar.
        AppHost host = Steps.home("petra.berg@example.com").press(KEYCODE_DPAD_CENTER);
        paymentBar(host.waitFor(SerieDetailActivity.class));
        Steps.ready(host.press(KEYCODE_BACK)).press(KEYCODE_DPAD_RIGHT).press(KEYCODE_DPAD_CENTER);
        paymentBar(host.waitFor(MovieDetailActivity.class));
        Steps.ready(host.press(KEYCODE_BACK)).click("KIDS").waitForText("Pip and the Paper Boats");
        paymentBar(host.press(KEYCODE_DPAD_DOWN).press(KEYCODE_DPAD_CENTER).waitFor(SerieKidsDetailActivity.class));
    }

    private static void paymentBar(AppHost host) {
        // isShown requires the bar and all its ancestors to be visible, not merely present.
        host.waitFor("payment bar", () -> host.current().findViewById(R.id.payment_bar).isShown(), 10000);
    }
}
