package me.grantland.autofittextview;

public final class R {
    public static final class attr {
        public static final int minTextSize = 0x7f010022;

        public static final int precision = 0x7f010023;

        public static final int sizeToFit = 0x7f010024;
    }

    public static final class styleable {
        public static final int[] AutofitTextView = new int[]{
                0x7f010022,
                0x7f010023,
                0x7f010024};

        public static final int AutofitTextView_minTextSize = 0;

        public static final int AutofitTextView_precision = 1;

        public static final int AutofitTextView_sizeToFit = 2;
    }
}
