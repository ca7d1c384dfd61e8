package com.talsara.screens.detail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.talsara.AppHost;
import com.talsara.R;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.models.Item;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.login.SelectSectionActivity;
import com.talsara.screens.player.PlayerActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps the detail-screen tests share. */
final class Steps {
    /** The stand-in's guid of a node id of stubs/server/catalogue.xml. */
    static String guid(String id) {
        return "7c3e9a52-1b4d-4f08-a6e1-" + "000000000000".substring(id.length()) + id;
    }

    static AppHost home() {
        return home("nora.lind@example.com", "north-pass-1");
    }

    /** Starts signed in to the account and passes the section choice and the PIN offer to home. */
    static AppHost home(String email, String password) {
        AppHost.storeSignIn(email, password);
        return ready(AppHost.launch().waitFor(SelectSectionActivity.class).waitForText("Series & Movies").click("Series & Movies")
                .waitForText("Don't ask again").click("Don't ask again").waitForText("OK").click("OK"));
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

    /** Calls the stand-in's client API (below /cloffice/client/) as this device. */
    static String api(String method, String call) {
        LocalDataHelper data = new LocalDataHelper(RuntimeEnvironment.getApplication());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(System.getProperty("discovery.url")), "/cloffice/client/"
                    + call + (call.contains("?") ? "&" : "?") + "deviceId=" + data.getDeviceId() + "&deviceToken=" + data.getDeviceToken())
                    .openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(call, e);
        }
    }

    /** A bookmark, as the player's heartbeat keeps it. */
    static void mark(String id, int secs) {
        api("POST", "androidtv/playback?guid=" + guid(id) + "&bookmarkSecs=" + secs);
    }

    /** The stand-in's watchlist of the (nordic) account. */
    static String watchlist() {
        return api("GET", "androidtv/browse/249d9c08-c48f-4482-b46d-5244716db727");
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
