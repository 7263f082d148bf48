/*
 * Robolectric tests of the home page, the main screen's first page. They check the welcome line
 * built from the saved email and the promotional ad card filled from AppUtils.adItems. Before each
 * test adItems is cleared and a local server is started, so the first test makes the page fetch
 * ads. The other two fill adItems first, check that nothing is fetched, and check what each button
 * starts.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StandInServer server;

    @Before
    public void startServers() throws Exception {
        AppUtils.adItems = null;
        server = StartApp.startServers(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() {
        server.stop();
    }

    private static boolean shown(View home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeWelcomesAndShowsAFetchedAdWithTheButtonsOfItsType() throws Exception {
        // The email is saved before the main screen starts, and the welcome text is "Welcome", a
        // line break, then the email.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("email", "reader@mail.example").commit();
        View home = StartApp.page(StartApp.startMain(0), 0);
        assertEquals("Welcome\nreader@mail.example", text(home, R.id.tv_email));

        // The ads arrive asynchronously, so the test idles until the header is visible; the server
        // supplies 3 ads.
        assertTrue(StartApp.idleUntil(() -> shown(home, R.id.ll_ad_header)));
        assertEquals(3, AppUtils.adItems.size());
        AdItem ad = null;
        // Which ad is shown is not fixed, so the test finds it by title. Each button must be
        // visible exactly when the ad's type contains its word (app, phone, facebook or website).
        // The site link is visible when website is not empty.
        for (AdItem item : AppUtils.adItems) {
            if (item.title.equals(text(home, R.id.ad_name))) {
                ad = item;
            }
        }
        assertEquals(ad.description, text(home, R.id.ad_desc));
        assertEquals(ad.type.contains("app"), shown(home, R.id.ad_downloadnow));
        assertEquals(ad.type.contains("phone"), shown(home, R.id.ad_callnow));
        assertEquals(ad.type.contains("facebook"), shown(home, R.id.ad_openfacebook));
        assertEquals(ad.type.contains("website"), shown(home, R.id.ad_openwebsite));
        assertEquals(!ad.website.isEmpty(), shown(home, R.id.ad_site));
    }

    /**
     * Clicks the view and returns the next activity the main screen started, or null if none.
     */
    private static Intent clicked(MainActivity main, View home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aKeptAdIsShownWithoutFetchingAndEachButtonOpensWhatItNames() throws Exception {
        AdItem ad = new AdItem();
        ad.title = "Law Chambers";
        ad.description = "Advice on civil suits";
        ad.type = "app phone facebook website";
        ad.phone = "+92 42 1234567";
        ad.email = "chambers@mail.example";
        ad.website = "http://chambers.example";
        ad.imageLink = "http://ads.example/ads/images/1.png";
        ad.packageName = "com.example.chambers";
        ad.facebookId = "lawchambers";
        AppUtils.adItems = new ArrayList<>(Arrays.asList(ad));
        MainActivity main;
        /* a fetch would connect to this server */
        try (ServerSocket watcher = new ServerSocket(0)) {
            Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", watcher.getLocalPort());
            main = StartApp.startMain(0);
            watcher.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, watcher::accept);
        }
        View home = StartApp.page(main, 0);
        assertEquals("Law Chambers", text(home, R.id.ad_name));
        // The spinner is gone because the ad came from the kept list.
        assertEquals(View.GONE, home.findViewById(R.id.ad_spinner).getVisibility());

        assertEquals("+92 42 1234567", clicked(main, home, R.id.ad_callnow).getData().getSchemeSpecificPart());
        // Download opens market details for packageName, and the other buttons open the facebook
        // page URL and the website exactly as stored.
        assertEquals("market://details?id=com.example.chambers", clicked(main, home, R.id.ad_downloadnow).getDataString());
        assertEquals("https://www.facebook.com/lawchambers", clicked(main, home, R.id.ad_openfacebook).getDataString());
        assertEquals("http://chambers.example", clicked(main, home, R.id.ad_openwebsite).getDataString());
        assertEquals("http://chambers.example", clicked(main, home, R.id.ad_site).getDataString());
        // The email button starts a chooser. Its inner intent carries the address as the data's
        // scheme-specific part and a subject built from promoName.
        Intent mail = clicked(main, home, R.id.ad_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("chambers@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Promotional Ad - " + AppUtils.promoName + " ---", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anEmailTextThatIsAPhoneNumberDials() {
        AdItem ad = new AdItem();
        // The other fields are set to empty strings so none are null. "0300 1234567" is read as a
        // phone number, so the email button dials with a tel URI instead of writing mail.
        ad.title = ad.description = ad.type = ad.phone = ad.website = ad.imageLink = ad.packageName = ad.facebookId = "";
        ad.email = "0300 1234567";
        AppUtils.adItems = new ArrayList<>(Arrays.asList(ad));
        MainActivity main = StartApp.startMain(0);
        Intent dial = clicked(main, StartApp.page(main, 0), R.id.ad_email);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }
}
