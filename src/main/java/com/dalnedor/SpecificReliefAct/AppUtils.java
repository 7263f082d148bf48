package com.dalnedor.SpecificReliefAct;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AppUtils {

    public static String appName = "SpecificReliefAct";
    public static String appTitle = "Specific Relief Act, 1877";
    public static String appUrl = "https://play.google.com/store/apps/details?id=com.dalnedor.SpecificReliefAct";
    public static String promoName = "Specific Relief Act";

    /* An interstitial is shown on every adFrequency-th opened page */
    public static int adFrequency = 3;
    /**
     * Counts opened reading pages across screens. It is static, so tests reset it to 0 before each
     * run that counts interstitials.
     */
    public static int clickCount = 0;

    /**
     * MainActivity.onCreate sets these, and they stay null until it has run.
     */
    public static InterstitialAd articleInterstitial, chapterInterstitial;

    /* Promotional ads fetched from the ad server, kept for the whole session */
    public static ArrayList<AdItem> adItems;

    /* Banner as wide as the screen */
    public static AdSize getAdSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // AdSize takes dp, so the pixel width is divided by density. For example, 1080 px at
        // density 3.0 gives a banner 360 dp wide and 50 dp high.
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }

    /* The database separates paragraphs with <br>: a blank line between them for reading */
    public static String formatText(String text) {
        return text.replace("<br>", "\n\n");
    }

    /* One line a paragraph, without markup, for searching */
    public static String cleanText(String text) {
        return text.replace("<br>", "\n");
    }

    public static boolean isPhone(String text) {
        // matches() needs the whole text to fit the pattern, so text that only contains a number
        // is rejected.
        return Patterns.PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
