/*
 * Hosts the app's main screen, a four-page pager filled by the inner adapter, plus an options menu
 * that opens the activation screen. onCreate sets the layout and attaches the adapter. It then
 * starts loading two interstitials into AppUtils' static fields, so the reading screens opened
 * later can show them without loading their own.
 */
package com.dalnedor.SpecificReliefAct;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalnedor.SpecificReliefAct.fragment.AdFragment;
import com.dalnedor.SpecificReliefAct.fragment.ArticlesFragment;
import com.dalnedor.SpecificReliefAct.fragment.ChaptersFragment;
import com.dalnedor.SpecificReliefAct.fragment.SearchFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    /**
     * Reads the ad unit id from the given string resource and starts loading at once. The ad is
     * returned before loading finishes, so it may not be ready when first used.
     */
    private InterstitialAd loadInterstitialAd(int adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(adUnitId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));

        /* Interstitials shown by the reading screens */
        AppUtils.articleInterstitial = loadInterstitialAd(R.string.interstitial_ad_unit_id_article);
        // Both fields are overwritten on each onCreate, so they always hold the ads of the latest
        // created activity.
        AppUtils.chapterInterstitial = loadInterstitialAd(R.string.interstitial_ad_unit_id_chapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_activation) {
            startActivity(new Intent(this, Activation.class));
        }
        // Every item, the activation one included, still reaches the superclass, which keeps the
        // default menu handling.
        return super.onOptionsItemSelected(item);
    }

    // Adapter Class
    class PagesAdapter extends FragmentPagerAdapter {
        /**
         * getCount reads this array, so a new page needs a title here and a case in getItem. Any
         * position from 3 up falls to the search page through default.
         */
        private final String[] titles = {"Home", "Chapters", "Articles", "Search"};

        public PagesAdapter(FragmentManager fragmentManager) {
            // Only the page on screen is resumed.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AdFragment();
                case 1:
                    return new ChaptersFragment();
                case 2:
                    return new ArticlesFragment();
                default:
                    return new SearchFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
