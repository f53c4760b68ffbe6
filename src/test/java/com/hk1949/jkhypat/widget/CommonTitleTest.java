/*
 * Builds a CommonTitle from attributes given the way a layout would, then checks the shown title
 * and the order in which the two end clicks reach the listener.
 */
package com.hk1949.jkhypat.widget;

import android.widget.TextView;

import com.hk1949.jkhypat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The title bar shows the title of its layout and reports its two ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTitleTest {

    @Test
    public void showsTheLayoutTitleAndReportsLeftAndRight() {
        // The attribute set stands in for a layout declaring titleText and rightText.
        CommonTitle title = new CommonTitle(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "体检报告")
                .addAttribute(R.attr.rightText, "保存")
                .build());
        assertEquals("体检报告", ((TextView) title.findViewById(R.id.tv_title_text)).getText().toString());

        final StringBuilder clicks = new StringBuilder();
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                clicks.append("left ");
            }

            @Override
            public void onRightClick() {
                clicks.append("right");
            }
        });
        // Left is clicked first, so the two listener calls must show up in that order.
        title.findViewById(R.id.tv_title_left).performClick();
        title.findViewById(R.id.tv_title_right).performClick();
        assertEquals("left right", clicks.toString());
    }
}
