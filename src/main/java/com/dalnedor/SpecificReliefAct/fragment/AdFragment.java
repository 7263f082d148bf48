/*
 * Shows one promotional ad, picked at random, in the home screen and wires its contact buttons.
 * onCreateView greets a saved email and looks up the views, then either reuses the ads already
 * held in the shared AppUtils.adItems list or calls loadAds. loadAds posts the app name to the ad
 * server, and its callback hands the text reply to parseAds. parseAds appends each ad to that
 * shared list and calls showAd. showAd fills the views from one random entry and attaches click
 * handlers that dial, open the store, a website, a Facebook page or an email composer.
 */
package com.dalnedor.SpecificReliefAct.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnedor.SpecificReliefAct.AdItem;
import com.dalnedor.SpecificReliefAct.AppUtils;
import com.dalnedor.SpecificReliefAct.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdFragment extends Fragment {


    TextView emailView, siteView, descView, nameView;
    LinearLayout headerLayout;
    ImageView imageView;
    ProgressBar spinner;
    Button callButton, facebookButton, websiteButton, downloadButton;
    /**
     * Set by showAd and read by the call button only when it is clicked, so it always holds the
     * phone of the ad shown last.
     */
    String phoneNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View homeView = inflater.inflate(R.layout.fragment_home, null);
        try {
            // The literal string "null" is the default, so the greeting appears only when an email
            // was saved; any exception while reading preferences is swallowed and leaves the
            // default text.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final String defaultValue = "null";
            String email = prefs.getString("email", defaultValue);
            if (!email.equals(defaultValue))
                ((TextView) homeView.findViewById(R.id.tv_email)).setText("Welcome\n" + email);
        } catch (Exception e) {
        }


        headerLayout = homeView.findViewById(R.id.ll_ad_header);

        nameView = homeView.findViewById(R.id.ad_name);
        descView = homeView.findViewById(R.id.ad_desc);
        emailView = homeView.findViewById(R.id.ad_email);
        siteView = homeView.findViewById(R.id.ad_site);
        imageView = homeView.findViewById(R.id.ad_image);

        spinner = homeView.findViewById(R.id.ad_spinner);
        callButton = homeView.findViewById(R.id.ad_callnow);
        facebookButton = homeView.findViewById(R.id.ad_openfacebook);
        downloadButton = homeView.findViewById(R.id.ad_downloadnow);
        websiteButton = homeView.findViewById(R.id.ad_openwebsite);
        // AppUtils.adItems is shared beyond this fragment, so ads fetched once are reused when the
        // view is recreated; only a null or empty list triggers a network load, and the spinner
        // stays up until loadAds answers.
        if (AppUtils.adItems == null)
            AppUtils.adItems = new ArrayList<>();
        else if (AppUtils.adItems.size() != 0) {
            showAd();
            spinner.setVisibility(View.GONE);
            return homeView;
        }
        loadAds();
        return homeView;
    }

    /**
     * Runs asynchronously; nothing is shown until the callback fires, and no retry happens on
     * failure.
     */
    public void loadAds() {
        Ion.with(this).load("http://ads.example/ads/get-ads-new.php").setBodyParameter("app_name", AppUtils.appName).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The spinner is hidden on both success and failure; on failure the ad views
                // simply stay hidden.
                spinner.setVisibility(View.GONE);
                if (e == null) {
                    parseAds(result);
                }
            }
        });
    }


    /**
     * Expects an object whose "response" member has "status" and "array"; every array element
     * becomes an AdItem, with optString giving "" for missing fields. Any parse error, including a
     * missing "response", is caught and logged, so nothing is shown.
     */
    private void parseAds(String result) {
        try {
            JSONObject pJson = new JSONObject(result);
            JSONObject rJson = pJson.optJSONObject("response");
            String status = rJson.optString("status");
            String message = rJson.optString("message");
            // Only the exact value "success" is accepted; the message is read but not used.
            if (status.equals("success")) {
                JSONArray jsonArray = rJson.optJSONArray("array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imageLink = jsonArray.getJSONObject(i).optString("image_link");
                    String desc = jsonArray.getJSONObject(i).optString("description");
                    String name = jsonArray.getJSONObject(i).optString("title");
                    String adType = jsonArray.getJSONObject(i).optString("type");
                    String phone = jsonArray.getJSONObject(i).optString("phone");
                    String email = jsonArray.getJSONObject(i).optString("email");
                    String site = jsonArray.getJSONObject(i).optString("website");
                    String packageName = jsonArray.getJSONObject(i).optString("package");
                    String facebook_id = jsonArray.getJSONObject(i).optString("facebook_id");

                    AdItem adItem = new AdItem();
                    adItem.description = desc;
                    adItem.packageName = packageName;
                    adItem.type = adType;
                    adItem.title = name;
                    adItem.phone = phone;
                    adItem.imageLink = imageLink;
                    adItem.email = email;
                    adItem.website = site;
                    adItem.facebookId = facebook_id;
                    // Items are appended, not replaced, so the shared list grows with every
                    // successful load.
                    AppUtils.adItems.add(adItem);
                }
                // If the array was empty, nextInt(0) inside showAd throws, and the catch below
                // logs it.
                showAd();
            }
        } catch (Exception e) {
            Log.e("err", "p4 > " + e);
        }
    }

    /**
     * Must only run with a non-empty AppUtils.adItems, since nextInt needs a positive bound. Each
     * field of the chosen item is read once into locals that the click handlers capture.
     */
    private void showAd() {
        Random generator = new Random();
        int randomIndex = generator.nextInt(AppUtils.adItems.size());

        String adType = AppUtils.adItems.get(randomIndex).type;

        Log.e("err", "adtype is > " + adType);

        phoneNumber = AppUtils.adItems.get(randomIndex).phone;
        final String packageName = AppUtils.adItems.get(randomIndex).packageName;
        String name = AppUtils.adItems.get(randomIndex).title;
        String desc = AppUtils.adItems.get(randomIndex).description;
        final String website = AppUtils.adItems.get(randomIndex).website;
        final String email = AppUtils.adItems.get(randomIndex).email;
        String image = AppUtils.adItems.get(randomIndex).imageLink;
        final String facebookId = AppUtils.adItems.get(randomIndex).facebookId;

        nameView.setText(name);
        descView.setText(desc);
        emailView.setText(email);
        siteView.setText(website);

        Ion.with(this).load(image).intoImageView(imageView);

        headerLayout.setVisibility(View.VISIBLE);
        descView.setVisibility(View.VISIBLE);

        // Empty fields hide their text view so no blank line shows; the views are never made
        // visible again here.
        if (website.isEmpty())
            siteView.setVisibility(View.GONE);
        if (email.isEmpty())
            emailView.setVisibility(View.GONE);

        // Type is matched by substring, so one value can enable several buttons; for example
        // "app,phone" shows both download and call.
        if (adType.contains("app"))
            downloadButton.setVisibility(View.VISIBLE);
        if (adType.contains("phone"))
            callButton.setVisibility(View.VISIBLE);
        if (adType.contains("facebook"))
            facebookButton.setVisibility(View.VISIBLE);
        if (adType.contains("website"))
            websiteButton.setVisibility(View.VISIBLE);


        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                startActivity(intent);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    } catch (Exception e) {
                    }
                }
            }
        });

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                } catch (android.content.ActivityNotFoundException anfe) {
                }
            }
        });

        // The URL comes from buildFacebookUrl; if building or starting that intent throws, the
        // plain web page for the same id is opened instead.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW);
                    fbIntent.setData(Uri.parse(buildFacebookUrl(getActivity(), facebookId)));
                    startActivity(fbIntent);
                } catch (Exception e) {
                    Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookId));
                    startActivity(pageIntent);
                }
            }
        });

        // If opening the site fails and the text passes AppUtils.isPhone, it is dialed instead;
        // "invalid url" is logged whenever the first attempt fails.
        siteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    startActivity(siteIntent);
                } catch (Exception e) {
                    if (AppUtils.isPhone(website)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", website, null)));
                        } catch (Exception e2) {
                        }
                    }
                    Log.e("err", "invalid url");
                }
            }
        });

        // The email field may also hold a phone number: a valid email opens a chooser with a
        // prefilled subject, a phone-like value opens the dialer, and anything else does nothing.
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isEmail(email)) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", email, null));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Promotional Ad - " + AppUtils.promoName + " ---");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(i, "Send email using"));
                } else if (AppUtils.isPhone(email)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", email, null)));
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Picks the link form by the installed Facebook app's version code: at or above the threshold
     * it wraps the web page URL in a facewebmodal link, below it uses a page link, and with no app
     * installed it returns the web URL.
     */
    public String buildFacebookUrl(Context context, String pageId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                Log.e("err", "fb ver > 3002850");
                return "fb://facewebmodal/f?href=" + "https://www.facebook.com/" + pageId;
            } else { //older versions of fb app
                Log.e("err", "fb ver old ver");
                return "fb://page/" + pageId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("err", "fb ap not found");
            return "https://www.facebook.com/" + pageId; //normal web url
        }
    }
}
