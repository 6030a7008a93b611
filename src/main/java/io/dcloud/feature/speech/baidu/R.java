package io.dcloud.feature.speech.baidu;

public final class R {

    public static final class drawable {
        public static int default_ptr_rotate = 0x7f0700e2;
        public static int browser_voice_dialog_content_bg = 0x7f070052;
        public static int voice_dialog_voice_icon = 0x7f070158;

        private drawable() {
        }
    }

    public static final class string {
        public static int dcloud_feature_speech_baidu_error_appkey_message_format = 0x7f0f00af;
        public static int dcloud_feature_speech_baidu_error_appkey_not_match = 0x7f0f00b0;
        public static int dcloud_feature_speech_baidu_error_no_audio_voice_assistant_get = 0x7f0f00b1;
        public static int dcloud_feature_speech_baidu_error_no_network = 0x7f0f00b2;
        public static int dcloud_feature_speech_baidu_exception_distinguish = 0x7f0f00b3;
        public static int dcloud_feature_speech_baidu_exception_distinguish_engine_idle = 0x7f0f00b4;
        public static int dcloud_feature_speech_baidu_exception_long_voice_distinguish_done = 0x7f0f00b5;
        public static int dcloud_feature_speech_baidu_exception_not_call_release = 0x7f0f00b6;
        public static int dcloud_feature_speech_baidu_fixmessage_check_appid_appkey_again = 0x7f0f00b7;
        public static int dcloud_feature_speech_baidu_msg_asset_check_done = 0x7f0f00b8;
        public static int dcloud_feature_speech_baidu_msg_asset_file_loss = 0x7f0f00b9;
        public static int dcloud_feature_speech_baidu_msg_asset_file_loss_fix = 0x7f0f00ba;
        public static int dcloud_feature_speech_baidu_msg_file_path_check_done = 0x7f0f00bb;
        public static int dcloud_feature_speech_baidu_msg_file_path_not_exist = 0x7f0f00bc;
        public static int dcloud_feature_speech_baidu_msg_file_path_not_exist_fix = 0x7f0f00bd;
        public static int dcloud_feature_speech_baidu_msg_listening_now = 0x7f0f00be;
        public static int dcloud_feature_speech_baidu_msg_param_error_format = 0x7f0f00c0;
        public static int dcloud_feature_speech_baidu_msg_param_error_format_fix = 0x7f0f00c1;
        public static int dcloud_feature_speech_baidu_msg_param_error_format_fix_two = 0x7f0f00c2;
        public static int dcloud_feature_speech_baidu_msg_res_check_done = 0x7f0f00c3;
        public static int dcloud_feature_speech_baidu_msg_res_file_loss = 0x7f0f00c4;
        public static int dcloud_feature_speech_baidu_msg_res_file_loss_fix = 0x7f0f00c5;
        public static int dcloud_feature_speech_baidu_sb_text_check_again = 0x7f0f00c6;
        public static int dcloud_feature_speech_baidu_sb_text_error = 0x7f0f00c7;
        public static int dcloud_feature_speech_baidu_sb_text_fix_method = 0x7f0f00c8;
        public static int dcloud_feature_speech_baidu_sb_text_no_error_report = 0x7f0f00c9;
        public static int dcloud_feature_speech_baidu_sb_text_success_no_error = 0x7f0f00ca;
        public static int dcloud_feature_speech_baidu_sdk_fix_message_step = 0x7f0f00cb;
        public static int dcloud_feature_speech_baidu_text_appid_empty = 0x7f0f00cc;
        public static int dcloud_feature_speech_baidu_text_appid_fill = 0x7f0f00cd;
        public static int dcloud_feature_speech_baidu_text_appkey_empty = 0x7f0f00ce;
        public static int dcloud_feature_speech_baidu_text_appkey_fill = 0x7f0f00cf;
        public static int dcloud_feature_speech_baidu_text_check_android_permission = 0x7f0f00d0;
        public static int dcloud_feature_speech_baidu_text_check_android_so = 0x7f0f00d1;
        public static int dcloud_feature_speech_baidu_text_check_appid_appkey = 0x7f0f00d2;
        public static int dcloud_feature_speech_baidu_text_check_package_name = 0x7f0f00d3;
        public static int dcloud_feature_speech_baidu_text_copy_permission_from_manifest = 0x7f0f00d4;
        public static int dcloud_feature_speech_baidu_text_jni_dir = 0x7f0f00d5;
        public static int dcloud_feature_speech_baidu_text_jni_error_msg_one = 0x7f0f00d6;
        public static int dcloud_feature_speech_baidu_text_jni_error_msg_three = 0x7f0f00d7;
        public static int dcloud_feature_speech_baidu_text_jni_error_msg_two = 0x7f0f00d8;
        public static int dcloud_feature_speech_baidu_text_jni_fix_message = 0x7f0f00d9;
        public static int dcloud_feature_speech_baidu_text_loss_permission = 0x7f0f00da;
        public static int dcloud_feature_speech_baidu_text_recognition = 0x7f0f00db;
        public static int dcloud_feature_speech_baidu_text_secretkey_empty = 0x7f0f00dc;
        public static int dcloud_feature_speech_baidu_text_secretkey_fill = 0x7f0f00dd;
        public static int dcloud_feature_speech_baidu_text_vertify_offline_bsg = 0x7f0f00de;
        public static int dcloud_feature_speech_baidu_text_vertify_out_audio = 0x7f0f00df;

        private string() {
        }
    }

    public static final class id {
        public static int voiceDialogContent = 0x7f08019f;
        public static int voiceDialogRootView = 0x7f0801a0;
        public static int voiceDialogTitle = 0x7f0801a1;
        public static int voiceToTextAnimationIV = 0x7f0801a2;
        public static int voiceToTextAnimationLayout = 0x7f0801a3;

        private id() {
        }
    }

    public static final class layout {
        public static int speech_dialog = 0x7f0b0060;

        private layout() {
        }
    }

    private R() {
    }
}
