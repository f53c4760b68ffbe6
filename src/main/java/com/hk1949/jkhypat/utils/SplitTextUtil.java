package com.hk1949.jkhypat.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class SplitTextUtil {

    /**
     * Breaks text into lines that fit width px in the TextView's paint, character by character,
     * so that mixed Chinese and Latin text fills each line instead of wrapping at words.
     */
    public static String autoSplitText(TextView textView, String text, int width) {
        if (text == null) {
            return "";
        }
        Paint paint = textView.getPaint();
        StringBuilder builder = new StringBuilder();
        String[] lines = text.replaceAll("\r", "").split("\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            float lineWidth = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                float charWidth = paint.measureText(String.valueOf(c));
                if (lineWidth + charWidth > width && lineWidth > 0) {
                    builder.append('\n');
                    lineWidth = 0;
                }
                builder.append(c);
                lineWidth += charWidth;
            }
            if (l < lines.length - 1) {
                builder.append('\n');
            }
        }
        return builder.toString();
    }
}
