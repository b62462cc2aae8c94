/*
 * Checks tutorials handed to the page in escaped chunks and outside links opened as VIEW intents,
 * with web addresses used when no store app handles the market scheme. It also checks back
 * handling from listings, the premium modal, finished tasks and robot battles. The opened helper
 * drains the started intents so each test compares them in the order they were started.
 */
package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 9, 15 and 16: tutorials, outside links and back navigation. */
public class NavigationTest extends AppTestBase {
    /**
     * Lists the started activities as action plus data, in the order they were started, by adding
     * each one at index 0.
     */
    List<String> opened() {
        List<String> uris = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            uris.add(0, i.getAction() + " " + i.getDataString()); // the latest comes first
        }
        return uris;
    }

    @Test
    public void tutorialReachesThePageInChunks() throws Exception {
        start();
        // The hash names the Basics section, tutorial 0 and Variables, which matches the asset
        // tutorials/Basics/Variables.html.
        go("#Basics#opened-tutorial#tutorial#0#Variables");
        String html;
        try (InputStream in = app.getAssets().open("tutorials/Basics/Variables.html")) {
            html = new String(in.readAllBytes());
        }
        assertEquals("resetTutorialContent()", calls().get(0));
        assertEquals("setTutorialContent()", calls().get(calls().size() - 1));
        // More than three calls means the file arrived in at least two chunks.
        assertTrue(calls().size() > 3);
        StringBuilder handed = new StringBuilder();
        for (String call : calls().subList(1, calls().size() - 1)) {
            assertTrue(call.startsWith("addContentToTutorialHTML('") && call.endsWith("')"));
            String literal = call.substring("addContentToTutorialHTML('".length(), call.length() - 2);
            // Undoes each chunk's JavaScript escaping: a backslash before n becomes a newline and
            // before any other character leaves that character. The joined chunks must then equal
            // the file byte for byte.
            handed.append(Pattern.compile("\\\\(.)").matcher(literal)
                    .replaceAll(m -> Matcher.quoteReplacement(m.group(1).equals("n") ? "\n" : m.group(1))));
        }
        assertEquals(html, handed.toString());

        calls().clear();
        // A missing tutorial yields a single failure paragraph between the same reset and set
        // calls.
        go("#Basics#opened-tutorial#tutorial#0#Missing");
        assertEquals("[resetTutorialContent(), addContentToTutorialHTML('<p>Failed Loading Contents.</p>'), setTutorialContent()]",
                calls().toString());
    }

    @Test
    public void outsideLinksOpenMailBrowserAndStore() {
        start();
        go("#email-time");
        go("#go-to-privacy-policy");
        go("#go-to-terms-and-conditions");
        go("#open-subscription-in-google-play");
        go("#apps#open-other-app#csharp");
        // Robolectric accepts every started intent here, so the store links keep the market
        // scheme.
        assertEquals(List.of(
                "android.intent.action.VIEW mailto:contact@mail.example?subject=Feedback&body=I have an idea how to improve this application.",
                "android.intent.action.VIEW " + Configs.privacyPolicyUrl,
                "android.intent.action.VIEW " + Configs.termsAndConditionUrl,
                "android.intent.action.VIEW market://account/subscriptions",
                "android.intent.action.VIEW market://details?id=com.csharp.champ"), opened());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStore() {
        start();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers only a browser for https. checkActivities makes starting an intent that
        // nothing handles fail, so the app falls back from market: to the Play web addresses.
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        shadowOf(app.getApplication()).checkActivities(true);

        go("#open-subscription-in-google-play");
        // coding-champ maps to a package id that differs from its name, unlike csharp in the
        // previous test.
        go("#apps#open-other-app#coding-champ");
        assertEquals(List.of("android.intent.action.VIEW https://play.google.com/store/account/subscriptions",
                "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.crazycoding"), opened());
    }

    @Test
    public void backFromAListingGoesToTheTutorials() {
        start();
        go("#tests-listing");
        // Back from a listing asks the page to show the tutorials listing instead of leaving the
        // app.
        app.onBackPressed();
        assertEquals("[redirectToTutorialsListing()]", calls().toString());
    }

    @Test
    public void goBackSkipsPremiumEntriesAndFinishedTasks() {
        start();
        go("#tutorials-listing");
        go("#java#opened-test#5#task-completed");
        go("#show-premium#");
        go("#profile");
        calls().clear();
        // From #profile, going back passes over the #show-premium# entry and the finished-task
        // entry and lands on #tutorials-listing. On the way it closes the dialog, any modals and
        // the side nav.
        go("#go-back-35igbpMV");
        assertEquals("[closeSwal(), closeOpenedModals(), closeSideNavIfOpened()]", calls().toString());
        assertEquals(MainActivity.webViewBaseUrl + "#tutorials-listing", MainActivity.view.getUrl());

        go("#show-premium#");
        calls().clear();
        // With the premium modal open, going back only hides it. The history still ends at
        // #tutorials-listing, so the premium hash was never added to it.
        go("#go-back-35igbpMV");
        assertEquals("[hidePremiumModal()]", calls().toString());
        assertEquals(MainActivity.webViewBaseUrl + "#tutorials-listing", MainActivity.previous.get(MainActivity.previous.size() - 1));
    }

    @Test
    public void backFromARobotBattleAsksFirst() {
        start();
        go("#robots-listing");
        go("#robots-listing#robot-battle#Easy");
        calls().clear();
        // During a robot battle, back asks the page to confirm instead of leaving.
        app.onBackPressed();
        assertEquals("[promptRoborBattleBeforeExit()]", calls().toString());
    }
}
