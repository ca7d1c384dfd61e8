/*
 * Puts the stub server into a failure mode through AppHost.control, launches the app and waits for
 * the matching popup text. Where the popup offers a retry, the mode is set back to none before the
 * click, so the next request succeeds and the app goes on to sign-in.
 */
package com.talsara.screens.error;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.handlers.LocalDataHelper;
import com.talsara.screens.login.SelectSectionActivity;
import com.talsara.screens.login.SignInActivity;
import com.talsara.screens.login.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ErrorPopupTest {
    @Test
    public void maintenanceShowsItsPopupAndTryAgainGoesOnOnceItEnds() {
        // The mode is set before launch, so the app's first server call already fails.
        AppHost.control("mode=maintenance");
        AppHost host = AppHost.launch().waitForText("Under maintenance");
        // Without this reset, Try again would only bring the same popup back.
        AppHost.control("mode=none");
        host.click("Try again").waitFor(SignInActivity.class);
    }

    @Test
    public void unreachableServerShowsNoConnectionAndTryAgainGoesOn() {
        AppHost.control("mode=unreachable");
        AppHost host = AppHost.launch().waitForText("No internet connection");
        AppHost.control("mode=none");
        host.click("Try again").waitFor(SignInActivity.class);
    }

    @Test
    public void deviceRemovedOnTheServerShowsItsPopupAndLeadsToSignIn() {
        AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
        // With a stored sign-in, the launch stops at the section choice, where the server is next
        // called.
        AppHost host = AppHost.launch().waitFor(SelectSectionActivity.class);
        // Dropping the account's devices on the server makes the call behind the section choice
        // fail as device removed.
        AppHost.control("account=nora.lind@example.com&dropDevices=1");
        host.click("Series & Movies").waitForText("Device removed").click("OK").waitFor(SignInActivity.class);
    }

    @Test
    public void deviceLimitShowsItsPopup() {
        AppHost.storeSignIn("kim.dahl@example.com", "family-pass-1");
        // The same account is signed in twice. The sign-in form below is then expected to hit the
        // device limit.
        AppHost.storeSignIn("kim.dahl@example.com", "family-pass-1");
        LocalDataHelper data = new LocalDataHelper(RuntimeEnvironment.getApplication());
        // Clearing the local data and the e-mail makes the app behave as signed out, so
        // SignInTest.signIn has to go through the sign-in screen.
        data.reset();
        data.setUserMail(null);
        SignInTest.signIn("kim.dahl@example.com", "family-pass-1").waitForText("Device limit reached");
    }

    @Test
    public void updateRequiredShowsTheUpdatePopup() {
        AppHost.control("mode=update");
        // Both the popup title and its Update button must appear.
        AppHost.launch().waitForText("Update required").waitForText("Update");
    }
}
