// Stand-in for the barcodescanner ZBar module's BarcodeFormat. QRCODE is here so that
// ALL_FORMATS holds more than the serial's format.
package me.dm7.barcodescanner.zbar;

import java.util.Arrays;
import java.util.List;

public enum BarcodeFormat {
    CODE128, QRCODE;

    public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(values());
}
