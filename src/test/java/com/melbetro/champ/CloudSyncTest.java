/*
 * Runs the app against a CloudProgressServer on a free port, started before and stopped after each
 * test. It checks uploads of the page's unsynced changes: merging into the server's stored
 * progress, keeping changes on failure or when they arrive mid-upload, and skipping users who are
 * not signed in. It also covers the upload on close and the sync that comes before sign-out and
 * account deletion. The server's progress is keyed by email: plus the address that signIn sets.
 */
package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbetro.champ.server.CloudProgressServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

/** Jobs 7 and 8: sync with the server replacement, sign-out and account deletion. */
public class CloudSyncTest extends AppTestBase {
    /**
     * The tests seed and read server.progress directly.
     */
    CloudProgressServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudProgressServer(0);
        // Set before start() so the app talks to this server, not the unreachable address
        // AppHost.reset sets.
        Configs.mobileAppUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The page records unsynced changes: a puzzle, a robot win, a project and the coins. */
    void recordChanges(int coins) throws Exception {
        // The changes are a delta: puzzle 3 in JavaScript, one Easy Basics robot win, project 5,
        // and the given coins added.
        String data = "{\"langProgress\":{\"JavaScript\":{\"tests\":{},\"puzzles\":[3],\"examGrades\":{}}},"
                + "\"robotBattles\":{\"Basics\":{\"Easy\":1}},\"projects\":[5],\"challenges\":[],\"coins\":" + coins + "}";
        // The three steps clear the buffer, append the URL-encoded JSON, then save it as
        // unuploaded changes. Unlike go, no settle follows, so this also works while a test holds
        // server.progress.
        for (String step : new String[] {"reset-unuploaded-changes-data-string#null",
                "add-unuploaded-changes-to-string#null#" + URLEncoder.encode(data, "US-ASCII"), "save-unuploaded-changes#null"}) {
            MainActivity.view.loadUrl(MainActivity.webViewBaseUrl + "#p#save#" + step);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cloudButtonUploadsChangesAndTakesTheServersProgress() throws Exception {
        start();
        // The server already holds default language stats, default robot wins, project 2,
        // challenge 8 and 40 coins.
        JSONObject stored = new JSONObject()
                .put("langProgress", new JSONObject(app.getDefaultLangStatsObject().toString()))
                .put("robotBattles", app.getDefaultRobotBattlesWinsData())
                .put("projects", new JSONArray("[2]")).put("challenges", new JSONArray("[8]")).put("coins", 40);
        server.progress.put("email:ada@example.com", stored);
        signIn();
        recordChanges(4);
        go("#cloud#save#upload-cloud-changes#null");

        // The upload merges the delta into the server's copy: puzzle 3 is added, projects [2] plus
        // [5] give [2,5], and 40 + 4 = 44 coins.
        assertEquals(3, stored.getJSONObject("langProgress").getJSONObject("JavaScript").getJSONArray("puzzles").getInt(0));
        assertEquals("[2,5]", stored.getJSONArray("projects").toString());
        assertEquals(44, stored.getInt("coins"));
        JSONObject unuploaded = json(MainActivity.unuploadedChangesFile);
        assertFalse(unuploaded.getBoolean("has-changes"));
        // The stored sync date is the same one handed to the page in both calls.
        String date = unuploaded.getString("last-cloud-sync-date");
        assertFalse(date.isEmpty());
        assertTrue(calls().contains("successfulCloudUpload(\"" + date + "\", true)"));
        assertTrue(calls().contains("setLastCloudSyncDate(\"" + date + "\")"));
        // The merged progress is written back to every local file, including challenge 8, which
        // only the server had.
        assertEquals(3, json(MainActivity.langStatsFile).getJSONObject("JavaScript").getJSONArray("puzzles").getInt(0));
        assertEquals(1, json(MainActivity.robotBattleWinsFile).getJSONObject("Basics").getInt("Easy"));
        assertEquals("[2,5]", new JSONArray(app.readFile(MainActivity.projectsFile)).toString());
        assertEquals("[8]", new JSONArray(app.readFile(MainActivity.solvedChallengesFile)).toString());
        assertEquals(44, json(MainActivity.basicUserInfoFile).getInt("coins"));
    }

    @Test
    public void withoutChangesOnlyTheAppStartFetchesProgress() throws Exception {
        start();
        signIn();
        go("#cloud#save#upload-cloud-changes#null");
        // With nothing recorded, the button only tells the page and sends nothing, so the server
        // stays empty.
        assertEquals("[noChangesToUpload()]", calls().toString());
        assertTrue(server.progress.isEmpty());

        controller.pause().stop().destroy();
        // A fresh start for a signed-in user fetches progress, which creates the server entry and
        // records a sync date.
        start();
        assertTrue(server.progress.containsKey("email:ada@example.com"));
        assertFalse(json(MainActivity.unuploadedChangesFile).getString("last-cloud-sync-date").isEmpty());
    }

    @Test
    public void failedUploadKeepsTheChanges() throws Exception {
        start();
        signIn();
        recordChanges(4);
        // Stopping the server makes the upload fail.
        server.stop();
        go("#cloud#save#upload-cloud-changes#null");
        assertEquals("[failedCloudUpload()]", calls().toString());
        assertTrue(json(MainActivity.unuploadedChangesFile).getBoolean("has-changes"));
    }

    @Test
    public void changesMadeWhileTheUploadIsUnderwayStayToBeUploaded() throws Exception {
        start();
        signIn();
        recordChanges(4);
        // Holding server.progress blocks the server while it handles the upload, so the second
        // recordChanges lands mid-upload. The server ends with 4 coins, and 6 - 4 = 2 coins stay
        // as unuploaded changes.
        synchronized (server.progress) { // the server waits until the page has recorded 2 more coins
            MainActivity.view.loadUrl(MainActivity.webViewBaseUrl + "#cloud#save#upload-cloud-changes#null");
            recordChanges(6);
        }
        // Settles only after the lock is released, so the upload and its response can finish.
        AppHost.settle();
        assertEquals(4, server.progress.get("email:ada@example.com").getInt("coins"));
        JSONObject unuploaded = json(MainActivity.unuploadedChangesFile);
        assertTrue(unuploaded.getBoolean("has-changes"));
        assertEquals(2, unuploaded.getJSONObject("data").getInt("coins"));
    }

    @Test
    public void signOutReportsAnErrorFromTheServer() throws Exception {
        start();
        signIn();
        recordChanges(4);
        // The /moved path gets an error from the server, and sign-out reports a failed upload
        // without logging out.
        Configs.mobileAppUrl = server.url() + "/moved";
        go("#account#save#account-sign-out#null");
        assertEquals("[failedCloudUpload()]", calls().toString());
    }

    @Test
    public void nothingIsSentForAUserWhoIsNotSignedIn() throws Exception {
        start();
        recordChanges(4);
        go("#cloud#save#upload-cloud-changes#null");
        // Pausing and stopping uploads for a signed-in user; here it sends nothing and the changes
        // stay recorded.
        controller.pause().stop();
        AppHost.settle();
        assertTrue(calls().isEmpty());
        assertTrue(server.progress.isEmpty());
        assertTrue(json(MainActivity.unuploadedChangesFile).getBoolean("has-changes"));
    }

    @Test
    public void closingTheAppUploadsTheChanges() throws Exception {
        start();
        signIn();
        recordChanges(4);
        controller.pause().stop();
        AppHost.settle();
        assertEquals(4, server.progress.get("email:ada@example.com").getInt("coins"));
        assertFalse(json(MainActivity.unuploadedChangesFile).getBoolean("has-changes"));
    }

    @Test
    public void accountDeletionIsRequestedAfterTheSync() throws Exception {
        start();
        signIn();
        recordChanges(4);
        // Deletion starts with a sync, and the page is asked to make the scheduling request after
        // it.
        go("#account#save#account-deletion-beginning#null");
        assertTrue(calls().contains("makeScheduleAccountForDeletionRequest()"));
        assertEquals(4, server.progress.get("email:ada@example.com").getInt("coins"));

        go("#account#save#on-account-schedule-finish#null");
        assertTrue(calls().contains("logout('register')"));
        // After scheduling, the user is logged out to the register screen and the stored id drops
        // to 0.
        assertEquals(0, json(MainActivity.basicUserInfoFile).getInt("id"));
    }

    @Test
    public void signOutAfterTheSyncResetsEveryFile() throws Exception {
        start();
        signIn();
        // Project and challenge progress, so the reset below has files that differ from their
        // defaults.
        go("#p#save#unlock-project#JavaScript#4");
        go("#challenges#save#challenge-completed#null#31");
        recordChanges(4);
        go("#account#save#account-sign-out#null");

        assertEquals(4, server.progress.get("email:ada@example.com").getInt("coins"));
        assertTrue(calls().contains("logout('login')"));
        // After the sync, sign-out resets every file to its default content.
        assertEquals(app.getDefaultBasicUserInfo().toString(), json(MainActivity.basicUserInfoFile).toString());
        assertEquals(app.getDefaultLangStatsObject().toString(), json(MainActivity.langStatsFile).toString());
        assertEquals(app.getDefaultRobotBattlesWinsData().toString(), json(MainActivity.robotBattleWinsFile).toString());
        assertEquals("[]", app.readFile(MainActivity.projectsFile).trim());
        assertEquals("[]", app.readFile(MainActivity.solvedChallengesFile).trim());
        assertEquals("{}", app.readFile(MainActivity.challengesChaptersProgressFile).trim());
        assertEquals(app.getDefaultUnuploadedChanges().toString(), json(MainActivity.unuploadedChangesFile).toString());
    }
}
