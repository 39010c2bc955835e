package us.sellero.gamecenter.sdk.android.unity;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher = 0x7f070092;
        private drawable() {}
    }

    public static final class dimen {
        public static final int activity_vertical_margin = 0x7f06004f;
        public static final int activity_horizontal_margin = 0x7f06004e;
        private dimen() {}
    }

    public static final class layout {
        public static final int activity_main = 0x7f0b001c;
        private layout() {}
    }

    public static final class menu {
        public static final int main = 0x7f0c0000;
        private menu() {}
    }

    public static final class id {
        public static final int action_settings = 0x7f080038;
        private id() {}
    }

    public static final class string {
        public static final int action_settings = 0x7f0f001b;
        public static final int app_name = 0x7f0f001c;
        public static final int hello_world = 0x7f0f004b;
        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f100005;
        public static final int AppTheme = 0x7f100006;
        private style() {}
    }
}
