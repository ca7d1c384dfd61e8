/*
 * Builds SplashActivity under plain Robolectric, with no stub server, and checks that its version
 * and legal TextViews show the exact strings from the resources.
 */
package com.talsara.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.talsara.HBOApplication;
import com.talsara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void splashShowsVersionAndLegalTextFromTheStringTable() {
        // This holds only if the manifest's application class is HBOApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HBOApplication);
        // This is the same intent a TV launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        // setup() runs create, start, resume and makes the activity visible, so its views are
        // inflated and filled in before the lookups.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        assertEquals("Version 1.0.1", ((TextView) splash.findViewById(R.id.version_number)).getText().toString());
        assertEquals("© Catalogue. All rights reserved.", ((TextView) splash.findViewById(R.id.hbo_legal)).getText().toString());
    }
}
