package com.talsara.screens.login;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AutoSignInTest {
    @Test
    public void storedCredentialsSignInAtStart() {
        AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
        AppHost.launch().waitFor(SelectSectionActivity.class).waitForText("Series & Movies");
    }
}
