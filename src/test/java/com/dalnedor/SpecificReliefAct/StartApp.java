package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import standin.StandInServer;

/**
 * Starts the app as a user would: the stand-in servers, then MainActivity on the page named by
 * -Dpage (0 Home, 1 Chapters, 2 Articles, 3 Search). Prints the texts on that page and writes a
 * screenshot to target/start.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /* Sends every request of Ion's to the stand-in servers, trusting their certificate */
    static StandInServer startServers(Context context) throws Exception {
        StandInServer server = new StandInServer();
        Ion.getDefault(context).configure().proxy("127.0.0.1", server.getPort());
        // Https URLs reach the tunnel port as CONNECT requests; only pushapi.example:443 is passed
        // on.
        Ion.getDefault(context).configure().proxySecure("127.0.0.1", server.getSecurePort());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, server.getTrustManagers(), null);
        Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setSSLContext(tls);
        return server;
    }

    /* MainActivity as a user sees it, on the given page */
    static MainActivity startMain(int page) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // Lets the pager create and lay out the chosen page's fragment before page() looks it up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /* Storage permission granted, on one external storage for every test, as FileProvider keeps its first root */
    static void grantStorage() throws IOException {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target/external").toAbsolutePath()));
    }

    /* The view of one of MainActivity's pages */
    static View page(MainActivity activity, int page) {
        // Finds a fragment only if the pager made it with this tag; otherwise findFragmentByTag
        // gives null and this throws.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    /* The screen that the given one started last, opened with the intent it was given */
    static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Consumes the recorded intent; with none started it is null and this throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /* Runs the main looper, frames included, until the condition holds: ten seconds at most */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms; the real sleep gives background loading time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // False on timeout; start() ignores it and takes its screenshots anyway.
        return condition.getAsBoolean();
    }

    static void printTexts(View view) {
        // A hidden or gone view hides its whole subtree, so none of its texts print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs the window laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer server = startServers(RuntimeEnvironment.getApplication());
        // Unset or unparsable gives page 0; ViewPager clamps out-of-range pages, so the item is
        // read back below.
        MainActivity activity = startMain(Integer.getInteger("page", 0));
        ViewPager pager = activity.findViewById(R.id.pager);
        if (pager.getCurrentItem() == 0) {
            ImageView adImage = activity.findViewById(R.id.ad_image);
            idleUntil(() -> adImage.getDrawable() != null);
            /* the ad's image is fetched when it is first drawn, and fades in from its next drawing */
            screenshot(activity, "target/start.png");
            // Throws if the first wait timed out with no drawable.
            idleUntil(() -> adImage.getDrawable().getIntrinsicWidth() > 0);
            // Overwritten at the end; it remains only if a later step throws.
            screenshot(activity, "target/start.png");
        }
        /* past the image's fade-in */
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        printTexts(page(activity, pager.getCurrentItem()));
        screenshot(activity, "target/start.png");
        server.stop();
    }
}
