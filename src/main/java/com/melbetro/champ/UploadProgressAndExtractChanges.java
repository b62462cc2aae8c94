/*
 * Syncs local progress with the server in the background: it reads stored user info and the
 * pending-changes file, then, depending on the trigger string passed as the first argument, either
 * ends early or posts the pending data through OkHttp. The request is asynchronous, so
 * doInBackground returns before any reply and the real work happens in the callbacks on OkHttp's
 * thread. On success the callback subtracts what was sent from the pending-changes file, tells the
 * page through WebView scripts posted to the view's thread, replaces local progress with the
 * server's, and on app start stores the server's premium flag. The static flags record the outcome
 * for other code to read.
 */
package com.melbetro.champ;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

class UploadProgressAndExtractChanges extends AsyncTask<String, String, String> {
    /**
     * Set to true only on a successful app-start reply reporting premium; a failed request sets it
     * back to false.
     */
    public static boolean isPremiumAccordingToCodingChampServer = false;
    /**
     * Set on any reply or network failure, whatever the trigger, not only on app start.
     */
    public static boolean receivedResponseFromCodingChampServerOnAppStart = false;
    /**
     * Set on any 2xx reply, whatever the trigger.
     */
    public static boolean received200StatusCodeResponseFromCodingChampServerOnAppStart = false;

    @Override
    protected String doInBackground(String... strings) {
        try {
            MainActivity activity = MainActivity.context;

            // The user info must be JSON with "email", "id" and "apple_identificator"; a missing
            // key throws and lands in the outer catch, so nothing is sent.
            String rawUserInfo = activity.readFile(MainActivity.basicUserInfoFile);
            JSONObject userInfo = new JSONObject(rawUserInfo);
            String loggedEmail = userInfo.getString("email");
            int userId = userInfo.getInt("id");
            // A zero id ends the task before any request, and no page callback is run.
            if (userId == 0) {
                return "";
            }
            // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
            OkHttpClient client = new OkHttpClient
                    .Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();

            // The first argument must be present; any value other than these five is handled like
            // an app close.
            boolean onCloudButtonClick = strings[0].equals("on-button-click");
            boolean onAppStart = strings[0].equals("on-start");
            boolean onAppClose = strings[0].equals("on-close");
            boolean onAccountDelete = strings[0].equals("on-account-schedule-deletion-beginning");
            boolean onAccountLogout = strings[0].equals("on-account-sign-out");
            JSONObject unuploaded = new JSONObject(
                    activity.readFile(MainActivity.unuploadedChangesFile)
            );
            Log.d("xx__has_changes", unuploaded.getBoolean("has-changes") + "");
            // With nothing pending: a button click tells the page there is nothing to upload,
            // deletion goes straight to the deletion request, logout runs at once, app start still
            // calls the server to fetch progress and premium, and any other trigger stops here.
            if (!unuploaded.getBoolean("has-changes")) {
                // WebView must be used on its own thread, and doInBackground runs on a worker
                // thread, so page calls are posted to the view.
                MainActivity.view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCloudButtonClick) {
                            MainActivity.view.loadUrl("javascript:noChangesToUpload()");
                        }
                    }
                });

                if (onAccountDelete) {
                    MainActivity.view.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.view.loadUrl("javascript:makeScheduleAccountForDeletionRequest()");
                        }
                    });

                    // has no changes to upload don't make get progress api call
                    return "";
                } else if (onAccountLogout) {
                    MainActivity.view.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.context.logoutAndRedirectToAuthForm("login");
                        }
                    });
                    return "";
                } else if (!onAppStart) {
                    // without changes, only app start still makes the api call to get progress
                    return "";
                }
            }

            Log.d("xx__request_sending", "request sending");

            // This snapshot is what gets sent; the reply handler later compares the file against
            // it.
            JSONObject data = unuploaded.getJSONObject("data");

            String loggedAppleId = userInfo.getString("apple_identificator");

            FormBody.Builder requestBody =  new FormBody.Builder();

            // Email and the other identifier are only added when non-empty; the user id always
            // goes as app_token.
            if (loggedEmail.length() > 0) {
                requestBody = requestBody.add("email", loggedEmail);
            }

            if (loggedAppleId.length() > 0) {
                requestBody = requestBody.add("apple_identificator", loggedAppleId);
            }

            requestBody = requestBody.add("app_token", userId + "")
                    .add("mobile_app_id", Configs.mobileAppId + "")
                    .add("data", data.toString());
            FormBody formBody = requestBody.build();

            Request request = new Request.Builder()
                    .url(
                        Configs.mobileAppUrl + "/upload-and-get-cloud-progress"
                    )
                    .post(formBody)
                    .build();

            // enqueue returns at once, so the callbacks run later on OkHttp's thread and must post
            // any WebView work.
            client.newCall(request).enqueue(new Callback() {
                // Only user-driven triggers show a failure; start and close fail silently, and
                // deletion or logout do not go ahead.
                @Override public void onFailure(Call call, IOException e) {
                    Log.d("xx_onFailure__", "xx_onFailure");
                    UploadProgressAndExtractChanges.receivedResponseFromCodingChampServerOnAppStart = true;
                    UploadProgressAndExtractChanges.isPremiumAccordingToCodingChampServer = false; // if couldn't reach server, then it's not premium according to server
                    MainActivity.context.activatePremiumIfCodingChampServerSaysSo();
                    // error callback is still on background thread, so must switch to uithrea handler

                    MainActivity.view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (
                                    onCloudButtonClick || onAccountDelete || onAccountLogout
                            ) {
                                MainActivity.view.loadUrl(
                                        "javascript:failedCloudUpload()"
                                );
                            }
                        }
                    });
                    e.getStackTrace();
                }

                // Called for every HTTP status, including errors, so success is checked below.
                @Override public void onResponse(Call call, Response response) throws IOException {
                    UploadProgressAndExtractChanges.receivedResponseFromCodingChampServerOnAppStart = true;
                    ResponseBody responseBody = response.body();

                    Log.d("xx__isSucc:", response.isSuccessful() + "");
                    // The body can be read only once, so it is read here before branching.
                    String responseStr = responseBody.string();
                    Log.d("xx__responseStr", responseStr);
                    if (response.isSuccessful()) {
                        Log.d("xx__", "successful");
                        UploadProgressAndExtractChanges.received200StatusCodeResponseFromCodingChampServerOnAppStart = true;
                Calendar cal = Calendar.getInstance();
                String strDate = new SimpleDateFormat("d MMM yyyy HH:mm").format(cal.getTime());
                try {
                    // mark as last upload date in changes, without sending date to server
                    // a bit confusing "upload" even though it's not uploading locl time to server
                    // rather on upload.set local time on client device that uploading was done
                    String rawUnuploaded = activity.readFile(MainActivity.unuploadedChangesFile);
                    JSONObject latestUnuploaded = new JSONObject(rawUnuploaded);
                    latestUnuploaded.put("last-cloud-sync-date", strDate);

                    JSONObject latestData = latestUnuploaded.getJSONObject("data");
                    // changes made while the request was under way are still to be uploaded
                    latestUnuploaded.put("has-changes", !latestData.toString().equals(data.toString()));
                    Log.d("xx__dump", latestData.toString());
                    /**
                     * mark already uploaded changes as uploaded indeed
                     */
                    if (stillAsSent(latestData, data, "langProgress")) {
                        latestData.put("langProgress", MainActivity.context.getDefaultLangStatsObject());
                    }
                    // Battles keep only the amount added since sending, for the categories and
                    // difficulties MainActivity lists; e.g. latest 5 minus sent 3 leaves 2
                    // pending.
                    JSONObject battles = new JSONObject();
                    for (String category : MainActivity.context.categories) {
                        JSONObject diffsBattles = new JSONObject();
                        for(
                                String difficulty : MainActivity.context.difficulties
                        ) {
                            diffsBattles.put(difficulty, battles(latestData, category, difficulty) - battles(data, category, difficulty));
                        }
                        battles.put(category, diffsBattles);
                    }
                    latestData.put("robotBattles", battles);
                    if (stillAsSent(latestData, data, "projects")) {
                        latestData.put("projects", new JSONArray());
                    }
                    if (stillAsSent(latestData, data, "challenges")) {
                        latestData.put("challenges", new JSONArray());
                    }
                    // Same subtraction for coins, with 0 for a missing value: 120 now and 100 sent
                    // leaves 20.
                    latestData.put("coins", latestData.optInt("coins") - data.optInt("coins"));
                    latestUnuploaded.put("data", latestData);

                    // The file is written and the page told of success before the reply is parsed,
                    // so a bad reply below still leaves the upload marked done.
                    activity.writeToFile(
                            MainActivity.unuploadedChangesFile, latestUnuploaded.toString()
                    );

                    MainActivity.view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The date is passed in double quotes with a flag saying whether the
                            // user pressed the button; this runs for every trigger, including app
                            // start.
                            MainActivity.view.loadUrl(
                                    "javascript:successfulCloudUpload(\"" + strDate + "\", "
                                            + onCloudButtonClick
                                            + ")"
                            );

                        }
                    });

                    /**
                     * overwrite local progress with progress from cloud
                     */
                    Log.d("xx__successful", response.toString());
                    // The reply must hold "progress" as a JSON string; if it is missing or invalid
                    // the catch below skips the deletion, logout and premium steps.
                    JSONObject json = new JSONObject(responseStr);
                    String progress = json.getString("progress");
                    JSONObject progressJson = new JSONObject(progress);
                    MainActivity.context.updateProgressFiles(
                            progressJson, onCloudButtonClick || onAppStart
                    );

                    // Deletion and logout go ahead only after a successful upload and a parsed
                    // reply.
                    if (onAccountDelete) {
                        MainActivity.view.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.view.loadUrl("javascript:makeScheduleAccountForDeletionRequest()");
                            }
                        });
                    } else if (onAccountLogout) {
                        MainActivity.view.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.context.logoutAndRedirectToAuthForm("login");
                            }
                        });
                    }


                    // also get premium status from server
                    if (onAppStart) {
                        // A false value is only saved to the purchases file; the static flag and
                        // activation change only when the server reports premium.
                        if (json.has("premiumActive")) {
                            boolean isPremiumAccordingToCodingChampServerJSON = json.getBoolean("premiumActive");
                            String rawUserPurchases = MainActivity.context.readFile(MainActivity.purchasesInfoFile);
                            JSONObject userPurchases = new JSONObject(rawUserPurchases);
                            userPurchases.put("last-recorded-is-premium-according-to-coding-champ-server", isPremiumAccordingToCodingChampServerJSON);

                            MainActivity.context.writeToFile(MainActivity.purchasesInfoFile, userPurchases.toString());

                            if (isPremiumAccordingToCodingChampServerJSON) {
                                UploadProgressAndExtractChanges.isPremiumAccordingToCodingChampServer = true;
                                MainActivity.context.activatePremiumIfCodingChampServerSaysSo();
                            }

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                    } else {
                        Log.d("xx__fail", response.toString());
                        Log.d("xx__responseBody", responseBody.toString());
                        if (onCloudButtonClick || onAccountDelete || onAccountLogout) {
                            MainActivity.view.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.view.loadUrl(
                                            "javascript:failedCloudUpload()"
                                    );
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.d("xx_", "ex");
            ex.printStackTrace();
        }

        // Always empty; the result of the sync is only seen through the callbacks.
        return "";
    }

    /** Whether a part of the changes data is still what was sent. */
    private static boolean stillAsSent(JSONObject latest, JSONObject sent, String key) {
        return String.valueOf(latest.opt(key)).equals(String.valueOf(sent.opt(key)));
    }

    /** A robot battle count in changes data, 0 where it has none. */
    private static int battles(JSONObject data, String category, String difficulty) {
        JSONObject battles = data.optJSONObject("robotBattles");
        return battles == null || battles.optJSONObject(category) == null ? 0 : battles.optJSONObject(category).optInt(difficulty);
    }
}
