/*
 * Robolectric tests of the articles page, the main screen's third page. They check how each row
 * splits a section into number, title and text, that a tap opens the section, that omitted
 * sections open nothing, and that sharing saves a screenshot. clickCount is a static counter that
 * survives between tests in one process, so it is reset before each one.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Before
    public void resetAds() {
        AppUtils.clickCount = 0;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void articlesListSplitsNumberTitleAndTextAndOpensOne() {
        MainActivity main = StartApp.startMain(2);
        ListView list = StartApp.page(main, 2).findViewById(R.id.list_View);
        // There are 51 rows, one per section, and rows count from 0, so row 11 is section 12.
        assertEquals(51, list.getAdapter().getCount());
        View row = list.getAdapter().getView(11, null, list);
        assertEquals("12", text(row, R.id.art1));
        // The title cell keeps a leading space. The opened page's heading instead joins number and
        // title as "12. Cases …".
        assertEquals(" Cases in which specific performance enforceable", text(row, R.id.art2));
        assertTrue(text(row, R.id.art3).startsWith("Except as otherwise provided in this Chapter"));

        shadowOf(list).performItemClick(11);
        Article_Content article = StartApp.openStarted(main, Article_Content.class);
        assertEquals("12. Cases in which specific performance enforceable", text(article.getWindow().getDecorView(), R.id.tvHeading));
        assertTrue(text(article.getWindow().getDecorView(), R.id.tvContent).contains("(a) when the act agreed to be done"));
    }

    @Test
    public void omittedSectionsOpenNothing() {
        MainActivity main = StartApp.startMain(2);
        ListView list = StartApp.page(main, 2).findViewById(R.id.list_View);
        // Row 44 is section 45, whose title holds dashes; tapping it must start no activity.
        assertTrue(text(list.getAdapter().getView(44, null, list), R.id.art2).contains("----"));
        shadowOf(list).performItemClick(44);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void articleShareSavesAScreenshotAndOpensTheChooser() throws Exception {
        // Storage permission is granted first, because without it sharing asks for it and writes
        // nothing.
        StartApp.grantStorage();
        MainActivity main = StartApp.startMain(2);
        shadowOf((ListView) StartApp.page(main, 2).findViewById(R.id.list_View)).performItemClick(0);
        Article_Content article = StartApp.openStarted(main, Article_Content.class);

        article.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertTrue(article.screenshotFile.length() > 0);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream is a content URI from the app's provider under SampleStudio, not a file path,
        // and it ends with the screenshot's file name.
        assertEquals("content://com.dalnedor.SpecificReliefAct.provider/SampleStudio/" + article.screenshotFile.getName(),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
