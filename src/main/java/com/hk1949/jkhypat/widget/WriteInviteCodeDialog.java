/*
 * Shows a dialog that asks for an invite code and posts it to URL.commitInviteCode(), sized to 80%
 * of the display width. The constructor inflates the layout, finds the input, buttons and
 * bottom-area views, and then has init() build one reusable JSON request and wire the buttons. The
 * first button checks the input, shows a loading dialog and posts the code with the user's phone
 * and person id. The response callbacks hide that loading dialog and close this one only when
 * JsonUtil.getSuccess returns a result. The second button just closes the dialog. hideButtons and
 * showSingleCancelBtn swap which bottom views are visible.
 */
package com.hk1949.jkhypat.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteInviteCodeDialog extends Dialog{
	private TextView tx_content;
	private Button btn_choice1,btn_choice2;
	/**
	 * Built once in init() and reused for every submission; each submit cancels it before posting
	 * again.
	 */
	private JsonRequestProxy rqCommitCode;
	private EditText etCode;
	private View lay_buttons,v_bottom,lay_single_cancel;

	/**
	 * Used as the context of the loading dialog.
	 */
	private Activity mActivity;
	private LayoutInflater mInflater;

	/**
	 * Shared by showProgressDialog and hideProgressDialog, and holds at most one loading dialog at
	 * a time.
	 */
	private BaseLoadingProgressDialog mProressDialog;

	private View.OnClickListener dissmiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(WriteInviteCodeDialog.this.isShowing())
				WriteInviteCodeDialog.this.dismiss();
		}
	};

	public TextView getContentTextView(){
		return tx_content;
	}
	
	/**
	 * Reaches Dialog.dismiss only while showing, so the success path and the cancel button can
	 * both call it safely.
	 */
	@Override
	public void dismiss(){
		if(this!=null)
			if(this.isShowing())
				super.dismiss();
	}
	
	public Button getBtn_choice1() {
		return btn_choice1;
	}

	public Button getBtn_choice2() {
		return btn_choice2;
	}

	public WriteInviteCodeDialog(Activity context, int theme) {
		super(context,theme);
		mActivity = context;
		mInflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_write_invite_code, null);
		tx_content = (TextView) view.findViewById(R.id.tx_content);
		btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
		btn_choice2 = (Button) view.findViewById(R.id.btn_choice2);
		etCode=(EditText) view.findViewById(R.id.etCode);
		lay_buttons = view.findViewById(R.id.lay_buttons);
		v_bottom = view.findViewById(R.id.v_bottom);
		lay_single_cancel = view.findViewById(R.id.lay_single_cancel);
		setContentView(view, new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		WindowManager windowManager = this.getWindow().getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		
		// dialog takes 80% of the screen width
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		// e.g. a 720 px wide display gives (int)(576.0) = 576 px.
		p.width = (int) (dm.widthPixels * 0.8);
		p.height = LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);
		
		// Needs the views found above, because it attaches listeners to both buttons.
		init();
	}

	public WriteInviteCodeDialog(Activity context) {
		this(context, R.style.dialog_warn);
		mActivity = context;
	}
	
	private void init() {
		rqCommitCode=new JsonRequestProxy(URL.commitInviteCode());
		rqCommitCode.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseSuccess(String result) {

			}

			@Override
			public void onResponseLocal(String result) {

			}


			// The dialog stays open after an error, so the user can edit the code and press submit
			// again.
			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog(getContext());
				ToastFactory.showToast(getContext(), erroMessage, "网络异常");
			}

			// A non-null result from JsonUtil.getSuccess counts as success, which shows a
			// confirmation toast and closes the dialog; on a null result only the loader is hidden
			// and the dialog stays open.
			@Override
			public void onResult(String result) {
				hideProgressDialog(getContext());
				JSONObject res=JsonUtil.getSuccess(getContext(), result);
				if (res != null){
					ToastFactory.showToast(getContext(), "已提交");
					dismiss();
				}
			}
		});
		btn_choice1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code only shows a toast; no loader is shown and no request is sent.
				if(StringUtil.isNull(etCode.getText().toString())){
					ToastFactory.showToast(getContext(), "邀请码不能为空");
				}else{
					// The loader is not cancelable, so it is removed only by onResponseError,
					// onResult or the JSONException branch.
					showProgressDialog(mActivity, false, "请稍等...");
					// Drops any earlier submission still in flight, so only the newest post can
					// reach the callbacks.
					rqCommitCode.cancel();
					JSONObject params = new JSONObject();
					try {
						// The body carries inviteType 0 and the entered code, plus the phone
						// number and person id read from UserManager.
						params.put("inviteType",0);
						params.put("invitedphone",UserManager.getInstance(getContext()).getMobilePhone());
						params.put("inviteCode",etCode.getText().toString());
						params.put("personIdNo", UserManager.getInstance().getPersonId());
						rqCommitCode.post(params);
					} catch (JSONException e) {
						hideProgressDialog(getContext());
						e.printStackTrace();
					}
				}
			}
		});
		// The second button only closes the dialog.
		btn_choice2.setOnClickListener(dissmiss);
	}

	public void setTextViewContent(int content) {
		tx_content.setText(content);
	}

	public void setTextViewContent(String content) {
		tx_content.setText(content);
	}

	/**
	 * A title of -1 keeps the text. A non-null listener replaces the submit handler set in init(),
	 * so that button then no longer posts the code.
	 */
	public void setChoiceOneButton(int title, View.OnClickListener listener) {
		if (title != -1)
			btn_choice1.setText(title);
		if (listener != null)
			btn_choice1.setOnClickListener(listener);
	}
	public void setChoiceTwoListener(int title, View.OnClickListener listener) {
		if (title != -1)
			btn_choice2.setText(title);
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}
	public void setChoiceTwoListener(String title, View.OnClickListener listener) {
		if (title != null)
			btn_choice2.setText(title);
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}

	public void setChoiceOneButton(String title, View.OnClickListener listener) {
		if (title != null)
			btn_choice1.setText(title);
		if (listener != null)
			btn_choice1.setOnClickListener(listener);
	}
	
	/**
	 * Hides the button row and shows the bottom spacer with a white background, built from two 5
	 * dp values converted to pixels.
	 */
	public void hideButtons(){
		lay_buttons.setVisibility(View.GONE);
		v_bottom.setVisibility(View.VISIBLE);
		v_bottom.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, DensityUtil.fromDpToPx(5), DensityUtil.fromDpToPx(5)));
	}
	
	/**
	 * Shows the single cancel area and hides the spacer that hideButtons reveals.
	 */
	public void showSingleCancelBtn(){
		lay_single_cancel.setVisibility(View.VISIBLE);
		v_bottom.setVisibility(View.GONE);
	}
	/**
	 * A loader that is still showing is dismissed first. A fresh loader with the
	 * loading_progressdialog style is then created on every call. An IllegalArgumentException
	 * thrown while building or showing it is caught and only printed.
	 */
	public void showProgressDialog(Context context,boolean cancelable,String content) {
		try {
			if (mProressDialog != null) {
				if (mProressDialog.isShowing()) {
					mProressDialog.dismiss();
					mProressDialog = null;
				}
			}

			mProressDialog = new BaseLoadingProgressDialog(context,
					R.style.loading_progressdialog);
			mProressDialog.setCancelable(cancelable);
			mProressDialog.setProgressDialogJint(content);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mProressDialog.show();
			} else {
				mProressDialog.show();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears the reference only when the loader is showing; a loader that is not showing keeps its
	 * reference until the next showProgressDialog call replaces it.
	 */
	public void hideProgressDialog(Context context) {
		if (mProressDialog != null) {
			if (mProressDialog.isShowing()) {
				mProressDialog.dismiss();
				mProressDialog = null;
			}
		}
	}
}
