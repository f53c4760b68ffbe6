package com.hk1949.jkhypat.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes code images with zxing: a QR code with a logo in its middle, and a Code 128 barcode.
 */
public class GenerateCode {

    /** Half the side of the logo put in the middle of a QR code, in pixels. */
    public static final int IMAGE_HALFWIDTH = 40;

    private static final int QR_SIZE = 400;

    /**
     * A QR code of content with logo (2 * IMAGE_HALFWIDTH square) drawn in its middle; the code
     * uses the highest error correction, so it still reads under the logo.
     */
    public static Bitmap createTwoDimenCodeBitmap(String content, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap bitmap = toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints));
        if (logo != null) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, (bitmap.getWidth() - logo.getWidth()) / 2f,
                    (bitmap.getHeight() - logo.getHeight()) / 2f, null);
        }
        return bitmap;
    }

    /** A Code 128 barcode of content, width x height pixels; null when content can't be coded. */
    public static Bitmap getBarcode(String content, int width, int height) {
        try {
            return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height));
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
