/*
 * Robolectric tests of the push messaging service. A received data message must become
 * notification 999 on channel "SRA", with title and text taken from the message and a tap intent
 * chosen by its type. A new token must be saved, and it must be registered with the local server
 * only once an email is saved.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalnedor.SpecificReliefAct.FCM.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Builds a data message with title, body, type and url, delivers it to a newly created service
     * and returns the intent saved in the notification's content PendingIntent. Every call posts
     * under id 999, so each call reads its own notification.
     */
    private static Intent notified(String type, String url) {
        Bundle data = new Bundle();
        data.putString("title", "New edition");
        data.putString("body", "Sections updated");
        data.putString("type", type);
        data.putString("url", url);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(999);
        assertEquals("SRA", notification.getChannelId());
        assertEquals("New edition", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sections updated", notification.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageBecomesANotificationOpeningWhatItsTypeNames() {
        // Type "app" opens MainActivity. "store" opens market details with url as the package id.
        // "news" opens url as given. A null type and url also open MainActivity.
        assertEquals(MainActivity.class.getName(), notified("app", "").getComponent().getClassName());
        assertEquals("market://details?id=com.example.law", notified("store", "com.example.law").getDataString());
        assertEquals("http://news.example/act", notified("news", "http://news.example/act").getDataString());
        assertEquals(MainActivity.class.getName(), notified(null, null).getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsSavedAndRegisteredWhenTheEmailIsSet() throws Exception {
        StandInServer server = StartApp.startServers(RuntimeEnvironment.getApplication());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // With no email saved, the token is only stored under devid.
        service.onNewToken("token-1");
        assertEquals("token-1", preferences.getString("devid", null));
        preferences.edit().putString("email", "reader@mail.example").commit();
        service.onNewToken("token-2");
        assertTrue(StartApp.idleUntil(() -> !server.pushRegistrations.isEmpty()));
        server.stop();

        // Exactly one registration is expected, so token-1, sent before the email existed, was
        // never posted. The posted fields are devid, email, devtype "android", app_name and
        // registration_sdk "FCM".
        assertEquals(1, server.pushRegistrations.size());
        Map<String, String> registration = server.pushRegistrations.get(0);
        assertEquals("token-2", registration.get("devid"));
        assertEquals("reader@mail.example", registration.get("email"));
        assertEquals("android", registration.get("devtype"));
        assertEquals(AppUtils.appName, registration.get("app_name"));
        assertEquals("FCM", registration.get("registration_sdk"));
    }
}
