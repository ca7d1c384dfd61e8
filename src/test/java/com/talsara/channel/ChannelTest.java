/*
 * Checks the home-screen channel the app writes to the TV provider. programs() reads the channel
 * id the app saved under "reco_channel_id", queries that channel's preview programs and maps each
 * title to its parsed intent. Each test signs in first, starts the app either with the boot
 * broadcast or by launching it, and polls until six programs exist before it checks the channel
 * row, the program order or where a program leads.
 */
package com.talsara.channel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.screens.SplashActivity;
import com.talsara.screens.detail.SerieDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home-screen channel, as the TV provider (stand-in) holds it. */
@RunWith(AppTestRunner.class)
public class ChannelTest {
    /** The stored channel's programs: title -> intent. */
    static Map<String, Intent> programs() {
        // The app saves this id when it creates the channel, so the query below reads only the
        // programs of that channel.
        long channel = new LocalDataHelper(RuntimeEnvironment.getApplication()).getLong("reco_channel_id");
        // LinkedHashMap keeps the provider's row order, so the boot test can compare the titles in
        // order.
        Map<String, Intent> programs = new LinkedHashMap<>();
        // Only the title and intent URI columns are asked for, which makes them indexes 0 and 1 in
        // the loop.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TvContract.buildPreviewProgramsUriForChannel(channel),
                new String[]{TvContract.PreviewPrograms.COLUMN_TITLE, TvContract.PreviewPrograms.COLUMN_INTENT_URI}, null, null, null)) {
            while (c.moveToNext()) programs.put(c.getString(0), Intent.parseUri(c.getString(1), Intent.URI_INTENT_SCHEME));
        } catch (URISyntaxException e) {
            // A program whose intent URI cannot be parsed fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        return programs;
    }

    /** At boot, in a process that has not reached the server yet. */
    @Test
    public void bootMakesTheChannelAndFillsItWithTheFeaturedItems() {
        AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
        // No activity is started here, so only the boot receiver can create and fill the channel.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Polls for up to 20000 ms. Six is the length of the featured list checked below.
        new AppHost().waitFor("programs", () -> programs().size() == 6, 20000);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TvContract.Channels.CONTENT_URI,
                new String[]{TvContract.Channels._ID, TvContract.Channels.COLUMN_APP_LINK_INTENT_URI}, null, null, null)) {
            // The first channel row is the one checked: its id must equal the saved id, and its
            // app link must be the splash deep link.
            c.moveToFirst();
            assertEquals(new LocalDataHelper(RuntimeEnvironment.getApplication()).getLong("reco_channel_id"), c.getLong(0));
            assertEquals("hbo://android.tv.hbo/splash", c.getString(1));
        }
        // The order is significant, because keySet follows the provider's row order.
        assertEquals(List.of("Harbour Lights", "The Salt Meridian", "Frostline", "Paper Lanterns", "Copper & Vine", "Nine Winters"),
                new ArrayList<>(programs().keySet()));
        // Each program opens through SplashActivity rather than going straight to a detail screen.
        for (Intent program : programs().values()) assertEquals(SplashActivity.class.getName(), program.getComponent().getClassName());
    }

    /** The channel made after sign-in; its program opens the item it shows. */
    @Test
    public void programOpensItsItem() {
        AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
        // This time the channel comes from a normal launch, not from the boot broadcast.
        AppHost host = AppHost.launch().waitFor("programs", () -> programs().size() == 6, 20000);
        // The stored intent is started from outside an activity, so FLAG_ACTIVITY_NEW_TASK is
        // added, as Android requires.
        host.start(programs().get("Copper & Vine").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                .waitFor(SerieDetailActivity.class).waitForText("Copper & Vine");
    }
}
