/*
 * Robolectric tests of the activation screen, reached through the main screen's menu. Each test
 * types a phone number and presses the activate button. A local server is started before each test
 * and stopped after it, so the screen's network calls have somewhere to go. The tests cover a
 * refused registration, a too-short number and a missing phone-state permission.
 */
package com.dalnedor.SpecificReliefAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * The same array is passed to both grantPermissions and onRequestPermissionsResult.
     */
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    private StandInServer server;

    @Before
    public void startServers() throws Exception {
        server = StartApp.startServers(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() {
        server.stop();
    }

    /**
     * Goes through the real menu item instead of starting Activation directly. The screen is
     * returned right after the click, so work the click starts in the background may still be
     * running.
     */
    private static Activation openActivation(String phone) {
        MainActivity main = StartApp.startMain(0);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_activation));
        Activation activation = StartApp.openStarted(main, Activation.class);
        ((EditText) activation.findViewById(R.id.et_phone)).setText(phone);
        activation.findViewById(R.id.btn_activate).performClick();
        return activation;
    }

    @Test
    public void theRegistrationServerRefusesAndActivationStaysAsItWas() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // isExpired is set to true first so the test can show it is still true after the refusal.
        // Together with no "number" key and a screen that is not finishing, that shows nothing was
        // saved.
        preferences.edit().putBoolean("isExpired", true).commit();

        Activation activation = openActivation("03001234567");
        // The reply arrives asynchronously, so the test idles until some toast appears.
        assertTrue(StartApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Whoops :( Please Check Your Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(preferences.getBoolean("isExpired", false));
        assertFalse(preferences.contains("number"));
        assertFalse(activation.isFinishing());
    }

    @Test
    public void aShortNumberIsAnError() {
        // Five digits are expected to set an error on the field, not to show a toast.
        EditText phone = openActivation("12345").findViewById(R.id.et_phone);
        assertEquals("Invalid Phone Number", phone.getError().toString());
    }

    @Test
    public void withoutThePermissionItAsksAndADenialIsToasted() {
        // The permission is not granted here, so the click must request it and show no toast yet.
        Activation activation = openActivation("03001234567");
        assertEquals(PHONE_STATE[0], shadowOf(activation).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A denial is fed back with request code 1111 and must produce the explaining toast.
        activation.onRequestPermissionsResult(1111, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please Provide the Required Permission To Identify Your Device", ShadowToast.getTextOfLatestToast());
    }
}
