/*
 * Handles the redirect back from Apple sign-in. It stores the redirect's code and email in static
 * fields, then hands control to a fresh MainActivity task with the fromAppleAuth extra set.
 */
package com.melbetro.champ;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AppleAuthCallbackActivity extends AppCompatActivity {
    public static String email = "";
    public static String receivedCode = "";
    public static boolean requestForAuthenticationWasSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the redirect back from Apple sign-in carries the code and, on the first sign-in only, the email
        Uri data = getIntent().getData();
        if (data != null) {
            String code = data.getQueryParameter("code");
            String emailFromApple = data.getQueryParameter("email");
            // A missing query parameter is stored as an empty string, so neither field is ever
            // null. With no data at all, the values from an earlier redirect stay.
            receivedCode = code == null ? "" : code;
            email = emailFromApple == null ? "" : emailFromApple;
            requestForAuthenticationWasSent = false;
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromAppleAuth", true);
        // Clearing the task replaces any MainActivity already running, so the new one is created
        // with the fromAppleAuth extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
