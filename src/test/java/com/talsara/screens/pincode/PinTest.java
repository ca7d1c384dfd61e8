package com.talsara.screens.pincode;

import android.view.KeyEvent;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.screens.home.MainActivity;
import com.talsara.screens.login.SelectSectionActivity;
import com.talsara.screens.login.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PinTest {
    private static AppHost digits(AppHost host, String pin) {
        for (char c : pin.toCharArray()) host.press(KeyEvent.KEYCODE_0 + (c - '0'));
        return host;
    }

    private static AppHost pinScreenOf(String email, String password) {
        AppHost.storeSignIn(email, password);
        return AppHost.launch().waitFor(SelectSectionActivity.class).click("Series & Movies");
    }

    @Test
    public void createPinTwiceRefusesAMismatchAndStoresItAfterLeavingTheScreen() {
        AppHost host = pinScreenOf("nora.lind@example.com", "north-pass-1").waitForText("Create PIN").click("Create PIN");
        digits(host.waitFor(PincodeActivity.class), "1234").waitForText("Confirm your PIN");
        digits(host, "1235").waitForText("The PINs don't match").click("Try again");
        digits(host.waitForText("Create a parental PIN"), "1234").waitForText("Confirm your PIN");
        digits(host.leaveAndReturn(), "1234").waitFor(MainActivity.class);
        host.waitFor("PIN on the server", () -> AppHost.control("").contains("settings={kidsModePIN=1234}"), 10000);
    }

    @Test
    public void enterPinRefusesAWrongOne() {
        AppHost host = pinScreenOf("kim.dahl@example.com", "family-pass-1").waitFor(PincodeActivity.class);
        digits(host, "1235").waitForText("Incorrect PIN").click("Try again");
        digits(host, "1234").waitFor(MainActivity.class);
    }

    @Test
    public void forgotPinRemovesItAfterSigningInAgain() {
        AppHost host = pinScreenOf("kim.dahl@example.com", "family-pass-1").waitFor(PincodeActivity.class).click("Forgot PIN?");
        host.waitFor(ForgotPinActivity.class).waitFor("password keyboard", () -> host.shows("Done"), 10000);
        host.type("family-pass-1").click("Done").click("Submit").waitForText("PIN removed").click("OK").waitFor(MainActivity.class);
        host.waitFor("no PIN on the server", () -> AppHost.control("").contains("kim.dahl@example.com product=hbon state=active devices=1 saved=0 bookmarks=0 streams=0 forgotPassword=0 settings={}"), 10000);
    }

    @Test
    public void notYourAccountSignsOutAndTheNextStartAsksToSignIn() {
        AppHost host = pinScreenOf("kim.dahl@example.com", "family-pass-1").waitFor(PincodeActivity.class).click("Forgot PIN?");
        host.waitFor(ForgotPinActivity.class).press(KeyEvent.KEYCODE_BACK).click("SIGN OUT").waitFor(SignInActivity.class);
        host.waitFor("device removed", () -> AppHost.control("").contains("kim.dahl@example.com product=hbon state=active devices=0"), 10000);
        AppHost.launch().waitFor(SignInActivity.class);
    }
}
