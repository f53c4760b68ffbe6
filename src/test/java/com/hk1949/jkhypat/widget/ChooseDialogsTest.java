/*
 * Builds each choice dialog on the app context and presses its buttons. Each test checks what its
 * listeners put into one shared results list.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fentero.datepicker.wheelview.WheelView;
import com.hk1949.jkhypat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * What the choice dialogs hand their listeners on confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDialogsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each one.
     */
    private final List<Object> results = new ArrayList<>();

    @Test
    public void symptomsStartTickedFromTheRecordAndComeBackJoinedInListOrder() {
        // The record "心悸|头痛" ticks both symptoms, whatever order it names them in.
        ChooseSymptomsDialog dialog = new ChooseSymptomsDialog(context, R.style.dialog_warn,
                new String[]{"无不适", "头痛", "抽搐", "心悸"}, "心悸|头痛");
        dialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String symptoms) {
                results.add(symptoms);
            }
        });
        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.lay_items);
        ((CheckBox) items.getChildAt(2)).setChecked(true);
        // With 抽搐 ticked as well, the reply lists the ticked items in list order, 头痛|抽搐|心悸, not in
        // record order.
        dialog.findViewById(R.id.btn_sure).performClick();
        ((CheckBox) items.getChildAt(1)).setChecked(false);
        ((CheckBox) items.getChildAt(2)).setChecked(false);
        ((CheckBox) items.getChildAt(3)).setChecked(false);
        // With nothing ticked the reply is an empty string, the second entry in results.
        dialog.findViewById(R.id.btn_sure).performClick();
        // Cancel adds nothing; results still holds just the two confirmed replies.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("[头痛|抽搐|心悸, ]", results.toString());
    }

    @Test
    public void wheelDialogsGiveThePickedIndices() {
        // Setting the wheel to item 1 makes confirm report the index 1.
        ChooseSingleDialog single = new ChooseSingleDialog(context, R.style.dialog_warn, new String[]{"静息", "运动后"});
        single.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index) {
                results.add(index);
            }
        });
        ((WheelView) single.findViewById(R.id.wv_data)).setCurrentItem(1);
        single.findViewById(R.id.btn_sure).performClick();

        ChooseDrugDialog drug = new ChooseDrugDialog(context, R.style.dialog_warn,
                new String[]{"a", "b"}, new String[]{"1", "2", "3"}, new String[]{"片", "粒"});
        drug.setOnDataChangedListener(new ChooseDrugDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index1, int index2) {
                results.add("two");
            }

            @Override
            public void onDataChanged(int index1, int index2, int index3) {
                results.add(index1 + "," + index2 + "," + index3);
            }
        });
        ((WheelView) drug.findViewById(R.id.wv_2)).setCurrentItem(2);
        ((WheelView) drug.findViewById(R.id.wv_3)).setCurrentItem(1);
        // Three wheels call the three-index listener, never the two-index one. The first wheel,
        // left untouched, gives 0, so the reply is "0,2,1".
        drug.findViewById(R.id.btn_sure).performClick();
        assertEquals("[1, 0,2,1]", results.toString());
    }

    @Test
    public void dateDialogGivesTheDateAsText() {
        ChooseDateDialog dialog = new ChooseDateDialog(context);
        dialog.setOnDataChangedListener(new ChooseDateDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String year, String month, String day) {
                results.add(year + "-" + month + "-" + day);
            }
        });
        // The 31st of January becomes the last day of February when the month turns.
        ((WheelView) dialog.findViewById(R.id.wv_month)).setCurrentItem(0);
        ((WheelView) dialog.findViewById(R.id.wv_day)).setCurrentItem(30);
        ((WheelView) dialog.findViewById(R.id.wv_month)).setCurrentItem(1);
        // Day item 30 is the 31st; after the month turns to February, the reply carries the month
        // one-based as "2" and the day cut to February's last.
        dialog.findViewById(R.id.btn_yes).performClick();
        Calendar cal = Calendar.getInstance();
        // The current year is kept, so in a leap year the expected last day is 29, otherwise 28.
        cal.set(cal.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
        int lastOfFebruary = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals("[" + cal.get(Calendar.YEAR) + "-2-" + lastOfFebruary + "]", results.toString());
    }
}
