package ie.evbelor.common;

public final class R  {
    public static final class color {
        public static final int accent = 0x7f0d0004;
        public static final int primary = 0x7f0d0033;
        public static final int primary_dark = 0x7f0d0034;
    }
}
