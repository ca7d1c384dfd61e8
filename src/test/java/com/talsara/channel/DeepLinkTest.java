package com.talsara.channel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.models.Item;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.detail.SerieDetailActivity;
import com.talsara.screens.pincode.PincodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The deep link hbo://android.tv.hbo/splash?type=&guid=&title= as the system hands it to the app. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {
    static final String PAPER_LANTERNS = "type=movie&guid=7c3e9a52-1b4d-4f08-a6e1-000000001002";
    static final String HARBOUR_LIGHTS = "type=serie&guid=7c3e9a52-1b4d-4f08-a6e1-000000002100";

    /** Started as the system starts a link: the activity its intent filter names. */
    static AppHost open(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hbo://android.tv.hbo/splash?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        link.setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return new AppHost().start(link);
    }

    /**
     * The account asks for its kids PIN before the item opens; the PIN screen has closed when the
     * series screen starts, once its seasons are loaded.
     */
    @Test
    public void accountWithPinGetsThePinScreenFirst() {
        AppHost.storeSignIn("kim.dahl@example.com", "family-pass-1");
        AppHost host = open(HARBOUR_LIGHTS + "&title=Harbour%20Lights").waitFor(PincodeActivity.class);
        assertEquals("Harbour Lights", ((Item) host.current().getIntent().getSerializableExtra("item")).getTitle());
        host.press(KeyEvent.KEYCODE_1).press(KeyEvent.KEYCODE_2).press(KeyEvent.KEYCODE_3).press(KeyEvent.KEYCODE_4)
                .waitFor(SerieDetailActivity.class).waitForText("Harbour Lights");
    }

    /** An account without PIN gets the item at once; the guid alone names it. */
    @Test
    public void linkWithoutTitleOpensTheItemOfItsGuid() {
        AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
        open(PAPER_LANTERNS).waitFor(MovieDetailActivity.class).waitForText("Paper Lanterns");
    }
}
