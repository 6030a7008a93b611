package zhny.test;

public final class R {

    public static final class drawable {
        public static int icon = 0x7f0700f4;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f0022;

        public static int dcloud_privacy_prompt_accept_button_text = 0x7f0f0151;
        public static int dcloud_privacy_prompt_message = 0x7f0f0153;
        public static int dcloud_privacy_prompt_refuse_button_text = 0x7f0f0154;
        public static int dcloud_privacy_prompt_title = 0x7f0f0155;

        private string() {
        }
    }

    public static final class style {
        public static int DCloudActivityTheme = 0x7f1000a5;
        public static int DCloudTranslucentTheme = 0x7f1000a8;

        private style() {
        }
    }

    private R() {
    }
}
