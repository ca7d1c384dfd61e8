package com.talsara.screens.home;

import static android.view.KeyEvent.*;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.talsara.AppHost;
import com.talsara.R;
import com.talsara.models.Item;
import com.talsara.screens.login.SelectSectionActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Single;

/** Steps the browse tests share. */
public final class Browse {
    public static final int UP = KEYCODE_DPAD_UP, DOWN = KEYCODE_DPAD_DOWN, LEFT = KEYCODE_DPAD_LEFT, RIGHT = KEYCODE_DPAD_RIGHT,
            OK = KEYCODE_DPAD_CENTER, BACK = KEYCODE_BACK;
    public static final String NORA = "nora.lind@example.com", KIM = "kim.dahl@example.com";
    private static final Map<String, String> PASSWORDS = Map.of(NORA, "north-pass-1", KIM, "family-pass-1",
            "petra.berg@example.com", "pending-pass-1", "elena.ruiz@example.com", "sur-pass-1");

    public static void signIn(String email) {
        AppHost.storeSignIn(email, PASSWORDS.get(email));
    }

    public static String guid(String id) {
        return "7c3e9a52-1b4d-4f08-a6e1-00000000" + id;
    }

    /** A bookmark of the signed-in account, as the player's heartbeat leaves it. */
    public static void watched(String id, int secs) {
        AppHost.deviceCall("POST", "playback?bookmarkSecs=" + secs + "&guid=" + guid(id));
    }

    /** Starts signed in and picks the series and movies section (with the PIN when asked). */
    public static AppHost home(String email) {
        signIn(email);
        AppHost host = AppHost.launch().waitFor(SelectSectionActivity.class).waitForText("Series & Movies");
        host.press(OK).settle(1500);
        if (host.shows("Don't ask again")) host.click("Don't ask again").settle(500).click("OK");
        if (host.shows("Enter your PIN")) host.type("1234");
        return host.waitFor(MainActivity.class).waitForText("Harbour Lights").settle(1000);
    }

    /** The kids tab, then its lock button (there with a kids PIN): kids mode. */
    public static AppHost kidsMode(AppHost host) {
        host.click("KIDS").waitForText("Pip and the Paper Boats").settle(1000);
        return keys(host, DOWN, OK).waitFor("kids mode", () -> !host.shows("HOME"), 5000);
    }

    /** From the top bar: the search tab, its text field, the on-screen keyboard. */
    public static AppHost searchKeyboard(AppHost host) {
        return keys(host, UP, RIGHT, OK, DOWN, OK).waitForText("Clear");
    }

    /** Keys as a hand presses them (the home drops presses closer than 200 ms). */
    public static AppHost keys(AppHost host, int... keys) {
        for (int key : keys) host.press(key).settle(300);
        return host.settle(1000);
    }

    public static AppHost downTo(AppHost host, String text) {
        BooleanSupplier there = () -> host.focusTexts().stream().anyMatch(t -> t.contains(text));
        for (int i = 0; i < 12 && !there.getAsBoolean(); i++) keys(host, DOWN);
        return host.waitFor("focus on " + text, there, 1);
    }

    public static int shown(AppHost host) {
        return ((RecyclerView) host.current().findViewById(R.id.vertical_grid)).getAdapter().getItemCount() - 1;
    }

    /** The answer to a call of the app's client (Volley answers on the main looper). */
    public static <T> T await(Single<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        call.subscribe(result::set);
        new AppHost().waitFor("answer", () -> result.get() != null, 20000);
        return result.get();
    }

    public static Item opened(AppHost host) {
        Bundle extras = host.current().getIntent().getExtras();
        for (String key : extras.keySet()) if (extras.get(key) instanceof Item) return (Item) extras.get(key);
        throw new AssertionError(host.describe());
    }
}
