package cn.jx.android.net;

public final class R {

    public static final class xml {
        public static final int as_file_paths=0x7f120000;
        public static final int net_file_path=0x7f120001;
        public static final int network_security_config=0x7f120002;

        private xml() {
        }
    }

    private R() {
    }
}
