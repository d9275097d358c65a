package com.belnevik.sdk.kpay;

public final class R {
    public static final class drawable {
        public static final int green_corner_button = 2130838044;
        public static final int kpay_arrow_down = 2130838262;
        public static final int kpay_back = 2130838263;
        public static final int kpay_back_btn_selector = 2130838264;
        public static final int kpay_back_press = 2130838265;
        public static final int kpay_card_gridview_item = 2130838266;
        public static final int kpay_input_rect = 2130838267;

        private drawable() {
        }
    }

    public static final class id {
        public static final int activity_main = 2131559833;
        public static final int amount_textview = 2131559841;
        public static final int back = 2131558527;
        public static final int cancel_choose_button = 2131559831;
        public static final int card_amount_edit = 2131559839;
        public static final int card_container = 2131559838;
        public static final int card_num_edit = 2131559820;
        public static final int card_pass_edit = 2131559821;
        public static final int card_value_choose_view = 2131559828;
        public static final int channel_gridview = 2131559819;
        public static final int channel_name = 2131559843;
        public static final int charge_hint = 2131559825;
        public static final int choose_value_spinner = 2131559822;
        public static final int chosen_value_textview = 2131559823;
        public static final int header = 2131559832;
        public static final int mask = 2131559829;
        public static final int orderId = 2131559844;
        public static final int orderTime = 2131559845;
        public static final int orderType = 2131559846;
        public static final int pay_button = 2131559824;
        public static final int pay_channels_radio_group = 2131559837;
        public static final int pay_hints = 2131559840;
        public static final int product_name = 2131559834;
        public static final int product_price = 2131559835;
        public static final int qrcode_imageview = 2131559842;
        public static final int refresh_pay_channels = 2131559836;
        public static final int scrollview = 2131558999;
        public static final int textview = 2131559847;
        public static final int title = 2131558418;
        public static final int value_gridview = 2131559830;
        public static final int virtual_currency_name = 2131559827;
        public static final int virtual_currency_value = 2131559826;

        private id() {
        }
    }

    public static final class layout {
        public static final int kpay_activity_card_pay = 2130903413;
        public static final int kpay_activity_header_view = 2130903414;
        public static final int kpay_activity_pay = 2130903415;
        public static final int kpay_activity_qrcode = 2130903416;
        public static final int kpay_card_gridview_item_view = 2130903417;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165279;

        private string() {
        }
    }
}
