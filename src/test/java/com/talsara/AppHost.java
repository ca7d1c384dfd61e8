package com.talsara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsara.handlers.LocalDataHelper;
import com.talsara.screens.SplashActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;


/**
 * The app's host under Robolectric (with AppTestRunner, which starts the catalogue stand-in):
 * launches activities as the TV launcher and the system would
 * (following the ones the app starts, with their flags, results and finishing), runs the main
 * looper, delivers remote-control keys to the top window, and reports what the screen shows.
 */
public final class AppHost {
    private static final List<AppHost> hosts = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();

    public AppHost() {
        hosts.add(this);
    }

    /** At the end of a test every activity is destroyed, as when the app's task ends. */
    static void destroyAll() {
        for (AppHost host : hosts) {
            while (!host.stack.isEmpty()) destroy(host.stack.remove(host.stack.size() - 1));
        }
        hosts.clear();
    }

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    /** Sends a control call to the stand-in server (see stubs/server), e.g. "mode=maintenance". */
    public static String control(String query) {
        return post("/control?" + query);
    }

    /** POSTs to the stand-in server, e.g. its own activation page. */
    public static String post(String pathAndQuery) {
        return call("POST", pathAndQuery);
    }

    private static String call(String method, String pathAndQuery) {
        try {
            URL discovery = new URL(System.getProperty("discovery.url"));
            HttpURLConnection connection = (HttpURLConnection) new URL(discovery, pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(method + " " + pathAndQuery, e);
        }
    }

    /**
     * Stores an account's e-mail, device id and device token as a sign-in on this device would
     * (the token comes from the stand-in's login call), so that the launch signs in by itself.
     */
    public static void storeSignIn(String email, String password) {
        try {
            String deviceId = UUID.randomUUID().toString();
            URL login = new URL(new URL(System.getProperty("discovery.url")), "/cloffice/client/device/login");
            HttpURLConnection connection = (HttpURLConnection) login.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String pass = Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((email + ":" + pass).getBytes(StandardCharsets.UTF_8)));
            connection.getOutputStream().write(("<device><deviceId>" + deviceId + "</deviceId><type>androidtv</type>"
                    + "<deviceModel>host</deviceModel></device>").getBytes(StandardCharsets.UTF_8));
            String answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String token = answer.replaceAll("(?s).*<token>([^<]*)</token>.*", "$1");
            LocalDataHelper data = new LocalDataHelper(RuntimeEnvironment.getApplication());
            data.setUserMail(email);
            data.setDeviceId(deviceId);
            data.setDeviceToken(token);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("sign-in of " + email, e);
        }
    }

    /**
     * Calls the stand-in as the stored sign-in's device, e.g. ("POST", "playback?guid=G&bookmarkSecs=600") as the
     * player's heartbeat or ("POST", "savedAsset?guid=G") as the watchlist's add.
     */
    public static String deviceCall(String method, String call) {
        LocalDataHelper data = new LocalDataHelper(RuntimeEnvironment.getApplication());
        return call(method, "/cloffice/client/androidtv/" + call + (call.contains("?") ? "&" : "?")
                + "deviceId=" + data.getDeviceId() + "&deviceToken=" + data.getDeviceToken());
    }

    /** Starts the app as the TV launcher does. */
    public static AppHost launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new AppHost().start(launcher);
    }

    /** Starts an activity with the given intent, as another app or the system would. */
    public AppHost start(Intent intent) {
        // a remote control, not a touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        startActivity(intent, null, -1);
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        if (!type.isInstance(activity)) throw new AssertionError("expected " + type.getSimpleName() + "\n" + describe());
        return (T) activity;
    }

    private void startActivity(Intent intent, Activity requester, int requestCode) {
        int flags = intent.getFlags();
        String cls = intent.getComponent().getClassName();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++) if (stack.get(i).controller.get().getClass().getName().equals(cls)) at = i;
            if (at >= 0) {
                while (stack.size() > at + 1) destroy(stack.remove(stack.size() - 1));
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    stack.get(at).controller.newIntent(intent).resume();
                    return;
                }
                destroy(stack.remove(at));
            }
        }
        Activity top = current();
        if (top != null && !top.isFinishing()) stack.get(stack.size() - 1).controller.pause().stop();
        try {
            Class<? extends Activity> type = Class.forName(cls).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(new Entry(controller, requester, requestCode));
            controller.setup();
            // Robolectric's Activity.getCurrentFocus() only gives what was set on its shadow: keep it the focused view
            Activity activity = controller.get();
            View decor = activity.getWindow().getDecorView();
            shadowOf(activity).setCurrentFocus(decor.findFocus());
            decor.getViewTreeObserver().addOnGlobalFocusChangeListener((from, to) -> shadowOf(activity).setCurrentFocus(to));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void destroy(Entry entry) {
        ActivityController<? extends Activity> c = entry.controller;
        try {
            c.pause();
        } catch (RuntimeException ignored) {
            // already paused
        }
        try {
            c.stop();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        c.destroy();
    }

    /** One step: runs what is due on the main looper and follows started and finished activities. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Activity top = current();
        // every start is followed, also one that a finished screen makes while none is on top, as
        // the system does
        ShadowActivity.IntentForResult next;
        // Robolectric hands out the newest first; startActivities' intents start in their order
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) started.add(0, next);
        for (ShadowActivity.IntentForResult s : started) startActivity(s.intent, top, s.requestCode);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            destroy(entry);
            if (entry.requester != null && entry.requestCode >= 0 && !entry.requester.isFinishing()) {
                shadowOf(entry.requester).callOnActivityResult(entry.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    /** The user leaves the app for a moment and comes back: the top activity pauses, stops and resumes. */
    public AppHost leaveAndReturn() {
        stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
        pump();
        return this;
    }

    /** Runs the app for the given real time. */
    public AppHost settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            sleep(10);
        }
        return this;
    }

    /** Runs the app until the condition holds; fails with what the screen shows after the timeout. */
    public AppHost waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited for " + what + "\n" + describe());
            pump();
            sleep(10);
        }
        return this;
    }

    public AppHost waitFor(Class<? extends Activity> type) {
        return waitFor(type.getSimpleName(), () -> type.isInstance(current()), 20000);
    }

    public AppHost waitForText(String text) {
        return waitFor("text \"" + text + "\"", () -> texts().contains(text), 20000);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The dialog showing over the activity on top, if any. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == current()) return dialog;
        }
        return null;
    }

    private View topWindow() {
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** Presses a remote-control key on the top window, with the focus moves the system would make. */
    public AppHost press(int keyCode) {
        View window = topWindow();
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        boolean handled = window.dispatchKeyEvent(down);
        if (!handled) {
            int direction = direction(keyCode);
            View focused = window.findFocus();
            if (direction != 0 && focused != null) {
                View next = focused.focusSearch(direction);
                if (next != null) next.requestFocus(direction);
            }
        }
        window.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        pump();
        return this;
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            default: return 0;
        }
    }

    /** Clicks the shown view of the top window whose text is the given one (or its clickable parent). */
    public AppHost click(String text) {
        View view = find(topWindow(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" to click\n" + describe());
        while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null) throw new AssertionError("\"" + text + "\" is not clickable\n" + describe());
        view.requestFocus();
        view.performClick();
        pump();
        return this;
    }

    /** Whether the top window shows a view with exactly this text. */
    public boolean shows(String text) {
        return find(topWindow(), text) != null;
    }

    /** Types on the on-screen keyboard that is showing: each character is its key's click. */
    public AppHost type(String text) {
        for (char c : text.toCharArray()) click(String.valueOf(c));
        return this;
    }

    private static View find(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts in the focused view of the top window. */
    public List<String> focusTexts() {
        List<String> texts = new ArrayList<>();
        View focused = topWindow() == null ? null : topWindow().findFocus();
        if (focused != null) collect(focused, texts);
        return texts;
    }

    /** The texts of the shown views of the activity on top and of the dialog over it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = current();
        if (activity != null) collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    public String describe() {
        Activity activity = current();
        View focused = topWindow() == null ? null : topWindow().findFocus();
        String focus = "none";
        if (focused != null) {
            focus = focused.getClass().getSimpleName();
            if (focused.getId() != View.NO_ID) focus += " #" + focused.getResources().getResourceEntryName(focused.getId());
            List<String> inside = new ArrayList<>();
            collect(focused, inside);
            if (!inside.isEmpty()) focus += " " + inside;
        }
        Dialog dialog = dialog();
        return "activity: " + (activity == null ? "none" : activity.getClass().getSimpleName())
                + (dialog == null ? "" : " + dialog " + dialog.getClass().getName())
                + "\nfocus: " + focus + "\ntexts: " + texts();
    }

    /** Draws the activity and the dialog over it into a PNG; none between screens. */
    public File screenshot(File file) {
        Activity activity = current();
        if (activity == null) return null;
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
