/*
 * Activates the app for a phone number. The user types a number and taps the activate button, the
 * number's length is checked, the phone-state permission is obtained, a device code is built, and
 * everything is posted to a registration endpoint. When the permission has to be requested, the
 * flow pauses and onRequestPermissionsResult restarts it through validateAndSubmit, which reads
 * the field again. A success reply stores the number and an isExpired flag of false in default
 * shared preferences, then clears the task and opens MainActivity.
 */
package com.dalnedor.SpecificReliefAct;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

public class Activation extends AppCompatActivity {

    /**
     * Bound in onCreate and read again on every submit.
     */
    EditText phoneField;
    /**
     * Filled by validateAndSubmit and read later by registerUser and handleServerResponse, so
     * these fields carry state from the click through the network call to its callback.
     */
    String phoneNumber = "", deviceCode = "";

    /* Ask for Permission on Android 6+ */
    private Boolean checkPhoneStatePermission() {
        /* If Android 6 or later */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A granted permission returns true at once. Otherwise the system request starts with
            // code 1111 and false is returned, so the caller stops and the answer arrives later in
            // onRequestPermissionsResult. Below API 23, permissions are granted at install time,
            // so the else branch returns true.
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

            switch (result) {
                case PackageManager.PERMISSION_GRANTED:
                    return true;
                default:
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1111);
                    break;
            }

            return false;
        } else {
            /* If Less than Android 6 */
            return true;
        }
    }

    /**
     * Builds the device code by joining the Wi-Fi MAC string and ANDROID_ID with no separator; the
     * IMEI is read and logged but not part of the result. String concatenation turns a null part
     * into the text "null".
     */
    private String getDeviceCode() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE, which is why validateAndSubmit calls getDeviceCode
        // only after checkPhoneStatePermission returns true.
        String imei = tm.getDeviceId();

        Log.e("err", "mac " + macAddress);
        Log.e("err", "android_id " + android_id);
        Log.e("err", "imei " + imei);

        return macAddress + android_id;
    }

    private void handleServerResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Expects a body like {"response":{"status":...,"message":...}}. A missing "response"
            // object gives null here, so the next line throws. The catch below turns that into the
            // server-error toast, as it does for text that is not JSON.
            JSONObject server_response = json.optJSONObject("response");

            String status = server_response.optString("status");
            String message = server_response.optString("message");

            // Only the exact status "success" activates; any other status just shows the server's
            // message.
            if (status.equals("success")) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putBoolean("isExpired", false);
                editor.putString("number", phoneNumber);

                editor.commit();
                editor.apply();

                /* Close All Previous Activities and Start Main Activity */
                finishAffinity();
                // finishAffinity above has already closed this activity and the ones below it in
                // the task, so MainActivity becomes the only screen and Back cannot return here.
                Intent intent = new Intent(Activation.this, MainActivity.class);
                startActivity(intent);
            }

            // Shown after both success and failure, using the server's own message text.
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Server Error :( Please Try Again Later", Toast.LENGTH_LONG).show();
            Log.e("err", e.toString());
        }
    }

    /**
     * Runs on each tap and again after the permission is granted. Example: "  12345 " trims to
     * "12345", which has five characters, so the field shows an error and nothing is sent; seven
     * or more characters go on.
     */
    public void validateAndSubmit() {
        phoneNumber = phoneField.getText().toString().trim();

        if (phoneNumber.isEmpty() || phoneNumber.length() < 7) {
            phoneField.setError("Invalid Phone Number");
        }
        else {
            // False means a permission dialog is pending, so the method simply returns; the grant
            // callback calls it again.
            if (checkPhoneStatePermission()) {
                deviceCode = getDeviceCode();

                Log.e("err", "unique_code\n" + deviceCode);

                // The toast only informs the user; the request below is still sent.
                if (deviceCode.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Unable to identify the device", Toast.LENGTH_SHORT).show();
                }

                /* Send Server Request */
                registerUser();
            }
        }
    }

    /**
     * Posts app_name, phone, code and email as form body parameters and handles the reply
     * asynchronously. The user cannot dismiss the dialog, so it stays up until the callback
     * dismisses it, whether the call succeeded or failed.
     */
    public void registerUser() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Activating");
        progressDialog.setMessage("Please wait while we authenticate your Phone Number");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String email = "";

        try{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Email defaults to an empty string when none is stored; an exception while reading
            // also leaves it empty, and the request still goes out.
            email = preferences.getString("email", "");
        }
        catch (Exception ex){ }

        Ion.with(this)
                .load("https://samplestudio.example/ads/register-user.php")
                .setBodyParameter("app_name", AppUtils.appName)
                .setBodyParameter("phone", phoneNumber)
                .setBodyParameter("code", deviceCode)
                .setBodyParameter("email", email)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.e("err", "result " + result);

                        progressDialog.dismiss();

                        // A non-null e means the call failed, so result is ignored and the
                        // connection toast is shown.
                        if (e == null) {
                            handleServerResponse(result);
                        } else {
                            Log.e("Err", "exception" + e.toString());
                            Toast.makeText(getApplicationContext(), "Whoops :( Please Check Your Internet", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button button = findViewById(R.id.btn_activate);
        phoneField = findViewById(R.id.et_phone);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen; the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // 1111 matches the request code used in checkPhoneStatePermission. An empty
            // grantResults array means the dialog was cancelled, and it counts as a denial.
            case 1111:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    validateAndSubmit();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Provide the Required Permission To Identify Your Device", Toast.LENGTH_SHORT).show();
                }
            default:

        }
    }
}
