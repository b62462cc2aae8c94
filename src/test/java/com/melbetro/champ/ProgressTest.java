/*
 * Drives the page's #save# hashes and checks the stored files. It covers learning progress and the
 * coins it earns or costs, robot battle fees, account data and challenge progress. It also covers
 * data handed in chunks for cloud restore and for unsynced changes. After save come the action,
 * then a language or null, then the values.
 */
package com.melbetro.champ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

/** Jobs 2 to 6: what the page saves through #save# hashes. */
public class ProgressTest extends AppTestBase {
    int coins() throws Exception {
        return json(MainActivity.basicUserInfoFile).getInt("coins");
    }

    JSONObject lang(String name) throws Exception {
        return json(MainActivity.langStatsFile).getJSONObject(name);
    }

    /** Data as the page hands it: URL-encoded, with '+' left as it is, in chunks of 20. */
    void handIn(String reset, String add, String data) throws Exception {
        // URLEncoder turns '+' into %2B; replacing it back leaves '+' raw, so C++ stays as it is
        // while braces and quotes are percent-encoded.
        String encoded = URLEncoder.encode(data, "US-ASCII").replace("%2B", "+");
        go("#p#save#" + reset + "#null");
        // Chunks of 20 characters: a 45-character encoding goes in as 20, 20 and 5.
        for (int i = 0; i < encoded.length(); i += 20) {
            go("#p#save#" + add + "#null#" + encoded.substring(i, Math.min(encoded.length(), i + 20)));
        }
    }

    @Test
    public void learningProgressIsStoredWithItsCoins() throws Exception {
        start();
        // Coins after each step: a puzzle gives 1, and a test score of 3 gives 4. The exam grade
        // alone adds nothing, and exams-coins for B adds 5 to make 9. A Hard robot win adds 50 to
        // 59, a Medium draw adds 10 to 69, and unlocking a project takes 10 back to 59.
        go("#p#save#puzzles#JavaScript#7");
        assertEquals(7, lang("JavaScript").getJSONArray("puzzles").getInt(0));
        assertEquals(1, coins());
        go("#p#save#tests#Python#loops#3");
        assertEquals(3, lang("Python").getJSONObject("tests").getInt("loops"));
        assertEquals(4, coins());
        go("#p#save#exams#Java#final#B");
        assertEquals("B", lang("Java").getJSONObject("examGrades").getString("final"));
        assertEquals(4, coins());
        go("#p#save#exams-coins#Java#final#B");
        assertEquals(9, coins());
        go("#p#save#robot-battles#PHP#OOP#Hard");
        assertEquals(1, json(MainActivity.robotBattleWinsFile).getJSONObject("OOP").getInt("Hard"));
        assertEquals(59, coins());
        // A draw records 0 wins for Medium yet still pays coins.
        go("#p#save#robot-battles-draw#PHP#Basics#Medium");
        assertEquals(0, json(MainActivity.robotBattleWinsFile).getJSONObject("Basics").getInt("Medium"));
        assertEquals(69, coins());
        go("#p#save#theme#JavaScript#light");
        assertEquals("light", json(MainActivity.basicUserInfoFile).getString("color-mode"));
        go("#p#save#unlock-project#JavaScript#4");
        assertEquals("[4]", new JSONArray(app.readFile(MainActivity.projectsFile)).toString());
        assertEquals(59, coins());
        // C##2 is stored as puzzle 2 for C#, so the # that belongs to the language name survives
        // the split.
        go("#p#save#puzzles#C##2");
        assertEquals(2, lang("C#").getJSONArray("puzzles").getInt(0));
    }

    @Test
    public void coinsNeverGoBelowZero() throws Exception {
        start();
        // With 0 coins, the unlock still stores the project, and the 10-coin cost stops at 0.
        go("#p#save#unlock-project#JavaScript#4");
        assertEquals("[4]", new JSONArray(app.readFile(MainActivity.projectsFile)).toString());
        assertEquals(0, coins());
    }

    @Test
    public void robotBattleFeeFollowsTheDifficulty() throws Exception {
        start();
        // A test score of 100 gives 100 coins. The battle fees then take 5, 10 and 25: 100 to 95
        // to 85 to 60.
        go("#p#save#tests#Java#t#100");
        go("#robots-listing#robot-battle#Easy");
        assertEquals(95, coins());
        go("#robots-listing#robot-battle#Medium");
        assertEquals(85, coins());
        go("#robots-listing#robot-battle#Hard");
        assertEquals(60, coins());
    }

    @Test
    public void accountDataIsStored() throws Exception {
        start();
        signIn();
        go("#profile#save#set-apple-identificator#null#apple-7");
        // A solved challenge adds 5 coins, the only coins earned in this test.
        go("#challenges#save#challenge-completed#null#31");
        JSONObject user = json(MainActivity.basicUserInfoFile);
        assertEquals("ada@example.com", user.getString("email"));
        assertEquals(12, user.getInt("id"));
        assertEquals("ada", user.getString("username"));
        assertEquals("apple-7", user.getString("apple_identificator"));
        assertEquals("[31]", new JSONArray(app.readFile(MainActivity.solvedChallengesFile)).toString());
        assertEquals(5, coins());

        // Challenge progress arrives as a string built in pieces: reset, append the raw pieces,
        // then save parses {"loops":3}.
        go("#challenges#save#reset-challenge-progress-data-string#null");
        go("#challenges#save#add-challenge-progress-to-string#null#{\"loops\":");
        go("#challenges#save#add-challenge-progress-to-string#null#3}");
        go("#challenges#save#save-challenge-progress#null");
        assertEquals(3, json(MainActivity.challengesChaptersProgressFile).getInt("loops"));

        // The page marks the purchase as verified by the server.
        go("#premium#save#set-verified-with-server-success#null");
        assertTrue(json(MainActivity.purchasesInfoFile).getBoolean("verified-with-server"));
    }

    @Test
    public void progressHandedByThePageIsRestored() throws Exception {
        start();
        // Unquoted keys such as C++ are accepted by the org.json parser.
        handIn("reset-cloud-data-string", "add-cloud-data-to-string", "{\"langProgress\":{C++:{\"tests\":{},\"puzzles\":[4],\"examGrades\":{}},"
                + "JavaScript:{\"tests\":{\"t\":2},\"puzzles\":[],\"examGrades\":{}}},\"projects\":[1,5],\"coins\":42}");
        // save-cloud-data writes the buffered data to the language stats, projects and user files.
        go("#p#save#save-cloud-data#null");
        assertEquals(4, lang("C++").getJSONArray("puzzles").getInt(0));
        assertEquals(2, lang("JavaScript").getJSONObject("tests").getInt("t"));
        assertEquals("[1,5]", new JSONArray(app.readFile(MainActivity.projectsFile)).toString());
        assertEquals(42, coins());
    }

    @Test
    public void unsyncedChangesAreRecorded() throws Exception {
        // A stored user file with id 0 and an empty email is found at start, and start then sets
        // needs-to-do-legacy-cloud-upload.
        storedFile(MainActivity.basicUserInfoFile, "{\"email\":\"\",\"username\":\"\",\"coins\":0,\"id\":0}");
        start();
        assertTrue(json(MainActivity.unuploadedChangesFile).getBoolean("needs-to-do-legacy-cloud-upload"));
        handIn("reset-unuploaded-changes-data-string", "add-unuploaded-changes-to-string", "{\"langProgress\":{C++:{\"puzzles\":[9]}},\"coins\":3}");
        go("#p#save#save-unuploaded-changes#null");
        // legacy-cloud-upload-finished clears only that flag; the recorded changes stay, with
        // has-changes true.
        go("#p#save#legacy-cloud-upload-finished#null");

        JSONObject unuploaded = json(MainActivity.unuploadedChangesFile);
        assertTrue(unuploaded.getBoolean("has-changes"));
        assertEquals(9, unuploaded.getJSONObject("data").getJSONObject("langProgress").getJSONObject("C++")
                .getJSONArray("puzzles").getInt(0));
        assertEquals(3, unuploaded.getJSONObject("data").getInt("coins"));
        assertFalse(unuploaded.getBoolean("needs-to-do-legacy-cloud-upload"));
    }
}
