package me.dm7.barcodescanner.zbar;

public final class R {

    public static final class styleable {
        public static final int BarcodeScannerView_shouldScaleToFill = 0;
        public static final int[] BarcodeScannerView = { 2130903348 };
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131296267;
        public static final int viewfinder_border_width = 2131296268;
    }

    public static final class color {
        public static final int viewfinder_border = 2131034219;
        public static final int viewfinder_laser = 2131034220;
        public static final int viewfinder_mask = 2131034221;
    }

    public static final class attr {
        public static final int shouldScaleToFill = 2130903348;
    }
}
