/*
 * Runs the app under Robolectric against a local CloudProgressServer and replays a file of user
 * events, one per line, printing what the app did after each event. Events are matched in order:
 * back, offline or online, google answering the last sign-in request, open with a URI resolved
 * through the package manager, and anything else navigated to as a URL or hash. The print step
 * reads on from counters into the shadow's call and page lists and the toast list, so each item is
 * printed once. After the last event, MainActivity is torn down and every stored file is dumped.
 */
package com.melbetro.champ;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.melbetro.champ.server.CloudProgressServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): runs the app in Robolectric with the server replacement, playing the WebView and
 * the user from the events file named by -Devents, and prints what the app does. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class AppRunner {
    /**
     * The current MainActivity. startOwn replaces it when an own intent starts MainActivity anew.
     */
    private ActivityController<MainActivity> main;
    /**
     * The last intent started for a result without a component. A google event answers it, and
     * until one is seen, google events fall through to plain navigation.
     */
    private Intent signIn;
    /**
     * This field and the next two count the calls, pages and toasts already printed, so print
     * resumes from where it stopped.
     */
    private int printedCalls;
    private int printedPages;
    private int printedToasts;

    @Test
    public void run() throws Exception {
        AppHost.reset();
        // Port 0 lets the server pick a free port, and its url is given to the app before the
        // start.
        CloudProgressServer server = new CloudProgressServer(0);
        Configs.mobileAppUrl = server.url();
        main = AppHost.start(new Intent(Intent.ACTION_MAIN));
        print();
        for (String event : Files.readAllLines(Paths.get(System.getProperty("events")))) {
            event = event.trim();
            if (event.isEmpty()) {
                continue;
            }
            System.out.println("> " + event);
            String[] words = event.split(" ");
            if (event.equals("back")) {
                main.get().onBackPressed();
            } else if (event.equals("offline") || event.equals("online")) {
                AppHost.network(event.equals("online"));
            } else if (words[0].equals("google") && signIn != null) {
                // Fewer than three words means the user cancelled, which gives RESULT_CANCELED
                // with no data. For example, google name tok gives RESULT_OK with the extras
                // email=name and idToken=tok.
                Intent account = words.length < 3 ? null : new Intent().putExtra("email", words[1]).putExtra("idToken", words[2]);
                shadowOf(main.get()).receiveResult(signIn, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
            } else if (words[0].equals("open")) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
                // Only a link that resolves to an activity of this package is started; anything
                // else is reported instead.
                if (found == null || !found.activityInfo.packageName.equals(BuildConfig.APPLICATION_ID)) {
                    System.out.println("intent: nothing in the app opens " + words[1]);
                } else {
                    startOwn(view.setClassName(BuildConfig.APPLICATION_ID, found.activityInfo.name));
                }
            } else {
                AppHost.go(event);
                printedPages++; // the event's own navigation
            }
            // Settles again after each event, so work it triggered finishes before print.
            AppHost.settle();
            print();
        }
        // Tearing down runs the pause and stop paths, which upload pending changes for a signed-in
        // user, before the files are printed.
        main.pause().stop().destroy();
        AppHost.settle();
        print();
        for (String file : new String[]{MainActivity.langStatsFile, MainActivity.robotBattleWinsFile, MainActivity.basicUserInfoFile,
                MainActivity.projectsFile, MainActivity.purchasesInfoFile, MainActivity.challengesChaptersProgressFile,
                MainActivity.solvedChallengesFile, MainActivity.unuploadedChangesFile}) {
            System.out.println("file " + file + ": " + main.get().readFile(file).trim());
        }
        server.stop();
    }

    /** Android starts the app's own activity; a MainActivity started on a cleared task replaces the one shown. */
    private void startOwn(Intent intent) throws ClassNotFoundException {
        // Loads the component's class by reflection. asSubclass throws ClassCastException if it is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (type == MainActivity.class) {
            // The old MainActivity is destroyed before the new one starts, as on a cleared task,
            // so only one is live.
            main.pause().stop().destroy();
            main = AppHost.start(intent);
        } else {
            // Any other own activity runs its whole life at once, and printing before it is
            // destroyed shows what it did.
            ActivityController<? extends Activity> other = Robolectric.buildActivity(type, intent).setup();
            AppHost.settle();
            print();
            other.pause().stop().destroy();
        }
    }

    /** Prints the calls into the page, the pages the app loads, the intents sent out of the app and the toasts since the last print. */
    private void print() throws ClassNotFoundException {
        while (printedCalls < AppHost.calls().size()) {
            System.out.println("js: " + AppHost.calls().get(printedCalls++));
        }
        while (printedPages < ShadowPageWebView.pages.size()) {
            System.out.println("page: " + ShadowPageWebView.pages.get(printedPages++));
        }
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Drains the queue of started intents until it returns null.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main.get()).getNextStartedActivityForResult()) != null; ) {
            started.add(0, next); // the latest comes first
        }
        for (ShadowActivity.IntentForResult forResult : started) {
            Intent intent = forResult.intent;
            // Intents aimed at a class in this package are run here rather than only printed.
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith(BuildConfig.APPLICATION_ID + ".")) {
                startOwn(intent);
            } else if (intent.getComponent() != null) { // a library's own screen
                System.out.println("intent: " + intent.toUri(0));
            } else {
                // A non-negative request code marks a start for a result. That intent is kept as
                // signIn for a later google event.
                if (forResult.requestCode >= 0) {
                    signIn = intent;
                }
                System.out.println("intent: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()));
            }
        }
        while (printedToasts < ShadowToast.shownToastCount()) {
            Toast toast = shadowOf(app).getShownToasts().get(printedToasts++);
            // The toast's text is read from its shadow by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
    }
}
