/*
 * Turns incoming push messages into one system notification and registers refreshed push tokens
 * with a remote endpoint. onMessageReceived pulls title, body, type and url from the message's
 * data map and hands them to showNotification, which picks what a tap opens from the type.
 * onNewToken saves the token under "devid" in the default shared preferences. If an email address
 * is also stored there, it posts the token, the email and app details to the push server. The
 * channel id "SRA" is shared by the notification builder and the channel created on Android 8.0
 * and later, so the two must stay equal.
 */
package com.dalnedor.SpecificReliefAct.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnedor.SpecificReliefAct.AppUtils;
import com.dalnedor.SpecificReliefAct.MainActivity;
import com.dalnedor.SpecificReliefAct.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("err","From: " + remoteMessage.getFrom());
        // Keys missing from the data map come back as null; a null type later falls through to the
        // open-the-app case.
        String title =  remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String type =  remoteMessage.getData().get("type");
        String url = remoteMessage.getData().get("url");
        Log.e("err",title+" <> body <>"+body);
        showNotification(title,body,type, url);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("err", "s token is : "+token);

        // The same default preferences file holds "devid" written here and "email" read below.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("devid",token);
        prefEditor.commit();
        prefEditor.apply();

        try {
            // The literal string "null" is the default, so it stands for no email saved; only a
            // real address triggers the upload.
            String mail = settings.getString("email","null");
            if (!mail.equals("null"))
            {
                // Ion sends the form fields as an asynchronous POST, so onNewToken returns before
                // the server answers; the callback only logs the result string, which is null when
                // the request fails with e set.
                Ion.with(this)
                        .load("https://pushapi.example/androidapps/db_push_new.php")
                        .setBodyParameter("devid", token)
                        .setBodyParameter("email",mail)
                        .setBodyParameter("devtype", "android")
                        .setBodyParameter("app_name",AppUtils.appName)
                        .setBodyParameter("registration_sdk","FCM")
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                Log.e("err","result "+result);
                            }
                        });
            }

        }catch (Exception e)
        {
            Log.e("err","error"+e.toString());
        }

    }

    private void showNotification(String title, String body, final String type, final String url) {

        Context mContext = getBaseContext();


        Intent intent =null;
        // The null check comes first so that type.equals is never called on null.
        if (type == null || type.equals("app"))
        {
            Log.e("err","type is app");
             intent = new Intent(mContext,MainActivity.class);
        }else if (type.equals("store"))
        {
            Log.e("err","type is website");
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
            } catch (android.content.ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url));
            }
        }else
        {
            // Every other type value treats url as a full address to view.
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        }

        // Request code 0 and no flags are passed; the tap target is whichever intent the type
        // selected above.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,0,intent,0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "SRA");
        notificationBuilder.setSmallIcon(R.drawable.ico_notif);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setColor(Color.WHITE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        notificationBuilder.setStyle(bigTextStyle);
        // Auto-cancel, set just below, removes the notification once this intent is fired by a
        // tap.
        notificationBuilder.setContentIntent(pendingIntent

        );

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker(body);

        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel whose id already exists has no
        // effect, so doing it before every notify is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("SRA","SRA",importance);
            try {
                notificationManager.createNotificationChannel(notificationChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The fixed id 999 means each new message replaces the notification already shown rather
        // than stacking.
        notificationManager.notify(999,notificationBuilder.build());

    }


}
