package com.android.volley;

public final class R {
    private R(){

    }

    public static final class string{
        private string(){}

        public static final int auth_failed = 2131689534;
        public static final int generic_error = 2131689571;
        public static final int generic_server_down = 2131689572;
        public static final int generic_server_timeout = 2131689573;
        public static final int no_internet = 2131689601;
        public static final int no_network_connection = 2131689603;
        public static final int parsing_failed = 2131689607;
    }

    public static final class dimen{

        private dimen(){}

        public static final int photo_crop_stroke_width = 2131165355;
        public static final int photo_crop_width = 2131165356;
        public static final int photo_preview_size = 2131165357;

    }

    public static final class color{

        private color(){}

        public static final int photo_crop_dim_color = 2131099750;
        public static final int photo_crop_highlight_color = 2131099751;
        public static final int solid_black = 2131099767;

    }

}
