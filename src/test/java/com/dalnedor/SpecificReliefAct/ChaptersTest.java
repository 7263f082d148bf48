/*
 * Robolectric tests of the chapters page and the chapter screen it opens. They check which
 * sections a chapter lists, the empty and omitted cases, the up button, and screenshot sharing on
 * long press, with and without storage permission. openChapter taps a row on the second main page
 * and returns the Chapter_Content screen that the tap started.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    @Before
    public void resetAds() {
        // clickCount is static, so it is reset to keep interstitial counting from leaking between
        // tests.
        AppUtils.clickCount = 0;
    }

    private Chapter_Content openChapter(int position) {
        MainActivity main = StartApp.startMain(1);
        ListView list = StartApp.page(main, 1).findViewById(R.id.list_View);
        shadowOf(list).performItemClick(position);
        return StartApp.openStarted(main, Chapter_Content.class);
    }

    @Test
    public void tappingAChapterListsItsArticles() {
        // Position 2 is the third chapter row. Its 19 listed sections begin with section 12.
        Chapter_Content chapter = openChapter(2);
        ListView list = chapter.findViewById(R.id.listView2);
        assertEquals(19, list.getAdapter().getCount());
        TextView heading = list.getAdapter().getView(0, null, list).findViewById(R.id.heading1);
        assertEquals("12. Cases in which specific performance enforceable", heading.getText().toString());
        assertEquals(AppUtils.appTitle, chapter.getSupportActionBar().getTitle());

        chapter.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(chapter.isFinishing());
    }

    @Test
    public void aChapterWithoutArticlesOpensEmpty() {
        // This starts the screen directly with chapter "11", for which the test expects an empty
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chapter_Content.class).putExtra("chapter", "11");
        Chapter_Content chapter = Robolectric.buildActivity(Chapter_Content.class, intent).setup().get();
        assertEquals(0, ((ListView) chapter.findViewById(R.id.listView2)).getAdapter().getCount());
    }

    @Test
    public void chapterEightShowsTheOmissionInstead() {
        MainActivity main = StartApp.startMain(1);
        // Row 8 must only toast a note starting "Articles 45-51" and start no activity.
        shadowOf((ListView) StartApp.page(main, 1).findViewById(R.id.list_View)).performItemClick(8);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Articles 45-51"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareItemTellsToLongPress() {
        // The share menu item shares nothing; it only tells the reader to long-press.
        openChapter(1).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertEquals("Long Press on a Chapter to Share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSharesAScreenshot() throws Exception {
        StartApp.grantStorage();
        Chapter_Content chapter = openChapter(1);
        ListView list = chapter.findViewById(R.id.listView2);
        // The listener is called directly with a null row view and position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);

        // The file is saved in SampleStudio on external storage, and the same folder name appears
        // in the shared provider URI.
        assertTrue(chapter.screenshotFile.getParentFile().equals(new File(Environment.getExternalStorageDirectory(), "SampleStudio")));
        assertTrue(chapter.screenshotFile.length() > 0);
        Intent chooser = shadowOf(chapter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.dalnedor.SpecificReliefAct.provider/SampleStudio/" + chapter.screenshotFile.getName(), uri.toString());
    }

    @Test
    public void longPressWithoutStoragePermissionAsksForItAndSavesNothing() {
        Chapter_Content chapter = openChapter(1);
        ListView list = chapter.findViewById(R.id.listView2);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);

        // Without permission no file is made, and the screen asks for WRITE_EXTERNAL_STORAGE. A
        // denial with request code 11 then toasts a message.
        assertNull(chapter.screenshotFile);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(chapter).getLastRequestedPermission().requestedPermissions[0]);
        chapter.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to provide the permission so that you can share the screenshot :(", ShadowToast.getTextOfLatestToast());
    }
}
