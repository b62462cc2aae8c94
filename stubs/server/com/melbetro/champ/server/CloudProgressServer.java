// Stand-in for the app's server (not the real one): a small working replacement of its cloud progress endpoint,
// on loopback, for the tests and the start command. It keeps each user's progress in memory and never reports premium.
package com.melbetro.champ.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers one endpoint: it reads a URL-encoded form, picks the user from its email or Apple
 * identifier, merges the form's data field into that user's stored progress and replies with the
 * merged progress. A user's first request starts from defaultProgress, so merge can assume every
 * section exists. The progress map is the only shared state, and it is locked around creation and
 * merging. The constructor starts serving at once, url gives the address to call and stop ends it.
 */
public class CloudProgressServer {
    private static final String[] LANGS = {"C++", "C#", "Java", "PHP", "JavaScript", "Python"};
    private static final String[] CATEGORIES = {"Basics", "Advanced", "OOP"};
    private static final String[] DIFFICULTIES = {"Easy", "Medium", "Hard"};

    private final HttpServer http;
    /** Each user's whole progress, by the user the request names. */
    public final Map<String, JSONObject> progress = new HashMap<>();

    /**
     * Port 0 lets the system pick a free port, which url() then reads back from the bound address.
     */
    public CloudProgressServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/mobile-app/upload-and-get-cloud-progress", this::uploadAndGetCloudProgress);
        http.start();
    }

    /** The base URL to give Configs.mobileAppUrl. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mobile-app";
    }

    public void stop() {
        http.stop(0);
    }

    private void uploadAndGetCloudProgress(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Email wins when both ids are sent; the prefixes keep the two kinds apart, so email
            // a@b becomes the key email:a@b.
            String user = form.containsKey("email") ? "email:" + form.get("email")
                    : form.containsKey("apple_identificator") ? "apple:" + form.get("apple_identificator") : null;
            // Only the presence of app_token is checked, not its value.
            if (user == null || !form.containsKey("app_token")) {
                status = 400;
                body = "{\"error\":\"no user\"}";
            } else {
                // A missing data field merges as no change, so the request just reads the
                // progress; data that is not a JSON object throws and becomes the 422 reply.
                JSONObject data = new JSONObject(form.getOrDefault("data", "{}"));
                JSONObject progress;
                // Creation and merge share one lock so two uploads for the same user cannot
                // interleave their updates.
                synchronized (this.progress) {
                    progress = this.progress.computeIfAbsent(user, u -> defaultProgress());
                    merge(progress, data);
                }
                // The progress goes out as a JSON string inside the reply, not as a nested object.
                body = new JSONObject().put("progress", progress.toString()).put("premiumActive", false).toString();
            }
        } catch (JSONException e) {
            status = 422;
            body = "{\"error\":\"data is not JSON\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is in bytes, not characters, so UTF-8 text outside ASCII is counted
        // correctly.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pieces without '=' or with an empty name are dropped, and a repeated name keeps its
            // last value.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * The checked JSONException is rethrown unchecked because this runs inside the computeIfAbsent
     * lambda.
     */
    private static JSONObject defaultProgress() {
        try {
            JSONObject langProgress = new JSONObject();
            for (String lang : LANGS) {
                langProgress.put(lang, emptyLang());
            }
            JSONObject robotBattles = new JSONObject();
            for (String category : CATEGORIES) {
                JSONObject wins = new JSONObject();
                for (String difficulty : DIFFICULTIES) {
                    wins.put(difficulty, 0);
                }
                robotBattles.put(category, wins);
            }
            return new JSONObject().put("langProgress", langProgress).put("robotBattles", robotBattles)
                    .put("projects", new JSONArray()).put("challenges", new JSONArray()).put("coins", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject emptyLang() throws JSONException {
        return new JSONObject().put("tests", new JSONObject()).put("puzzles", new JSONArray()).put("examGrades", new JSONObject());
    }

    /** Merges uploaded changes, shaped like the app's own files, into a user's progress. */
    static void merge(JSONObject progress, JSONObject changes) throws JSONException {
        // Tests and exam grades are overwritten per key, so the latest upload wins; puzzles,
        // projects and challenges are unioned; robot battle wins and coins are added, so stored
        // coins 5 plus uploaded 3 gives 8.
        JSONObject langs = changes.optJSONObject("langProgress");
        if (langs != null) {
            JSONObject stored = progress.getJSONObject("langProgress");
            for (Iterator<String> it = langs.keys(); it.hasNext(); ) {
                String lang = it.next();
                JSONObject from = langs.getJSONObject(lang);
                // A language outside the defaults gets an empty entry first so the lookups below
                // find its three sections.
                if (!stored.has(lang)) {
                    stored.put(lang, emptyLang());
                }
                JSONObject to = stored.getJSONObject(lang);
                putAll(to.getJSONObject("tests"), from.optJSONObject("tests"));
                putAll(to.getJSONObject("examGrades"), from.optJSONObject("examGrades"));
                union(to.getJSONArray("puzzles"), from.optJSONArray("puzzles"));
            }
        }
        JSONObject battles = changes.optJSONObject("robotBattles");
        if (battles != null) {
            JSONObject stored = progress.getJSONObject("robotBattles");
            for (Iterator<String> it = battles.keys(); it.hasNext(); ) {
                String category = it.next();
                JSONObject from = battles.getJSONObject(category);
                if (!stored.has(category)) {
                    stored.put(category, new JSONObject());
                }
                JSONObject to = stored.getJSONObject(category);
                for (Iterator<String> d = from.keys(); d.hasNext(); ) {
                    String difficulty = d.next();
                    // A difficulty not stored yet counts as 0, so Easy 2 plus an uploaded 1 gives
                    // 3, and a new difficulty uploaded as 1 stays 1.
                    to.put(difficulty, to.optInt(difficulty) + from.getInt(difficulty));
                }
            }
        }
        union(progress.getJSONArray("projects"), changes.optJSONArray("projects"));
        union(progress.getJSONArray("challenges"), changes.optJSONArray("challenges"));
        // Missing coins add 0.
        progress.put("coins", progress.getInt("coins") + changes.optInt("coins"));
    }

    private static void putAll(JSONObject to, JSONObject from) throws JSONException {
        if (from != null) {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                to.put(key, from.get(key));
            }
        }
    }

    /**
     * Elements match by their text form, and each added element is checked against later ones too,
     * so to [a] with from [a, b, b] ends as [a, b].
     */
    private static void union(JSONArray to, JSONArray from) throws JSONException {
        if (from == null) {
            return;
        }
        for (int i = 0; i < from.length(); i++) {
            boolean present = false;
            for (int j = 0; j < to.length() && !present; j++) {
                present = to.get(j).toString().equals(from.get(i).toString());
            }
            if (!present) {
                to.put(from.get(i));
            }
        }
    }
}
