/*
 * Lets the user edit an age and a sex passed in by the launching intent, and hands both back as
 * the activity result. initView reads the "age" and "sex" extras and paints the sex toggle through
 * changeSex. It shows the age only when it lies in 1..100. Tapping the age row opens an
 * AgeNumberPickerPopWindow whose confirm callback overwrites the shared age field. The "确定" button
 * puts the current age and sex into an intent, sets RESULT_OK and finishes. The sex field is
 * written only by changeSex, so the returned sex always matches the last toggle shown.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.AgeNumberPickerPopWindow;

public class UpdateInfoActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * 年龄选择布局、性别背景布局，以及男女两个选项
	 */
	private RelativeLayout layoutAge;
	private LinearLayout layoutImg;
	private TextView male;
	private TextView female;
	/**
	 *  取年龄值
	 */
	private TextView peopleAge;
	
	/**
	 * Mirrors the current selection: true for male, false for female; it is only ever passed
	 * straight into changeSex.
	 */
	private Boolean bool = true;
	private String sex;
	View root;
	
	/**
	 * Replaced in initView by the "age" extra, so -1 is never what the picker or result sees.
	 */
	int age = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);
		initView();
		setListeners();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("智能诊断");
		root = findViewById(R.id.root);
		peopleAge = (TextView)findViewById(R.id.tv_age);
		
		male = (TextView) findViewById(R.id.male);
		female = (TextView) findViewById(R.id.female);
		
		layoutAge = (RelativeLayout) findViewById(R.id.layout_age);
		layoutImg = (LinearLayout) findViewById(R.id.layout_ivcolor);
		Intent intent = getIntent();
		
		// A missing extra yields 0, which fails the 1..100 check below, so the label keeps its
		// layout text, yet 0 is still returned on confirm unless a new age is picked.
		age = intent.getIntExtra("age", 0);
    	sex = intent.getStringExtra("sex");
    	
    	Logger.e("TAG", "传过来的值：AGE+SEX" + age + "===" + sex);
    	
    	
    	//改变性别
    	if (sex.equals("男")){
    		
    		bool = true;
    		changeSex(bool);
    		
    	}else {
    		bool = false;
    		changeSex(bool);
    	}
    	male.setOnClickListener(new MyListeners());
		female.setOnClickListener(new MyListeners());
		
		//年龄默认传过去的值
		if (age > 0 && age <= 100) {
			setPeopleAge(age + "岁");
		}
		//设置确认，传值回去
		setRightText("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Logger.e("Tag", "年龄和性别："+ age + "===" + sex);
				intent.putExtra("age", age);
				intent.putExtra("sex", sex);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
	}
	

	/**
	 * 切换男女-修改性别的布局和显示
	 * 返回true：男 false:女
	 */
	private boolean changeSex(Boolean bool){
		// Besides painting, this is the only place that sets sex, so the result intent carries
		// exactly "男" or "女".
		if (!bool){
			layoutImg.setBackgroundResource(R.drawable.bg_zhinengwenzhen_xinbie01);
			male.setTextColor(Color.rgb(102, 102, 102));
			female.setTextColor(Color.rgb(255, 255, 255));
			sex = "女";
			return false;
			
		} else {
			layoutImg.setBackgroundResource(R.drawable.bg_zhinengwenzhen_xinbie02);
			male.setTextColor(Color.rgb(255, 255, 255));
			female.setTextColor(Color.rgb(102, 102, 102));
			sex = "男";
			return true;
		}
	}
	
	//设置监听
	private void setListeners() {
		layoutAge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_age:
			choosePeopleAge(root);
			break;
		default:
			break;
		}
		
	}
	//自定义类，实现对性别的修改
	private class MyListeners implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.male:
				bool = true;
				changeSex(bool);
				break;
			case R.id.female:
				bool = false;
				changeSex(bool);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 选择年龄
	 */
	private void choosePeopleAge(View v) {
		// The picker is given the current age, so it can open on the value already shown.
		final AgeNumberPickerPopWindow popWindow = new AgeNumberPickerPopWindow(getActivity(), age);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims the whole activity window to half opacity while the popup is up; both callbacks and
		// the dismiss listener put alpha back to 1.0.
		lp.alpha = 0.5f;
		this.getWindow().setAttributes(lp);
		popWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		popWindow.setCallBack(new AgeNumberPickerPopWindow.Callback() {
			@Override
			public void yes() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				popWindow.dismiss();
				AgeNumberPickerPopWindow.NumberPickBean bean = popWindow.getNumber();
				// The picked number is stored even if it falls outside 1..100; it is then returned
				// on confirm although the label is not updated.
				age = bean.number;
				updatePeopleAge();
			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				popWindow.dismiss();
			}
		});

	}
	
	private void updatePeopleAge() {
    	
		// For example, a stored age of 101 leaves the previous label text in place.
		if (age > 0 && age <= 100) {
			setPeopleAge(age + "岁");
		}
		
    }

	private void setPeopleAge(String str) {
		
		peopleAge.setText(str);
		
	}



}
