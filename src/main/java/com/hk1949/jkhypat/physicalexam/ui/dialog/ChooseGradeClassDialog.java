/*
 * Shows a two-wheel picker of grade numbers and of the class numbers within the selected grade,
 * and reports both as ints on confirm. setSchool copies the school's grades and selects the first
 * grade and its first class. Turning the grade wheel reloads the classes from the school's
 * grade-to-classes pairs and resets the class. Both wheel adapters read gradesOfSchool and
 * classiesOfGrade directly. setSchool must run before a wheel is turned, because setSelectedGrade
 * reads school.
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

public class ChooseGradeClassDialog extends Dialog {
	private Context context;

	private WheelView gradeView;
	private WheelViewAdapter gradleAdapter;
	private List<Integer> gradesOfSchool = new ArrayList<Integer>();// 学校所有的年级
	/**
	 * Holds a grade value taken from gradesOfSchool, not a wheel row. With grades [7, 8, 9],
	 * turning to row 1 stores 8.
	 */
	private int selectedGrade;// 选中的年级

	private WheelView classView;
	private WheelViewAdapter classAdapter;
	private List<Integer> classiesOfGrade = new ArrayList<Integer>();// 年级下所有的班级
	private int selectedClass;// 选中的班级

	private View cancelButton;
	private View sureButton;

	private School school;

	public interface OnSelectGradeClassListener {
		public void onSelectGradeClass(int selectedGrade, int selectedClass);
	}

	private OnSelectGradeClassListener onSelectGradeClassListener;

	public ChooseGradeClassDialog(Context context) {
		super(context, R.style.dialog_warn);
		this.context = context;
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_choose_grade_class);
		initView();
		initValue();
		initEvent();
	}

	private void initView() {
		gradeView = (WheelView) findViewById(R.id.grades);
		classView = (WheelView) findViewById(R.id.classies);
		cancelButton = findViewById(R.id.btn_cancel);
		sureButton = findViewById(R.id.btn_yes);
	}

	private void initValue() {
	}

	private void initEvent() {
		gradeView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setSelectedGrade(gradesOfSchool.get(newValue));
				// The grade is set first because setSelectedGrade refills classiesOfGrade, which
				// getDefaultSelectedClass then reads.
				setSelectedClass(getDefaultSelectedClass());
			}
		});
		classView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setSelectedClass(classiesOfGrade.get(newValue));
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
				cancel();
				if (onSelectGradeClassListener != null) {
					onSelectGradeClassListener.onSelectGradeClass(
							selectedGrade, selectedClass);
				}
			}
		});
	}

	@Override
	public void show() {
		// Both wheels return to their first rows before the dialog appears, so each opening starts
		// at the top of both lists.
		if (gradeView != null) {
			gradeView.setCurrentItem(0);
		}
		if (classView != null) {
			classView.setCurrentItem(0);
		}
		super.show();
	}

	public void setSchool(School school) {
		this.school = school;
		gradesOfSchool.clear();
		gradesOfSchool.addAll(school.getGradleList());

		classiesOfGrade.clear();
		// The lookup key is the default grade, the first grade listed or 1 when the list is empty.
		// setSelectedGrade then clears and reloads the list for the same grade.
		classiesOfGrade.addAll(school.getGradleClassListPairs().get(
				getDefaultSelectedGrade()));

		gradeView.setViewAdapter(new GradeAdapter(context));
		setSelectedGrade(getDefaultSelectedGrade());
		setSelectedClass(getDefaultSelectedClass());
	}

	public void setOnSelectCountyListener(
			OnSelectGradeClassListener onSelectGradeClassListener) {
		this.onSelectGradeClassListener = onSelectGradeClassListener;
	}

	private int getDefaultSelectedGrade() {
		// With no grades the default is grade 1, and the class lookup in setSelectedGrade is then
		// made for 1.
		return gradesOfSchool.isEmpty() ? 1 : gradesOfSchool.get(0);
	}

	private int getDefaultSelectedClass() {
		// Falls back to class 1 when the grade has no classes. A grade with classes [2, 5]
		// defaults to 2.
		return classiesOfGrade == null || classiesOfGrade.isEmpty() ? 1
				: classiesOfGrade.get(0);
	}

	private void setSelectedGrade(int grade) {
		selectedGrade = grade;
		classiesOfGrade.clear();
		// The lookup result is copied into this dialog's own list, which ClassAdapter reads,
		// rather than being stored by reference.
		classiesOfGrade.addAll(school.getGradleClassListPairs().get(grade));
		showClassiesOfSelectedGrade();
	}

	private void setSelectedClass(int classNo) {
		selectedClass = classNo;
	}

	private void showClassiesOfSelectedGrade() {
		classView.setViewAdapter(new ClassAdapter(context));
		classView.setCurrentItem(0);
	}

	private class GradeAdapter extends AbstractWheelTextAdapter {

		protected GradeAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return gradesOfSchool.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return gradesOfSchool.get(index) + "年级";
		}

	}

	private class ClassAdapter extends AbstractWheelTextAdapter {

		protected ClassAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return classiesOfGrade.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return classiesOfGrade.get(index) + "班";
		}

	}

}
