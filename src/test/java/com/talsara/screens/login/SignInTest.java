/*
 * Walks the sign-in flows from a fresh launch: e-mail and password through the on-screen
 * keyboards, failed logins, stored credentials on the next start, an activation code confirmed on
 * the server, a forgotten password, and the section choice for an account without a PIN.
 * AppHost.control("") returns the server's account summary, so tests assert on its device count,
 * reset requests and settings.
 */
package com.talsara.screens.login;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.R;
import com.talsara.screens.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SignInTest {
    /** From the start: the sign-in choice, the e-mail screen, both on-screen keyboards, sign in. */
    public static AppHost signIn(String email, String password) {
        // Waiting for SignInActivity covers the splash screen that comes first on a cold launch.
        AppHost host = AppHost.launch().waitFor(SignInActivity.class).click("Sign in with email");
        // Typing only works once the keyboard is up; its "Next" key is the signal, with a 10
        // second limit.
        host.waitFor("e-mail keyboard", () -> host.shows("Next"), 10000).type(email).click("Next");
        host.waitFor("password keyboard", () -> host.shows("Done"), 10000).type(password).click("Done");
        // No wait follows the click, so callers choose what to expect: the section choice on
        // success or the failure dialog.
        return host.click("Sign in");
    }

    @Test
    public void firstStartGoesFromSplashToTheSignInChoice() {
        AppHost.launch().waitFor(SignInActivity.class).waitForText("Sign in with email");
    }

    @Test
    public void leavingWhileTheSplashWaitsStillReachesTheSignInChoice() {
        // Leaving during the splash wait must not strand the app; the pause lets the splash start
        // its wait first.
        AppHost.launch().settle(1500).leaveAndReturn().waitFor(SignInActivity.class);
    }

    @Test
    public void signInWithEmailAndPasswordReachesTheSectionChoice() {
        signIn("nora.lind@example.com", "north-pass-1").waitFor(SelectSectionActivity.class);
    }

    @Test
    public void wrongPasswordAndMalformedEmailShowTheIncorrectLoginDialog() {
        signIn("nora.lind@example.com", "wrong-pass").waitForText("Sign-in failed");
        // A dot instead of "@" also ends at the same dialog rather than a separate error.
        signIn("nora.lind.example.com", "north-pass-1").waitForText("Sign-in failed");
        // devices=0 shows that neither failed attempt registered a device.
        assertTrue(AppHost.control("").contains("account=nora.lind@example.com product=hbon state=active devices=0"));
    }

    @Test
    public void theNextStartSignsInWithTheStoredCredentials() {
        signIn("nora.lind@example.com", "north-pass-1").waitFor(SelectSectionActivity.class);
        // A second launch in the same test skips the sign-in screens because the credentials were
        // stored by the first sign-in.
        AppHost.launch().waitFor(SelectSectionActivity.class);
        // The device count stays at 1, so signing in again with stored credentials does not add
        // another device.
        assertTrue(AppHost.control("").contains("account=nora.lind@example.com product=hbon state=active devices=1"));
    }

    @Test
    public void activationCodeSignsInOnceActivatedOnTheServer() {
        AppHost host = AppHost.launch().waitFor(SignInActivity.class).click("Sign in with a code");
        // The code is read from the screen only after the text view is non-empty, since the code
        // arrives after the activity opens.
        host.waitFor("a code", () -> host.current() instanceof ActivationCodeActivity
                && ((TextView) host.current().findViewById(R.id.code_text)).getText().length() > 0, 10000);
        String code = ((TextView) host.current().findViewById(R.id.code_text)).getText().toString();
        // Activates that code on the server as the user would from another device; the app then
        // moves on to the section choice by itself.
        AppHost.post("/activate?email=nora.lind@example.com&password=north-pass-1&code=" + code);
        host.waitFor(SelectSectionActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheResetEmailForTheTypedAddress() {
        AppHost host = AppHost.launch().waitFor(SignInActivity.class).click("Sign in with email");
        host.waitFor("e-mail keyboard", () -> host.shows("Next"), 10000).type("nora.lind@example.com").click("Next");
        // BACK closes the password keyboard without typing, leaving the "Forgot password?" link
        // reachable.
        host.waitFor("password keyboard", () -> host.shows("Done"), 10000).press(KeyEvent.KEYCODE_BACK);
        host.click("Forgot password?").waitFor(ForgotPasswordActivity.class).click("Submit");
        host.waitFor(SentEmailConfirmationActivity.class).waitForText("Email sent");
        // forgotPassword=1 shows exactly one reset request for the address typed on the e-mail
        // screen, with no address entered again on the forgot-password screen.
        assertTrue(AppHost.control("").contains("nora.lind@example.com product=hbon state=active devices=0 saved=0 bookmarks=0 streams=0 forgotPassword=1"));
    }

    @Test
    public void sectionChoiceWithoutPinCanStopAskingAndOpensHome() {
        // Stored credentials let launch go straight past the sign-in screens.
        AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
        AppHost host = AppHost.launch().waitFor(SelectSectionActivity.class).click("Series & Movies");
        // Without a PIN the section choice offers "Don't ask again"; its confirmation needs OK
        // before home opens.
        host.waitForText("Don't ask again").click("Don't ask again").waitForText("OK").click("OK");
        host.waitFor(MainActivity.class);
        // The setting reaches the server separately from opening home, so it is polled for up to
        // 10 seconds.
        host.waitFor("ignore setting", () -> AppHost.control("").contains("settings={kidsModeIgnore=true}"), 10000);
        // With the ignore setting saved, the next launch lands on home without the section choice.
        AppHost.launch().waitFor(MainActivity.class);
    }
}
