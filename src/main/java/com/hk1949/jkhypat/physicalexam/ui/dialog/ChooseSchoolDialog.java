/*
 * Shows a three-wheel picker for school, grade and class built from a list of School objects, and
 * hands the chosen values to a listener when confirm is tapped. The constructor first picks
 * defaults (first school, its first grade, its first class), then builds the views, then sizes the
 * window. The three label lists are shared with the inner adapters, which read them directly. Each
 * wheel change refills the lists that depend on it in place, installs a fresh adapter, rewinds
 * that wheel to item 0 and writes the first entry into pickedSchool. School changes cascade to
 * grade and class, and grade changes cascade to class.
 */
package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.OnWheelChangedListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.School;
import com.hk1949.jkhypat.physicalexam.data.model.StudentSchoolInfo;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolDialog extends Dialog {

    private TextView tvConfirm, tvCancel;
    private WheelView schoolWheelView, gradeWheelView, classWheelView;
    /**
     * Labels currently shown on each wheel; the adapters read these fields, so they are cleared
     * and refilled rather than reassigned.
     */
    private List<String> schools = new ArrayList<>(), grades = new ArrayList<>(),
            classes = new ArrayList<>();
    private List<School> schoolLists;
    /**
     * Current selection, updated by every wheel change and handed as this same instance to the
     * listener on confirm.
     */
    private StudentSchoolInfo pickedSchool = new StudentSchoolInfo();
    private Context mContext;
    private OnDataChangedListener mOnDataChangedListener;


    public ChooseSchoolDialog(Context context, int themeResId, List<School> schoolLists) {
        super(context, themeResId);
        this.mContext = context;
        this.schoolLists = schoolLists;

        Log.i("O_O", "== " + this.schoolLists.size());

        // Defaults must be set before initView, because initWheel fills the grade and class lists
        // from the school and grade stored here.
        pickDefault();
        initView();
        publicDisplay();
    }

    /**
     * Leaves pickedSchool empty when the list is null or empty; otherwise the class becomes null
     * if the first grade maps to zero classes.
     */
    private void pickDefault() {
        if (schoolLists != null && !schoolLists.isEmpty()) {
            pickedSchool.setSchool(getSchools().get(0));
            // The grade is read after setSchool, since getGradles looks the school up by the name
            // just stored.
            pickedSchool.setGrade(getGradles().get(0));
            List<String> defaultClasses = getClasses();
            pickedSchool.setClassInSchool(defaultClasses.isEmpty() ? null : defaultClasses.get(0));
        }
    }

    private List<String> getSchools() {
        List<String> schools = new ArrayList<>();
        for (int i = 0; i < this.schoolLists.size(); i++) {
            schools.add(this.schoolLists.get(i).getSchoolName());
        }

        return schools;
    }

    /**
     * Linear search by name: with duplicate names the first match wins, and null is returned when
     * nothing matches.
     */
    private School getSchoolByName(String schoolName) {
        for (int i = 0; i < this.schoolLists.size(); i++) {
            if (this.schoolLists.get(i).getSchoolName().equals(schoolName)) {
                return this.schoolLists.get(i);
            }
        }

        return null;
    }

    private List<String> getGradles() {
        School pickedSchool = getSchoolByName(this.pickedSchool.getSchool());
        if (pickedSchool == null) {
            return null;
        }

        List<String> grades = new ArrayList<>();
        // Grades are the map's keys turned into strings, in whatever order the map's key set
        // yields them.
        for (Integer grade : pickedSchool.getGradleClassPairs().keySet()) {
            grades.add(String.valueOf(grade));
        }

        return grades;
    }

    private List<String> getClasses() {
        School pickedSchool = getSchoolByName(this.pickedSchool.getSchool());
        if (pickedSchool == null) {
            return null;
        }

        // The grade is kept as a string, so it is parsed back to an int to look up the class
        // count.
        int pickedGrade = Integer.valueOf(this.pickedSchool.getGrade());
        // The map value is a class count, not a list: a grade mapped to 3 yields classes "1", "2",
        // "3", and a count of 0 yields an empty list.
        int pickedClass = pickedSchool.getGradleClassPairs().get(pickedGrade);
        List<String> classes = new ArrayList<>();
        for (int i = 1; i <= pickedClass; i++) {
            classes.add(String.valueOf(i));
        }

        return classes;
    }

    private void publicDisplay() {
        WindowManager m = getWindow().getWindowManager();

        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

        // For example, a 1080-pixel-wide screen gives 972 pixels; the cast drops any fraction.
        p.width = (int) (dm.widthPixels * 0.90); // 宽度为屏幕的90%

        getWindow().setAttributes(p);
    }

    private void initView() {
        setContentView(R.layout.dialog_choose_class);

        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        initWheel();

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ChooseSchoolDialog.this.isShowing()) {
                    ChooseSchoolDialog.this.cancel();
                }
            }
        });

        // The dialog is closed before notifying, so the listener runs after cancel has been
        // requested.
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ChooseSchoolDialog.this.isShowing()) {
                    ChooseSchoolDialog.this.cancel();
                }

                if (mOnDataChangedListener != null) {
                    // The listener receives the live pickedSchool object rather than a copy, so it
                    // reflects the wheels at the moment of the tap.
                    mOnDataChangedListener.onDataChanged(pickedSchool);
                }
            }
        });
    }

    private void initWheel() {
        schoolWheelView = (WheelView) findViewById(R.id.school_wheelView);
        gradeWheelView = (WheelView) findViewById(R.id.grade_wheelView);
        classWheelView = (WheelView) findViewById(R.id.class_wheelView);

        Log.i("O_O", pickedSchool.getSchool() + ":" + pickedSchool.getGrade() + ":"
                + pickedSchool.getClassInSchool());

        schools.clear();
        schools.addAll(getSchools());

        grades.clear();
        classes.clear();
        // The school wheel is filled even when the list is empty; grade and class then stay empty.
        if (!schoolLists.isEmpty()) {
            grades.addAll(getGradles());
            classes.addAll(getClasses());
        }

        schoolWheelView.setViewAdapter(new SchoolWheelViewAdapter(mContext));
        gradeWheelView.setViewAdapter(new GradeWheelViewAdapter(mContext));
        classWheelView.setViewAdapter(new ClassWheelViewAdapter(mContext));

        schoolWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the wheel index, which matches the index in schools because the
                // school adapter reads that list.
                pickedSchool.setSchool(schools.get(newValue));

                grades.clear();
                grades.addAll(getGradles());
                // A new adapter is set after the refill so the grade wheel is built from the
                // changed list and item count.
                gradeWheelView.setViewAdapter(new GradeWheelViewAdapter(mContext));
                gradeWheelView.setCurrentItem(0);
                // Grade and class in pickedSchool are set directly to the first entries, matching
                // the rewound wheels, or to null when the school has none.
                pickedSchool.setGrade(grades.isEmpty() ? null : grades.get(0));

                classes.clear();
                // getClasses parses the stored grade, so it is skipped when the chosen school has
                // no grades.
                if (!grades.isEmpty()) {
                    classes.addAll(getClasses());
                }
                classWheelView.setViewAdapter(new ClassWheelViewAdapter(mContext));
                classWheelView.setCurrentItem(0);
                pickedSchool.setClassInSchool(classes.isEmpty() ? null : classes.get(0));
            }
        });

        gradeWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Picking a grade keeps the school and resets the class to that grade's first
                // class.
                pickedSchool.setGrade(grades.get(newValue));

                classes.clear();
                classes.addAll(getClasses());
                classWheelView.setViewAdapter(new ClassWheelViewAdapter(mContext));
                classWheelView.setCurrentItem(0);
                pickedSchool.setClassInSchool(classes.isEmpty() ? null : classes.get(0));
            }
        });

        classWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                pickedSchool.setClassInSchool(classes.get(newValue));
            }
        });
    }

    /**
     * All three adapters draw 16-size black text; they differ only in the list they read and the
     * suffix appended to each label.
     */
    private class SchoolWheelViewAdapter extends AbstractWheelTextAdapter {

        protected SchoolWheelViewAdapter(Context context) {
            super(context);
            setTextSize(16);
            setTextColor(context.getResources().getColor(R.color.black_text));
        }

        @Override
        public int getItemsCount() {
            return schools.size();
        }

        @Override
        protected CharSequence getItemText(int pos) {
            return schools.get(pos);
        }
    }

    private class GradeWheelViewAdapter extends AbstractWheelTextAdapter {

        protected GradeWheelViewAdapter(Context context) {
            super(context);
            setTextSize(16);
            setTextColor(context.getResources().getColor(R.color.black_text));
        }

        @Override
        public int getItemsCount() {
            return grades.size();
        }

        @Override
        protected CharSequence getItemText(int pos) {
            // The stored grade stays a bare number; the grade suffix is added only for display.
            return grades.get(pos) + "年级";
        }
    }

    private class ClassWheelViewAdapter extends AbstractWheelTextAdapter {

        protected ClassWheelViewAdapter(Context context) {
            super(context);
            setTextSize(16);
            setTextColor(context.getResources().getColor(R.color.black_text));
        }

        @Override
        public int getItemsCount() {
            return classes.size();
        }

        @Override
        protected CharSequence getItemText(int pos) {
            return classes.get(pos) + "班级";
        }
    }

    /**
     * Only one listener is kept: setting another replaces it, and null turns off the confirm
     * callback.
     */
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.mOnDataChangedListener = listener;
    }

    public interface OnDataChangedListener {
        public void onDataChanged(StudentSchoolInfo schoolInfo);
    }

}
