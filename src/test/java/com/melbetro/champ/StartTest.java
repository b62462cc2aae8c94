/*
 * Robolectric tests of what MainActivity does at launch. With no stored files, it writes default
 * JSON files and hands their contents to the page in a fixed order of script calls. With files in
 * an older shape, it rewrites them in the current shape and asks the page for a legacy cloud
 * upload.
 */
package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class StartTest extends AppTestBase {
    @Test
    public void firstStartWritesDefaultsAndHandsThemToThePage() throws Exception {
        app = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
        List<String> calls = calls();

        // The default lang stats file has six top-level keys, and the test pins that count.
        assertEquals(6, json(MainActivity.langStatsFile).length());
        assertEquals(0, json(MainActivity.robotBattleWinsFile).getJSONObject("OOP").getInt("Hard"));
        JSONObject user = json(MainActivity.basicUserInfoFile);
        assertEquals(0, user.getInt("id"));
        assertEquals("dark", user.getString("color-mode"));
        assertEquals(0, new JSONArray(app.readFile(MainActivity.projectsFile)).length());
        assertEquals(0, new JSONArray(app.readFile(MainActivity.solvedChallengesFile)).length());
        assertEquals(0, json(MainActivity.purchasesInfoFile).length());
        assertEquals(0, json(MainActivity.challengesChaptersProgressFile).length());
        JSONObject unuploaded = json(MainActivity.unuploadedChangesFile);
        assertFalse(unuploaded.getBoolean("has-changes"));
        assertFalse(unuploaded.getBoolean("needs-to-do-legacy-cloud-upload"));

        assertTrue(MainActivity.view.getUrl().endsWith("index.html#start-app"));
        // Lang stats reach the page in chunks through addContentToLangScoresString, closed by
        // stringToJSONForLangStats(). The order checked is: last chunk, then initializeBasicData
        // with the empty strings, id 0 and 'dark', then startApp().
        int lastChunk = calls.lastIndexOf("stringToJSONForLangStats()");
        int basicData = calls.indexOf("initializeBasicData('','',0, 'dark', false, '')");
        assertTrue(calls.get(lastChunk - 1).startsWith("addContentToLangScoresString('"));
        assertTrue(lastChunk < basicData && basicData < calls.indexOf("startApp()"));
        assertTrue(calls.contains("setCoins(0)"));
        // A fresh install needs no legacy upload, unlike the migrated case in oldFilesAreMigrated.
        assertFalse(calls.contains("uploadCloudProgressLegacy()"));
    }

    @Test
    public void oldFilesAreMigrated() throws Exception {
        // In the old lang stats shape, the key is "JS" and its value is a JSON string rather than
        // an object. Migration renames the key to JavaScript, parses the value, and keeps t1 at 3.
        storedFile(MainActivity.langStatsFile, "{\"JS\":\"{\\\"tests\\\":{\\\"t1\\\":3},\\\"puzzles\\\":[2],\\\"examGrades\\\":{}}\"}");
        // Old user info lacks color-mode and apple_identificator. Migration adds them as "dark"
        // and "" and keeps coins at 7.
        storedFile(MainActivity.basicUserInfoFile, "{\"email\":\"old@example.com\",\"username\":\"old\",\"coins\":7,\"id\":3}");
        app = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();

        assertTrue(calls().contains("uploadCloudProgressLegacy()"));
        JSONObject langStats = json(MainActivity.langStatsFile);
        assertFalse(langStats.has("JS"));
        assertEquals(3, langStats.getJSONObject("JavaScript").getJSONObject("tests").getInt("t1"));
        JSONObject user = json(MainActivity.basicUserInfoFile);
        assertEquals("dark", user.getString("color-mode"));
        assertEquals("", user.getString("apple_identificator"));
        assertEquals(7, user.getInt("coins"));
        assertTrue(json(MainActivity.unuploadedChangesFile).getBoolean("needs-to-do-legacy-cloud-upload"));
    }
}
