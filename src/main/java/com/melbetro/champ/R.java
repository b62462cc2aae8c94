package com.melbetro.champ;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2131034145;
        public static final int purple_200 = 2131034698;
        public static final int purple_500 = 2131034699;
        public static final int purple_700 = 2131034700;
        public static final int teal_200 = 2131034714;
        public static final int teal_700 = 2131034715;
        public static final int white = 2131034721;

        private color() {}
    }

    public static final class dimen {
        public static final int fab_margin = 2131099796;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165310;

        public static final int ic_launcher_foreground = 2131165311;

        private drawable() {}
    }

    public static final class id {
        public static final int FirstFragment = 2131230725;
        public static final int SecondFragment = 2131230733;
        public static final int action_FirstFragment_to_SecondFragment = 2131230773;
        public static final int action_SecondFragment_to_FirstFragment = 2131230774;
        public static final int button_first = 2131230830;
        public static final int button_second = 2131230831;
        public static final int fab = 2131230915;
        public static final int nav_graph = 2131231031;
        public static final int nav_host_fragment_content_apple_auth_callback = 2131231032;
        public static final int textview_first = 2131231178;
        public static final int textview_second = 2131231179;
        public static final int toolbar = 2131231185;
        public static final int webView = 2131231210;

        private id() {}
    }

    public static final class layout {
        public static final int activity_apple_auth_callback = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int content_apple_auth_callback = 2131427361;
        public static final int fragment_first = 2131427378;
        public static final int fragment_second = 2131427379;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class navigation {
        public static final int nav_graph = 2131623936;

        private navigation() {}
    }

    public static final class string {
        public static final int app_name = 2131755036;
        public static final int title_activity_apple_auth_callback = 2131755189;
        public static final int first_fragment_label = 2131755071;
        public static final int lorem_ipsum = 2131755075;
        public static final int next = 2131755162;
        public static final int previous = 2131755178;
        public static final int second_fragment_label = 2131755187;

        private string() {}
    }

    public static final class style {
        public static final int Base_Theme_JavascriptChamp = 2131820634;
        public static final int Theme_JavascriptChamp = 2131821046;

        private style() {}
    }
}
