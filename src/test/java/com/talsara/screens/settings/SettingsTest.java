/*
 * Drives the settings tab by key presses: choosing subtitle and audio languages, switching the app
 * language, and previewing and saving a subtitle style. It also checks that the text table follows
 * the signed-in product rather than the stored language, and that each language's JSON asset has
 * the same top-level keys as English.
 */
package com.talsara.screens.settings;

import static com.talsara.screens.home.Browse.*;
import static org.junit.Assert.*;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.utils.Localizer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(AppTestRunner.class)
public class SettingsTest {
    /** The settings tab, focus on the first subtitle choice. */
    private static AppHost settings() {
        return keys(home(NORA), UP, RIGHT, RIGHT, OK, DOWN).waitForText("Parental PIN");
    }

    @Test
    public void languagesAreChosenAndTheTextsSwitch() {
        // Focus starts on the first subtitle choice; DOWN and OK pick the second language, and
        // LEFT returns to the label row.
        AppHost host = keys(settings(), DOWN, OK, LEFT);
        // focusTexts gives the focused row's label and its current value.
        assertEquals(List.of("Subtitles", "Danish"), host.focusTexts());
        keys(host, DOWN, RIGHT, DOWN, OK, LEFT);
        assertEquals(List.of("Audio", "Danish"), host.focusTexts());
        // The app language choice lies four rows further down; picking it switches the whole UI to
        // Swedish.
        keys(host, DOWN, RIGHT, DOWN, DOWN, DOWN, DOWN, OK).waitForText("Appspråk");
        assertTrue(host.texts().containsAll(List.of("Undertexter", "Ljud", "Föräldra-PIN", "HEM", "MIN LISTA")));
    }

    @Test
    public void subtitleStyleIsPreviewedAndSaved() {
        AppHost host = keys(settings(), DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, OK).waitForText("Text size");
        // Picks the third text size option, whose preview must use the large subtitle dimension.
        keys(host, RIGHT, DOWN, DOWN, OK);
        // The preview view's size is compared with the resource dimension to within 0.1 pixels.
        float size = ((SubtitlesTextView) host.current().findViewById(R.id.previewTextView)).getTextSize();
        assertEquals(host.current().getResources().getDimension(R.dimen.subtitles_larg), size, 0.1f);
        // Leaves the size list and reopens the customization screen to check the choice was saved.
        keys(host, LEFT, DOWN, DOWN, DOWN, DOWN, OK).waitForText("Customize subtitles");
        keys(host, RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, OK).waitForText("Text size");
        assertEquals(List.of("Text size", "Large"), host.focusTexts());
    }

    /**
     * Signs in, sets the stored language, and waits for product discovery before reading the home
     * tab text, since the text table depends on the discovered product.
     */
    private static String homeTab(String email, String language) {
        signIn(email);
        HBOApplication app = (HBOApplication) RuntimeEnvironment.getApplication();
        app.getLocal_data_helper().setLanguage(language);
        await(app.getHBOClient().discover(email));
        return new Localizer(app).getText("topMenu.option1");
    }

    @Test
    public void textTableFollowsTheProductAndHasTheSameKeysInEach() throws Exception {
        // The language stored locally does not decide the table: Nora's product gives English
        // despite "es", and Elena's gives Spanish despite "sv".
        assertEquals("Home", homeTab(NORA, "es"));
        assertEquals("Inicio", homeTab("elena.ruiz@example.com", "sv"));
        for (String language : List.of("es", "da", "fi", "no", "sv")) assertEquals(language, tableKeys("en"), tableKeys(language));
    }

    private static Set<String> tableKeys(String language) throws Exception {
        // Each language's table is the asset named after its code, such as "sv.json".
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(language + ".json")) {
            Set<String> keys = new HashSet<>();
            // Only top-level keys are collected, so nested entries are not compared.
            new JSONObject(new String(in.readAllBytes(), "UTF-8")).keys().forEachRemaining(keys::add);
            return keys;
        }
    }
}
