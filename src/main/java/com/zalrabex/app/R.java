package com.zalrabex.app;

public final class R {
    private R() {}
    public static final class string {
        public static int app_name = 2131558428;
        public static int wechat_app_id = 2131558431;
        private string() {}
    }
    public static final class style {
        public static int AppTheme = 2131623941;
        private style() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        private mipmap() {}
    }
    public static final class xml {
        public static int file_paths = 2131755008;
        public static int network_security_config = 2131755009;
        private xml() {}
    }
}
