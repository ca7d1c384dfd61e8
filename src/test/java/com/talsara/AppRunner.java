package com.talsara;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.talsara.screens.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's program (run.sh): launches the app against the stand-in server and takes
 * the steps in the system property app.steps, separated by spaces: up, down, left, right, center,
 * back, a digit, wait (five more seconds), a deep link (hbo://...), which is opened as the TV's home
 * screen opens a program of the app's channel, the text of a shown button (with _ for spaces),
 * which is clicked, or any
 * other word, which is typed on the on-screen keyboard that is showing. With app.signin set to
 * "e-mail password" the device starts signed in to that account, as after an earlier sign-in. After each step it prints the screen and saves it as a PNG in
 * target/screens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() {
        String[] signIn = System.getProperty("app.signin", "").trim().split("\\s+");
        if (signIn.length == 2) AppHost.storeSignIn(signIn[0], signIn[1]);
        AppHost host = AppHost.launch().settle(4000);
        report(host, 0, "start");
        String steps = System.getProperty("app.steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            Integer key = key(step);
            try {
                if (key != null) host.press(key);
                else if (step.startsWith("hbo://")) host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(step))
                        .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                else if (host.shows(step.replace('_', ' '))) host.click(step.replace('_', ' '));
                else if (!step.equals("wait")) host.type(step);
            } catch (AssertionError e) {
                System.out.println("== step " + (n + 1) + ": " + step + " could not be done: " + e.getMessage());
                return;
            }
            host.settle(step.equals("wait") ? 5000 : 2500);
            report(host, ++n, step);
        }
    }

    private static Integer key(String step) {
        switch (step) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "center": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "back": return KeyEvent.KEYCODE_BACK;
            default:
                return step.length() == 1 && Character.isDigit(step.charAt(0)) ? KeyEvent.KEYCODE_0 + (step.charAt(0) - '0') : null;
        }
    }

    private static void report(AppHost host, int n, String step) {
        File png = host.screenshot(new File("target/screens", String.format("%02d.png", n)));
        System.out.println("== step " + n + ": " + step + "\n" + host.describe() + "\nscreen: " + (png == null ? "none" : png));
    }
}
