package com.talsara.screens.detail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.talsara.AppHost;
import com.talsara.R;
import com.talsara.models.Item;
import com.talsara.screens.home.Browse;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.player.PlayerActivity;

import org.robolectric.shadows.ShadowToast;

/** Steps the detail-screen tests share. */
final class Steps {
    static AppHost home() {
        return home(Browse.NORA);
    }

    /** Starts signed in to the account and passes the section choice and the PIN offer to home. */
    static AppHost home(String email) {
        return ready(Browse.home(email));
    }

    /** Waits until home is on top, loaded and taking clicks. */
    static AppHost ready(AppHost host) {
        return host.waitFor(MainActivity.class).waitFor("home loaded", () -> {
            View loader = host.current().findViewById(R.id.image_loader);
            return loader != null && !loader.isShown();
        }, 20000);
    }

    /** Presses the key until the focused view shows the text (rows take one move at a time). */
    static AppHost moveTo(AppHost host, int key, String text) {
        for (int i = 0; i < 12 && !host.describe().split("\n")[1].contains("[" + text); i++) host.press(key).settle(400);
        return host;
    }

    /** A bookmark, as the player's heartbeat keeps it. */
    static void mark(String id, int secs) {
        AppHost.deviceCall("POST", "playback?guid=" + Browse.guid(id) + "&bookmarkSecs=" + secs);
    }

    /** The stand-in's watchlist of the (nordic) account. */
    static String watchlist() {
        return AppHost.deviceCall("GET", "browse/249d9c08-c48f-4482-b46d-5244716db727");
    }

    /** Waits for the add/remove toast with this text, then forgets it. */
    static void toast(AppHost host, String text) {
        host.waitFor("toast " + text, () -> ShadowToast.getLatestToast() != null && text.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.success_message)).getText().toString()), 10000);
        ShadowToast.reset();
    }

    static void dialogShows(AppHost host, String text) {
        host.waitFor("dialog with " + text, () -> host.dialog() != null && host.shows(text), 10000);
    }

    /** Checks the player was started with the item of that title and leaves it as Back does. */
    static void played(AppHost host, String title) {
        PlayerActivity player = host.waitFor(PlayerActivity.class).current(PlayerActivity.class);
        assertEquals(title, ((Item) player.getIntent().getSerializableExtra("item")).getTitle());
        player.finish();
        host.pump();
    }
}
