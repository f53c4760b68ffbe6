/*
 * A dialog that shows a nutrition report for a day of meals. The caller supplies an activity and a
 * meal group, then calls initRQs and after that rqAccess. rqAccess builds one JSON list of recipe
 * id and weight pairs from breakfast, lunch and dinner and posts it, and the reply fills the
 * protein, calories, fat and carbohydrate labels. The activity's progress dialog is shown when the
 * request starts and hidden one second after a reply or an error, or at once if building the
 * request fails.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.NutritionDietGroupBean;
import com.hk1949.jkhypat.bean.NutritionDietItemBean;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class NutritionDietAssessReportDialog extends Dialog {
	/**
	 * Created on the thread that builds the dialog; it is used only to delay hiding the activity's
	 * progress dialog.
	 */
	private Handler mHandler = new Handler();
	private View.OnClickListener dissmiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isShowing()) {
				dismiss();
			}
		}
	};
	private LayoutInflater mInflater;

	ImageButton ibClose ;
	TextView tvDietProtein, tvAgetProtein, tvDietEnergy,
			tvAgeEnergy, tvDietFat, tvAgeFat, tvDietCar, tvAgeCar, tvHint;
	JsonRequestProxy rqAccess;
	BaseActivity mActivity;
	NutritionDietGroupBean mNutritionDietGroupBean;
	
	public void setActivity(BaseActivity activity) {
		mActivity = activity;
	}
	
	public BaseActivity getActivity() {
		return mActivity;
	}


	public NutritionDietAssessReportDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		// Inflated with a null parent; the window params set below decide the real width.
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_access_nutrition_report_withoutage, null);
		setContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

		ibClose = (ImageButton) view.findViewById(R.id.ibClose);
		ibClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// These lookups go through the dialog itself, which works only because setContentView has
		// already run above.
		tvDietProtein = (TextView) findViewById(R.id.tvDietProtein);
		tvAgetProtein = (TextView) findViewById(R.id.tvAgetProtein);

		tvDietEnergy = (TextView) findViewById(R.id.tvDietEnergy);
		tvAgeEnergy = (TextView) findViewById(R.id.tvAgeEnergy);

		tvDietFat = (TextView) findViewById(R.id.tvDietFat);
		tvAgeFat = (TextView) findViewById(R.id.tvAgeFat);
		
		tvDietCar = (TextView) findViewById(R.id.tvDietCar);
		tvAgeCar = (TextView) findViewById(R.id.tvAgeCar);
		
		tvHint = (TextView) findViewById(R.id.tvHint);

		Window dialogWindow = getWindow();
		// 获取屏幕宽、高用
		WindowManager windowManager = dialogWindow.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 80% of the screen width, truncated: a 720-pixel-wide screen gives 576.
		lp.width = (int) (dm.widthPixels * 0.8); // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);

		init();
	}
	
	
	@Override
	public void dismiss() {		
		// Only a showing dialog is passed to the base dismiss, so the close button and repeat
		// calls are harmless.
		if(this != null && isShowing()) {
			super.dismiss();
		}
	}
	
	
	

	public NutritionDietAssessReportDialog(Context context) {
		this(context, R.style.dialog_warn);
	}
	
	private void init() {
		
	}
	
	
	/**
	 * Builds the request once, with the user's token in the URL. It must run after setActivity,
	 * because mActivity is handed to the listener at this point.
	 */
	public void initRQs() {
		rqAccess = new JsonRequestProxy(
				URL.queryNutritionAccess(
						UserManager.getInstance(getContext())
								.getToken()));
		rqAccess.setJsonResponseListener(new CommonJsonResponseListener2(
				mActivity) {
			@Override
			public void onResponse(JSONObject res) {
				// The hide is scheduled before parsing, so even a null or malformed reply clears
				// the progress dialog one second later.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mActivity.hideProgressDialog();
					}
				}, 1000);
				if (res != null) {
					try {
						// A missing data object or key throws JSONException before any label is
						// set, so the labels keep their old text.
						JSONObject dataObj = res.getJSONObject("data");
						String protein = dataObj.getString("protein");
						String calories = dataObj.getString("calories");
						String carbohydrate = dataObj
								.getString("carbohydrate");
						String fat = dataObj.getString("fat");

						// Any value that StringUtil.isNull reports is shown as "0" instead.
						tvDietProtein.setText(StringUtil.isNull(protein) ? "0"
								: protein);
						tvDietEnergy.setText(StringUtil.isNull(calories) ? "0"
								: calories);
						tvDietCar.setText(StringUtil.isNull(carbohydrate) ? "0"
								: carbohydrate);
						tvDietFat.setText(StringUtil.isNull(fat) ? "0" : fat);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseError(final String erroMessage) {
				super.onResponseError(erroMessage);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mActivity.hideProgressDialog();
					}
				}, 1000);
			}

		});
	}
	
	
	
	
	/**
	 * Needs initRQs and setGroupData first; any earlier request is cancelled before a new one is
	 * posted.
	 */
	public void rqAccess() {
		mActivity.showProgressDialog();
		rqAccess.cancel();
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// Breakfast, lunch and dinner items are appended in that order to one flat array, each
			// as recipeIdNo plus an integer recipeWeight.
			List<NutritionDietItemBean> breakfastList = mNutritionDietGroupBean.getBreakfastList();
			for (NutritionDietItemBean item : breakfastList) {
				JSONObject obj = new JSONObject();
				String weight = item.getWeight();
				obj.put("recipeIdNo", item.getRecipeIdNo());
				// A weight that is not a whole number, such as "12.5" or "", throws
				// NumberFormatException and aborts the whole request.
				obj.put("recipeWeight", Integer.parseInt(weight));
				jsonArray.put(obj);
			}
			
			List<NutritionDietItemBean> lunchList = mNutritionDietGroupBean.getLunchList();
			for (NutritionDietItemBean item : lunchList) {
				JSONObject obj = new JSONObject();
				String weight = item.getWeight();
				obj.put("recipeIdNo", item.getRecipeIdNo());
				obj.put("recipeWeight", Integer.parseInt(weight));
				jsonArray.put(obj);
			}
			
			List<NutritionDietItemBean> dinnerList = mNutritionDietGroupBean.getDinnerList();
			for (NutritionDietItemBean item : dinnerList) {
				JSONObject obj = new JSONObject();
				String weight = item.getWeight();
				obj.put("recipeIdNo", item.getRecipeIdNo());
				obj.put("recipeWeight", Integer.parseInt(weight));
				jsonArray.put(obj);
			}
			
			
			jsonObject.put("recipeIngredientList", jsonArray);
			Logger.e("params" + " " + jsonObject.toString());
			rqAccess.post(jsonObject);
		} catch (JSONException e) {
			mActivity.hideProgressDialog();
			e.printStackTrace();
		} catch (NumberFormatException e) {
			mActivity.hideProgressDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * Stored by reference; rqAccess reads the meal lists at the moment it is called.
	 */
	public void setGroupData(NutritionDietGroupBean bean) {
		mNutritionDietGroupBean = bean;
	}
}
