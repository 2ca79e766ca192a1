package com.alex.livertmppushsdk;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f110007;
        public static final int AppTheme = 0x7f110008;
    }
    public static final class string {
        public static final int Startbutton = 0x7f100000;
        public static final int Stopbutton = 0x7f100001;
        public static final int SwitchCamera = 0x7f100002;
        public static final int action_settings = 0x7f10002d;
        public static final int app_name = 0x7f100033;
        public static final int hello_world = 0x7f100071;
    }
    public static final class menu {
        public static final int main = 0x7f0d0000;
    }
    public static final class layout {
        public static final int activity_main = 0x7f0c002b;
    }
    public static final class id {
        public static final int Startbutton = 0x7f09000a;
        public static final int Stopbutton = 0x7f09000b;
        public static final int action_settings = 0x7f090020;
        public static final int cameraRelative = 0x7f090074;
        public static final int surfaceViewEx = 0x7f0901e7;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f0800a5;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f07004b;
        public static final int activity_vertical_margin = 0x7f07004c;
    }
}
