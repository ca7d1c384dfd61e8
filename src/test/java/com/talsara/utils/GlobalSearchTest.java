/*
 * Finds the search suggestion provider the way the system does, through the searchable metadata of
 * MainActivity, queries it off the main thread for "paper" with a limit of one, and starts the
 * returned intent to check that it opens that movie's detail screen.
 */
package com.talsara.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import com.talsara.AppHost;
import com.talsara.AppTestRunner;
import com.talsara.screens.detail.MovieDetailActivity;
import com.talsara.screens.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

/** The system's search, as the TV's search screen asks the app and starts a chosen suggestion. */
@RunWith(AppTestRunner.class)
public class GlobalSearchTest {
    @Test
    public void suggestionOfTheTypedTextOpensItsItem() throws Exception {
        AppHost.storeSignIn("nora.lind@example.com", "north-pass-1");
        Application app = RuntimeEnvironment.getApplication();
        // as the system finds it: the searchable activity's configuration names the provider
        ComponentName searchable = new ComponentName(app, MainActivity.class);
        // The metadata holds the id of the searchable XML resource, which is then opened.
        XmlResourceParser xml = app.getResources().getXml(app.getPackageManager()
                .getActivityInfo(searchable, PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
        while (!"searchable".equals(xml.getName())) xml.next();
        String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
        // "?limit=1" caps the rows returned; the check below relies on it.
        Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=1");
        // and asks from a thread of its own
        FutureTask<String[]> ask = new FutureTask<>(() -> {
            // A selection of " ?" passes the typed text as its single argument, as the system
            // search does.
            try (Cursor c = app.getContentResolver().query(uri, null, " ?", new String[]{"paper"}, null)) {
                c.moveToFirst();
                // Only text, intent action, intent data and the row count are read, since these
                // are what the system needs to start a suggestion.
                return new String[]{c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)),
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)), String.valueOf(c.getCount())};
            }
        });
        new Thread(ask).start();
        // A fresh AppHost waits on the task so the main looper keeps running while the provider
        // answers on its own thread.
        AppHost host = new AppHost().waitFor("suggestions", ask::isDone, 20000);
        assertEquals("Paper Lanterns", ask.get()[0]);
        assertEquals("the asked limit, of three matches", "1", ask.get()[3]);
        // The suggestion's action and data are sent to MainActivity as a new task, as the TV
        // search screen starts it.
        host.start(new Intent(ask.get()[1], Uri.parse(ask.get()[2])).setComponent(searchable).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                .waitFor(MovieDetailActivity.class).waitForText("Paper Lanterns");
    }
}
