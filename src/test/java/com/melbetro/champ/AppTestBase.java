package com.melbetro.champ;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Runs the app as the phone joins it, with the WebView played by ShadowPageWebView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public abstract class AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity app;

    @Before
    public void resetHost() {
        AppHost.reset();
    }

    /** Launches the app, lets its first page load finish, and forgets the calls made so far. */
    MainActivity start() {
        controller = AppHost.start(new Intent(Intent.ACTION_MAIN));
        app = controller.get();
        calls().clear();
        return app;
    }

    List<String> calls() {
        return AppHost.calls();
    }

    void go(String hash) {
        AppHost.go(hash);
    }

    JSONObject json(String file) throws JSONException {
        return new JSONObject(app.readFile(file));
    }

    /** A file the app finds in its storage, as left by an earlier version or run. */
    static void storedFile(String name, String content) throws IOException {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes());
        }
    }

    /** A signed-in user, as the page's sign-in leaves them. */
    void signIn() {
        go("#profile#save#set-email#null#ada@example.com");
        go("#profile#save#set-after-success-response-data#null#12#ada");
    }
}
