/*
 * Encodes one text both as a QR code and as a 600 × 200 barcode, then decodes each bitmap with
 * ZXing to check that it gives the same text back.
 */
package com.hk1949.jkhypat.widget;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The order codes read back as the text they were made from.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateCodeTest {

    @Test
    public void qrCodeAndBarcodeReadBack() throws Exception {
        // The QR code is made with null as the second argument.
        assertEquals("physical_1024", read(GenerateCode.createTwoDimenCodeBitmap("physical_1024", null)));
        Bitmap barcode = GenerateCode.getBarcode("physical_1024", 600, 200);
        assertEquals(600, barcode.getWidth());
        assertEquals("physical_1024", read(barcode));
    }

    /**
     * Copies the bitmap's ARGB pixels into a luminance source and binarizes them.
     * MultiFormatReader then tries its known formats and throws if it finds no code.
     */
    private static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
