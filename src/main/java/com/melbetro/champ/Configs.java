/*
 * Holds the app's shared settings as mutable static fields: contact address, purchase product ids,
 * server base URL with the policy URLs built from it, ad and sign-in ids, and authorize-request
 * parameters.
 */
package com.melbetro.champ;

public class Configs {
    public static String contactEmail = "contact@mail.example";
    public static boolean isSingularLanguage = true;
    public static String lifetimePurchaseId = "javascript_champ_lifetime";
    public static String oneYearSubscriptionId = "";
    public static String oneMonthSubscriptionId = "";
    public static boolean isTesting = false;
    /**
     * Sent as the "mobile_app_id" form field when changes are uploaded.
     */
    public static int mobileAppId = 7;
    public static String mobileAppUrl = "https://app-host.example/mobile-app";
    /**
     * Built once when the class is initialized, so changing mobileAppUrl later at runtime does not
     * update this or the next URL.
     */
    public static String privacyPolicyUrl = mobileAppUrl + "/privacy-policy?app=901665824";
    public static String termsAndConditionUrl = mobileAppUrl + "/terms-and-conditions?app=901665824";

    public static String gameID = "YOUR_GAME_ID";
    public static String interstitialID = "Interstitial_Android";
    public static String googleSignInWebClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static String admobCode = "YOUR_ADMOB_AD_UNIT_ID";

    // apple
    public static String appleLoginClientID = "com.melbetro.champ";
    public static String appleLoginRedirectUrl = "https://app-host.example/mobile-app/apple-login-response-handler";
    /**
     * Already percent-encoded (%20 is a space), so it must go into a URL as is and not be encoded
     * again.
     */
    public static String appleLoginScope = "name%20email";
    public static String appleLoginAuthURL =
            "https://appleid.apple.com/auth/authorize";
}
