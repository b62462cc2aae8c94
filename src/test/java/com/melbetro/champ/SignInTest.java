/*
 * Robolectric tests for Google and Apple sign-in. Each test starts the app and calls go with a
 * page anchor. It then checks the activities the app started and the script calls recorded for the
 * page. Google sign-in is tested with a returned account and with a cancel, both online and
 * offline. Apple sign-in is followed from the browser tab the app opens, through the redirect
 * activity, to a fresh MainActivity that signs in.
 */
package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: Google and Apple sign-in. */
public class SignInTest extends AppTestBase {
    /** Opens the sign-in screen from the page; the screen answers with an account, or with none. */
    void googleSignIn(String email) {
        go("#google-sign-in");
        ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(app.RC_SIGN_IN, screen.requestCode);
        // A null email stands for a cancelled screen, so there is no result data and the code is
        // RESULT_CANCELED. Otherwise the intent carries the email and a fixed idToken "tok-1",
        // which googleAccountIsHandedToThePage expects to see passed to socialSignIn.
        Intent result = email == null ? null : new Intent().putExtra("email", email).putExtra("idToken", "tok-1");
        shadowOf(app).receiveResult(screen.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        AppHost.settle();
    }

    @Test
    public void googleAccountIsHandedToThePage() {
        start();
        googleSignIn("ada@example.com");
        assertEquals("[socialSignIn('Google', \"ada@example.com\", 'tok-1')]", calls().toString());
    }

    @Test
    public void cancelledGoogleSignInShowsAToastOnlineAndTheDisconnectedModalOffline() {
        start();
        googleSignIn(null);
        assertTrue(ShadowToast.showedToast("Google sign in failed."));
        assertTrue(calls().isEmpty());

        AppHost.network(false);
        // The list is cleared so that the exact match below sees only what the offline cancel
        // produced: the modal call, in place of the online toast.
        calls().clear();
        googleSignIn(null);
        assertEquals("[showDisconnectedModal()]", calls().toString());
    }

    @Test
    public void appleRedirectRestartsTheAppWhichSignsInOnce() {
        start();
        go("#apple-sign-in");
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The auth URL must ask for response_type=code and end with the redirect URL, which is how
        // the code comes back to the app.
        assertTrue(tab.getDataString().startsWith(Configs.appleLoginAuthURL + "?response_type=code&"));
        assertTrue(tab.getDataString().endsWith("&redirect_uri=" + Configs.appleLoginRedirectUrl));

        // This is the redirect a browser would send: the app's own scheme with the code and a
        // URL-encoded email, marked BROWSABLE so that the lookup below checks the manifest filter
        // a browser link would hit.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("com.melbetro.champ://apple-auth?code=c0de&email=ada%40example.com"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0);
        assertEquals(AppleAuthCallbackActivity.class.getName(), handler.activityInfo.name);
        // setup() runs the callback activity through create, start and resume. By then it must
        // have finished itself and started MainActivity with fromAppleAuth set.
        Activity callback = Robolectric.buildActivity(AppleAuthCallbackActivity.class, redirect).setup().get();
        assertTrue(callback.isFinishing());
        Intent restart = shadowOf(callback).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("fromAppleAuth", false));

        // The first MainActivity is torn down so that the restart intent starts a fresh instance,
        // as a real relaunch would.
        controller.pause().stop().destroy();
        calls().clear();
        AppHost.start(restart);
        go("#tutorials-listing");
        // The count must be exactly one, which catches a double sign-in. The email arrives decoded
        // from %40 to @, and the code arrives in double quotes.
        assertEquals(1, calls().stream().filter("socialSignIn('Apple', \"ada@example.com\", \"c0de\")"::equals).count());
        assertFalse(calls().stream().anyMatch(c -> c.startsWith("socialSignIn('Google'")));
    }
}
