/*
 * Shows one article whose heading and body arrive as intent extras, highlighting a search keyword
 * in red bold unless the keyword is the marker string meaning it was opened from a chapter list.
 * The share menu item saves a PNG screenshot of the whole window to a folder on external storage
 * and offers it through a share chooser via FileProvider. Writing needs the storage permission;
 * when it is missing, the request is made and the user is asked to share again after granting.
 * Banner and interstitial ads load only when the showads preference is "yes".
 */
package com.dalnedor.SpecificReliefAct;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Article_Content extends AppCompatActivity {

    /**
     * Caption attached to the share intent; set in onCreate.
     */
    public String shareText = "";

    /**
     * Set by saveScreenshot and read right after by the share handler, so it always refers to the
     * latest screenshot.
     */
    public File screenshotFile;

    /**
     * Builds the banner in code and adds it to the adView container, setting the size from
     * AppUtils.getAdSize before loadAd, as the ads SDK requires.
     */
    private void showBannerAd(){
        final FrameLayout layout = findViewById(R.id.adView);

        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id_article));

        layout.addView(mAdView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.setAdSize(AppUtils.getAdSize(this));
        mAdView.loadAd(adRequest);
    }
    private void showInterstitialAd(){
        // Count the opened pages and show an interstitial every adFrequency pages
        AppUtils.clickCount++;

        // AppUtils.clickCount is static and Chapter_Content increments it too, so both kinds of
        // page share one count. Example with adFrequency 3: the first and second opens show
        // nothing, and the third shows the ad if it is loaded. If it is not loaded, the count
        // drops back to 2, so the next open lands on 3 again and retries. A null interstitial is
        // skipped without rolling back.
        if (AppUtils.clickCount % AppUtils.adFrequency == 0 && AppUtils.articleInterstitial != null) {
            if (AppUtils.articleInterstitial.isLoaded()) {
                AppUtils.articleInterstitial.show();
            } else {
                AppUtils.clickCount--;
            }
        }
    }

    /* Save a screenshot of the screen, asking for permission first */
    public Boolean saveScreenshot() {
        // False means the permission dialog has just been started; nothing is saved, and the user
        // has to tap share again.
        if (!checkStoragePermission()) {
            return false;
        }

        /* if folder doesn't exists, create it */
        String root = Environment.getExternalStorageDirectory().toString();
        // The folder sits at the root of primary external storage. If it can't be made, the
        // FileOutputStream below throws FileNotFoundException and the folder toast appears.
        File parentDir = new File(root + "/SampleStudio");
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }

        /* create file name for image */
        // create bitmap screen capture
        Long tsLong = System.currentTimeMillis();
        String ts = tsLong.toString();

        // The name is appName, an underscore and the current time in milliseconds, so each save
        // creates a new file.
        String fileName = AppUtils.appName + "_" + ts + ".png";
        View v1 = getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        // The cached bitmap is copied because the next line turns the cache off and discards it.
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        screenshotFile = new File(parentDir, fileName);
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(screenshotFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Unable to Create Folder to Store Image", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Unable to Create the Image File", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Uses request code 11, the same one onRequestPermissionsResult checks, and returns false
     * whenever it had to ask.
     */
    public Boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        switch (result) {
            case PackageManager.PERMISSION_GRANTED:
                return true;
            default:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getBoolean("isExpired", true);

        TextView heading = findViewById(R.id.tvHeading);
        TextView articleText = findViewById(R.id.tvContent);

        Bundle extras = getIntent().getExtras();
        String title = extras.getString("heading");
        String content = extras.getString("content");
        String keyword = extras.getString("keyword");

        // The marker keyword means no highlighting, so both texts are set as plain text and their
        // newlines show as they are.
        if(keyword.equals("comingFromFragmentsChapters")){
            heading.setText(title);
            articleText.setText(content);
        }
        else{

            // String.replace is literal and case-sensitive, so only exact matches are wrapped.
            // Example: keyword "suit" turns "a suit" into "a <font
            // color='red'><b>suit</b></font>". The body also has each \n changed to <br>, because
            // Html.fromHtml treats raw newlines as spaces.
            heading.setText(Html.fromHtml(title.replace(keyword,"<font color='red'><b>"+keyword+"</b></font>")));
            articleText.setText(Html.fromHtml(content.replace(keyword,"<font color='red'><b>"+keyword+"</b></font>").replaceAll("\n","<br>")));
        }

        shareText = "Brought to you by SampleStudio \nLike us on Facebook: http://fb.com/SampleStudio \nDownload Android App from: " + AppUtils.appUrl;

        // A missing preference counts as "yes", so ads show by default.
        boolean showAds = preferences.getString("showads", "yes").equals("yes");

        /* Banner and Interstitial Ads */
        if (showAds) {
            showBannerAd();
            showInterstitialAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chapter_content, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                // Goes on only when the file was written; a pending permission request or a write
                // error leaves the chooser closed.
                if (saveScreenshot()) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/*");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.appTitle);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                    Uri uri;

                    // The authority must match a FileProvider declared for the app, and the
                    // content Uri lets the receiving app read the file.
                    uri = FileProvider.getUriForFile(this, "com.dalnedor.SpecificReliefAct.provider", screenshotFile);

                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
                break;
            default:
                if (item.getItemId() == android.R.id.home) {
                    finish();
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Request code from checkStoragePermission. A grant does not retry the screenshot; the
            // toast asks the user to share again.
            case 11:
                // If request is cancelled, the result arrays are empty.
                try {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Thank You for granting us permission :) Please Share Again", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "You need to provide the permission so that you can share the screenshot :(", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.toString();
                }
            default:

        }
    }

}
