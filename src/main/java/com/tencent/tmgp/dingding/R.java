package com.tencent.tmgp.dingding;

public final class R {

    public static final class drawable {
        public static final int icon = 2130771968;
        public static final int weixin_share = 2130771969;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2130837504;
        public static final int common_cancel = 2130837505;
        public static final int common_sure = 2130837506;
        public static final int common_title = 2130837507;
        public static final int customer_phone_title = 2130837508;
        public static final int customer_qq_title = 2130837509;
        public static final int data_exception = 2130837510;
        public static final int decrypt_exception = 2130837511;
        public static final int encrypt_exception = 2130837512;
        public static final int get_pay_method_failed = 2130837513;
        public static final int init_tips = 2130837514;
        public static final int invalid_token = 2130837515;
        public static final int kindly_remind = 2130837516;
        public static final int pay_info = 2130837517;
        public static final int pay_system_id_empty = 2130837518;
        public static final int return_error_data = 2130837519;
        public static final int server_connection_exception = 2130837520;
        public static final int wifi_tips = 2130837521;

        private string() {
        }
    }

    private R() {
    }
}
