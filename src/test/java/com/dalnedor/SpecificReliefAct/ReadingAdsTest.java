/*
 * Robolectric tests that the reading screens put a banner into the adView frame and show an
 * interstitial once every adFrequency opened pages. When the showads preference is "no", neither
 * appears. clickCount is static and is reset first so counting starts at zero.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadingAdsTest {

    @Before
    public void resetAds() {
        AppUtils.clickCount = 0;
    }

    @Test
    public void readingScreensShowABannerAndEveryFewPagesTheInterstitial() {
        MainActivity main = StartApp.startMain(1);
        ListView chapters = StartApp.page(main, 1).findViewById(R.id.list_View);
        // With adFrequency 3, chapters 1 to 3 are opened. The interstitial count is still 0 before
        // each open and must be 1 after the third.
        for (int i = 1; i <= AppUtils.adFrequency; i++) {
            assertEquals(0, AppUtils.chapterInterstitial.timesShown);
            shadowOf(chapters).performItemClick(i);
            Chapter_Content chapter = StartApp.openStarted(main, Chapter_Content.class);
            assertTrue(((FrameLayout) chapter.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        }
        assertEquals(1, AppUtils.chapterInterstitial.timesShown);
    }

    @Test
    public void noAdsWhenShowadsIsNo() {
        // The preference is saved before the main screen starts. Each article's frame must stay
        // empty, and no interstitial may show after adFrequency opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("showads", "no").commit();
        MainActivity main = StartApp.startMain(2);
        ListView articles = StartApp.page(main, 2).findViewById(R.id.list_View);
        for (int i = 1; i <= AppUtils.adFrequency; i++) {
            shadowOf(articles).performItemClick(i);
            Article_Content article = StartApp.openStarted(main, Article_Content.class);
            assertEquals(0, ((FrameLayout) article.findViewById(R.id.adView)).getChildCount());
        }
        assertEquals(0, AppUtils.articleInterstitial.timesShown);
    }
}
