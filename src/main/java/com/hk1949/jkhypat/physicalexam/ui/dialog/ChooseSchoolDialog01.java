/*
 * Shows a single wheel listing School objects and reports the chosen one when the confirm button
 * is tapped. Construction inflates the layout and wires the listeners. setSchools must then be
 * called to fill the wheel, and it also selects the first school as the default. Moving the wheel
 * updates selectedSchool, and show rewinds the wheel to its first item before displaying.
 */
package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fentero.datepicker.wheelview.OnWheelChangedListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.fentero.datepicker.wheelview.adapter.WheelViewAdapter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.School;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolDialog01 extends Dialog {

    private Context context;

    private WheelView schoolsView;
    private View cancelButton;
    private View sureButton;

    private WheelViewAdapter schoolsAdapter;

    /**
     * The dialog's own list holding the entries passed to setSchools; the adapter reads it
     * directly by index.
     */
    private List<School> schools = new ArrayList<>();

    /**
     * Null until setSchools runs with a non-empty list.
     */
    private School selectedSchool;

    private OnSelectSchoolListener onSelectSchoolListener;

    public ChooseSchoolDialog01(Context context) {
        super(context, R.style.dialog_warn);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_choose_school_01);
        initView();
        initValue();
        initEvent();
    }

    private void initView() {
        schoolsView = (WheelView) findViewById(R.id.schools);
        cancelButton = findViewById(R.id.btn_cancel);
        sureButton = findViewById(R.id.btn_yes);
    }

    private void initValue() {

    }

    private void initEvent() {
        schoolsView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The wheel index maps straight to the schools list because the adapter draws its
                // items from that list.
                setSelectedSchool(schools.get(newValue));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback, which receives null when no schools
                // were set.
                cancel();
                if (onSelectSchoolListener != null) {
                    onSelectSchoolListener.onSelectSchool(selectedSchool);
                }
            }
        });
    }

    @Override
    public void show() {
        // Each showing starts the wheel from its first school.
        if (schoolsView != null) {
            schoolsView.setCurrentItem(0);
        }
        super.show();
    }

    /**
     * A null argument is treated as an empty list; a new adapter is set so the wheel is rebuilt
     * from the refilled contents.
     */
    public void setSchools(List<School> schoolsData) {
        schools.clear();
        if (schoolsData != null) {
            schools.addAll(schoolsData);
        }
        schoolsView.setViewAdapter(new SchoolAdapter(context));
        setSelectedSchool(getDefaultSelectedSchool());
    }

    private School getDefaultSelectedSchool() {
        return schools.isEmpty() ? null : schools.get(0);
    }

    private void setSelectedSchool(School school) {
        this.selectedSchool = school;
    }

    public void setOnSelectSchoolListener(OnSelectSchoolListener onSelectSchoolListener) {
        this.onSelectSchoolListener = onSelectSchoolListener;
    }

    public interface OnSelectSchoolListener {
        public void onSelectSchool(School school);
    }

    private class SchoolAdapter extends AbstractWheelTextAdapter {

        protected SchoolAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return schools.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The wheel shows each school's name, while the listener gets the whole School object.
            return schools.get(index).getSchoolName();
        }

    }
}
