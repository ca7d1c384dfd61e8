package com.talsara.screens.login;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SignInTest {
    @Test
    public void firstStartGoesFromSplashToTheSignInChoice() {
        AppHost host = AppHost.launch();
        host.waitFor(SignInActivity.class).waitForText("Sign in with email");
    }
}
