/*
 * Covers the parental PIN: creating it with a confirmation step, entering it at the section choice
 * and when leaving kids mode, recovering a forgotten PIN by password, and changing or turning it
 * off in settings, plus the sign-out routes that remove the device. PINs are typed as key presses
 * by digits, and each change is checked against the settings the server reports through
 * AppHost.control("").
 */
package com.talsara.screens.pincode;

import android.view.KeyEvent;
import android.widget.TextView;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.handlers.HBOClient;
import com.talsara.screens.home.Browse;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.login.ActivationCodeActivity;
import com.talsara.screens.login.SelectSectionActivity;
import com.talsara.screens.login.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PinTest {
    private static AppHost digits(AppHost host, String pin) {
        // Maps each digit to its key code, relying on KEYCODE_0 to KEYCODE_9 being consecutive:
        // '4' gives KEYCODE_0 + 4, which is KEYCODE_4. The string must hold digits only, since any
        // other character maps to an unrelated key.
        for (char c : pin.toCharArray()) host.press(KeyEvent.KEYCODE_0 + (c - '0'));
        return host;
    }

    private static AppHost pinScreenOf(String email, String password) {
        // Sign-in is stored, not typed, so launch reaches the section choice directly; choosing
        // "Series & Movies" then leads to the PIN step for that account.
        AppHost.storeSignIn(email, password);
        return AppHost.launch().waitFor(SelectSectionActivity.class).click("Series & Movies");
    }

    @Test
    public void createPinTwiceRefusesAMismatchAndStoresItAfterLeavingTheScreen() {
        AppHost host = pinScreenOf("nora.lind@example.com", "north-pass-1").waitForText("Create PIN").click("Create PIN");
        digits(host.waitFor(PincodeActivity.class), "1234").waitForText("Confirm your PIN");
        // A mismatched confirmation sends the flow back to creating the PIN, so the first entry
        // has to be typed again.
        digits(host, "1235").waitForText("The PINs don't match").click("Try again");
        digits(host.waitForText("Create a parental PIN"), "1234").waitForText("Confirm your PIN");
        // Leaving and returning between creation and confirmation must keep the first PIN, so the
        // confirmation still succeeds.
        digits(host.leaveAndReturn(), "1234").waitFor(MainActivity.class);
        // The PIN is saved to the server after home opens, so it is polled for.
        host.waitFor("PIN on the server", () -> AppHost.control("").contains("settings={kidsModePIN=1234}"), 10000);
    }

    @Test
    public void enterPinRefusesAWrongOne() {
        AppHost host = pinScreenOf("kim.dahl@example.com", "family-pass-1").waitFor(PincodeActivity.class);
        // Kim's PIN is 1234, as the next line shows, so 1235 must be refused and retried.
        digits(host, "1235").waitForText("Incorrect PIN").click("Try again");
        digits(host, "1234").waitFor(MainActivity.class);
    }

    @Test
    public void forgotPinRemovesItAfterSigningInAgain() {
        AppHost host = pinScreenOf("kim.dahl@example.com", "family-pass-1").waitFor(PincodeActivity.class).click("Forgot PIN?");
        host.waitFor(ForgotPinActivity.class).waitFor("password keyboard", () -> host.shows("Done"), 10000);
        // The account password confirms the removal; "OK" then continues to home without a PIN.
        host.type("family-pass-1").click("Done").click("Submit").waitForText("PIN removed").click("OK").waitFor(MainActivity.class);
        // An empty settings map on the server is the proof that the PIN was removed.
        host.waitFor("no PIN on the server", () -> AppHost.control("").contains("kim.dahl@example.com product=hbon state=active devices=1 saved=0 bookmarks=0 streams=0 forgotPassword=0 settings={}"), 10000);
    }

    @Test
    public void leavingKidsModeAsksForThePin() {
        AppHost host = Browse.kidsMode(Browse.home(Browse.KIM));
        // OK on the kids screen's focused control asks to leave KIDS, which needs the PIN.
        Browse.keys(host, Browse.OK).waitFor(PincodeActivity.class).waitForText("Leave KIDS");
        digits(host, "1234").waitFor(MainActivity.class).waitForText("HOME");
    }

    @Test
    public void settingsChangeThenTurnOffThePin() {
        // The same key path as SettingsTest opens the settings tab from home.
        AppHost host = Browse.keys(Browse.home(Browse.KIM), Browse.UP, Browse.RIGHT, Browse.RIGHT, Browse.OK)
                .waitForText("Parental PIN");
        // Moves focus into the PIN options so the "Change PIN" and "Turn off PIN" buttons are
        // reachable.
        Browse.keys(host, Browse.DOWN, Browse.LEFT, Browse.DOWN, Browse.DOWN, Browse.DOWN, Browse.RIGHT);
        host.click("Change PIN").waitFor(PincodeActivity.class);
        digits(host, "4321").waitForText("Confirm your PIN");
        digits(host, "4321").waitFor(MainActivity.class);
        host.waitFor("new PIN on the server", () -> AppHost.control("").contains("settings={kidsModePIN=4321}"), 10000);
        host.click("Turn off PIN");
        // Turning the PIN off is stored as kidsModeIgnore=true rather than as an empty PIN.
        host.waitFor("no PIN asked", () -> AppHost.control("").contains("settings={kidsModeIgnore=true}"), 10000);
    }

    @Test
    public void settingsSignOutRemovesTheDeviceAndACodeSignsInAgain() {
        AppHost host = Browse.keys(Browse.home(Browse.NORA), Browse.UP, Browse.RIGHT, Browse.RIGHT, Browse.OK).waitForText("Sign out");
        AppHost.control("delay=500"); // the answers come once the settings screen is gone
        host.click("Sign out").waitFor(SignInActivity.class);
        host.waitFor("device removed", () -> AppHost.control("").contains("nora.lind@example.com product=hbon state=active devices=0"), 10000);
        // The client object is taken from the application so the test can wait on its product
        // URLs.
        HBOClient client = ((HBOApplication) RuntimeEnvironment.getApplication()).getHBOClient();
        // The code screen is opened only once a URL for product "hboe" is known after sign-out.
        host.waitFor("products discovered", () -> !client.getUrlFromProductId("hboe").isEmpty(), 10000);
        host.click("Sign in with a code").waitFor("a code", () -> host.current() instanceof ActivationCodeActivity
                && ((TextView) host.current().findViewById(R.id.code_text)).getText().length() > 0, 10000);
    }

    @Test
    public void notYourAccountSignsOutAndTheNextStartAsksToSignIn() {
        AppHost host = pinScreenOf("kim.dahl@example.com", "family-pass-1").waitFor(PincodeActivity.class).click("Forgot PIN?");
        // BACK from the forgotten-PIN screen offers SIGN OUT, the not-your-account route.
        host.waitFor(ForgotPinActivity.class).press(KeyEvent.KEYCODE_BACK).click("SIGN OUT").waitFor(SignInActivity.class);
        host.waitFor("device removed", () -> AppHost.control("").contains("kim.dahl@example.com product=hbon state=active devices=0"), 10000);
        // Launching again after the device was removed must ask to sign in rather than reuse
        // stored credentials.
        AppHost.launch().waitFor(SignInActivity.class);
    }
}
