/*
 * Base activity that app screens extend so they share runtime permission handling, a translucent
 * status bar with a sized background strip, one loading dialog, Bugtags hooks and title-bar
 * helpers. onCreate creates the user manager and the first dialog, so getToken and the dialog
 * methods depend on it having run. Permission checks report to a single stored callback, either at
 * once or later through onRequestPermissionsResult under request code 21. The sendRQ methods show
 * the dialog before posting, and onDestroy hides it and cancels every request proxy registered for
 * this activity. A rightward swipe wider than a fifth of the screen calls onBackPressed when
 * scrollToFinish is set.
 */
package com.hk1949.jkhypat.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.Apputil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.widget.BaseLoadingProgressDialog;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Obtained from the factory when the activity object is constructed, before onCreate.
     */
    protected DataParser mDataParser = DataParserFactory.getDataParser();

    /**
     * Receives the outcome of checkPermissionForAndroidM: onSuccess when nothing needs asking or
     * everything asked for was granted, onFailed when any requested permission was denied.
     */
    public interface PermissionCallBack {
        void onSuccess();

        void onFailed();
    }

    /**
     * Only one callback is held, so a second check started before the first answer arrives makes
     * both results report to the newer callback.
     */
    public PermissionCallBack permissionCallBack;

    /**
     * Stores the callback first. On M and above it collects only the permissions not yet granted
     * and asks for those, or reports success at once if none are missing. Below M it reports
     * success directly.
     */
    public void checkPermissionForAndroidM(String[] permissionToChecks, PermissionCallBack pcb) {
        setPermissionCallBack(pcb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above, a null or empty array returns without calling either callback. Below
            // M the same input still reports success.
            if (permissionToChecks == null || permissionToChecks.length == 0) {
                return;
            }
            // For example, if CAMERA is granted and RECORD_AUDIO is not, only RECORD_AUDIO is
            // requested.
            List<String> requestPermissions = new ArrayList<>();
            for (int i = 0; i < permissionToChecks.length; i++) {
                int hasPermission = checkSelfPermission(permissionToChecks[i]);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permissionToChecks[i]);
                }
            }
            if (!requestPermissions.isEmpty()) {
                // Code 21 must match the case in onRequestPermissionsResult, which is where the
                // callback is finally invoked.
                requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]),
                        21);
            } else {
                if (permissionCallBack != null) {
                    permissionCallBack.onSuccess();
                }
            }
        } else {
            if (permissionCallBack != null) {
                permissionCallBack.onSuccess();
            }
        }
    }

    public void setPermissionCallBack(PermissionCallBack pcb) {
        this.permissionCallBack = pcb;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 21 is handled here. Other codes are passed to super so other requesters still
        // get their results.
        switch (requestCode) {
            case 21:
                // Starts true and turns false on any denied entry. An empty results array
                // therefore leaves it true and reports success.
                boolean getAllPermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.e("permission", "已获取权限" + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        getAllPermission = false;
                        Logger.e("permission", "未获取权限" + permissions[i]);
                    }
                }
                if (getAllPermission) {
                    if (permissionCallBack != null) {
                        permissionCallBack.onSuccess();
                    }
                } else {
                    if (permissionCallBack != null) {
                        permissionCallBack.onFailed();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * posts to that thread's looper.
     */
    public Handler mHandler = new Handler();
    /**
     * The shared loading dialog. hideProgressDialog and onDestroy set it to null, and the show
     * methods recreate it.
     */
    public BaseLoadingProgressDialog mProressDialog;

    public UserManager mUserManager;
    /**
     * Read in onCreate and onStart, so a subclass that turns it off must do so before calling
     * super.onCreate.
     */
    public boolean setTranslucent = true;
    protected static final int REQ_CODE_LOGIN = 10001;
    /**
     * Off by default. When true, a long enough rightward swipe in onTouchEvent calls
     * onBackPressed.
     */
    public boolean scrollToFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (setTranslucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
        }
        // The tint is transparent, so whatever sits under the status bar shows through, such as
        // the v_status_bar_bg strip coloured in onStart.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(Color.TRANSPARENT);// 通知栏所需颜色
        // Must come after super.onCreate. getToken depends on this field and fails if it is called
        // earlier.
        mUserManager = UserManager.getInstance(getActivity());
        // Created up front so getProressDialog returns a dialog before anything has been shown.
        mProressDialog = new BaseLoadingProgressDialog(BaseActivity.this,
                R.style.loading_progressdialog);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing dialog and cancels pending requests before the activity goes away,
        // so neither outlives the destroyed window.
        hideProgressDialog();
        Apputil.cancelAllRequestProxy(BaseActivity.this);
        // Also cleared when the dialog was never shown, because hideProgressDialog only nulls it
        // after dismissing a visible one.
        mProressDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared. All other window flags are kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The modified copy has to be written back for the flag change to apply.
        win.setAttributes(winParams);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the system dimension by name in the "android" package. If it is missing, the
        // result stays 0 and the strip collapses to zero height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // By onStart the subclass's onCreate has finished, so its content view can be searched for
        // the status bar strip.
        if (setTranslucent) {
            setStatusBarBGHeight();
        }
    }

    /**
     * Sizes the v_status_bar_bg view to the status bar height so content starts below the
     * translucent bar, then gives it the fixed blue colour.
     */
    private void setStatusBarBGHeight() {
        try {
            Logger.e("mars", "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // In a layout without v_status_bar_bg, findViewById returns null. The resulting
                // exception is caught and printed, and the layout is left unchanged.
                ViewGroup.LayoutParams params = findViewById(R.id.v_status_bar_bg)
                        .getLayoutParams();
                params.height = getStatusBarHeight();
                findViewById(R.id.v_status_bar_bg).setLayoutParams(params);
                findViewById(R.id.v_status_bar_bg)
                        .setBackgroundColor(Color.parseColor("#1B82D2"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("NewApi")
    public void showProgressDialog(String msg, boolean isCancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        // hideProgressDialog() clears the dialog, so recreate it when missing
        if (mProressDialog == null) {
            createNewProgressDialog();
        }
        // This overload reuses an existing dialog and only reconfigures it. The other overloads
        // always replace it.
        mProressDialog.setCancelable(isCancelable);
        mProressDialog.setProgressDialogJint(msg);
        mProressDialog.setOnCancelListener(cancelListener);
        mProressDialog.show();
    }

    @SuppressLint("NewApi")
    public void showProgressDialog(String msg, boolean isCancelable) {
        // Replacing the dialog, and dismissing it first if it is showing, means repeated calls
        // never stack two dialogs.
        createNewProgressDialog();
        mProressDialog.setCancelable(isCancelable);
        mProressDialog.setProgressDialogJint(msg);
        mProressDialog.show();
    }

    @SuppressLint("NewApi")
    public void showProgressDialog(String msg, boolean isCancelable, boolean canceledOnTouchOutside) {
        createNewProgressDialog();
        mProressDialog.setCancelable(isCancelable);
        // Tap-outside dismissal is set separately from the back-key cancellation controlled by
        // isCancelable.
        mProressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mProressDialog.setProgressDialogJint(msg);
        mProressDialog.show();
    }

    @SuppressLint("NewApi")
    public void showProgressDialog(String msg) {
        createNewProgressDialog();
        mProressDialog.setCancelable(true);
        mProressDialog.setProgressDialogJint(msg);
        mProressDialog.show();
    }

    public void showProgressDialog() {
        createNewProgressDialog();
        mProressDialog.setCancelable(true);
        // Default message used when no text is given.
        mProressDialog.setProgressDialogJint("请稍等");
        mProressDialog.show();
    }

    /**
     * Dismisses and nulls the dialog only when it is showing. A created but unshown dialog, such
     * as the one from onCreate, is kept.
     */
    public void hideProgressDialog() {
        if (mProressDialog != null) {
            if (mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
        }

    }

    /**
     * Dismisses any showing dialog, then builds a fresh one with the loading style and stores it
     * in the field that the show methods configure.
     */
    private BaseLoadingProgressDialog createNewProgressDialog() {
        if (mProressDialog != null) {
            if (mProressDialog.isShowing()) {
                mProressDialog.dismiss();
            }
            mProressDialog = null;
        }
        mProressDialog = new BaseLoadingProgressDialog(BaseActivity.this,
                R.style.loading_progressdialog);

        return mProressDialog;
    }

    /**
     * Returns true in guide mode so the caller can stop the action, and false otherwise. The
     * dialog's button closes it and opens VerifyCodeLoginActivity for a result with
     * REQ_CODE_LOGIN, so subclasses can react in onActivityResult.
     */
    public boolean refuseGuide() {
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            // Hiding the first choice leaves a single acknowledge button.
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivityForResult(intent, REQ_CODE_LOGIN);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public void setTitle(String title) {
        // In layouts without tx_top_title, the null lookup throws. The exception is caught, so the
        // title is simply not set.
        try {
            ((TextView) findViewById(R.id.tx_top_title)).setText(title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public RadioButton findRadioButton(int id) {
        return (RadioButton) findViewById(id);
    }

    public String getToken() {
        // Depends on mUserManager, which is only set in onCreate.
        return mUserManager.getToken();
    }

    public void showNetWorkError() {
        ToastFactory.showToast(getActivity(), "网络异常");
    }

    public void showJsonAnalysisError() {
        ToastFactory.showToast(getActivity(), "解析失败");
    }

    /**
     * True for null, "", or "null" in any letter case. For example, "Null" upper-cases to "NULL"
     * and matches.
     */
    public static boolean isNull(String value) {
        return (value == null || value.length() == 0 || "NULL".equals(value
                .toUpperCase()));
    }

    public JSONObject getSussessJSON(String result) {
        // Delegates to JsonUtil, with this activity passed as the context.
        return JsonUtil.getSuccess(getActivity(), result);
    }

    public ImageView getRightImageView() {
        return (ImageView) findViewById(R.id.iv_top_right);
    }

    public TextView getRightTextView() {
        return findTextView(R.id.tv_right_text);
    }

    //执行网络请求
    public void sendRQ(JsonRequestProxy r, JSONObject requstObj) {
        // The dialog appears first. Cancelling before posting leaves only the newest call on this
        // proxy in flight.
        showProgressDialog();
        r.cancel();
        r.post(requstObj.toString());
    }

    public void sendRQ(JsonRequestProxy r, JSONArray requstObj) {
        showProgressDialog();
        r.cancel();
        r.post(requstObj.toString());
    }

    /**
     * Posts the map form of the body instead of a JSON string.
     */
    public void sendRQ(JsonRequestProxy r, HashMap<String, String> map) {
        showProgressDialog();
        r.cancel();
        r.post(map);
    }

    /**
     * Layouts lacking iv_top_right throw inside the try, and the call silently does nothing.
     */
    public void setRightImg(int id, View.OnClickListener listener) {
        try {
            ((ImageView) findViewById(R.id.iv_top_right)).setImageResource(id);
            findViewById(R.id.iv_top_right).setOnClickListener(listener);
            findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void setRightImg1(int id, View.OnClickListener listener) {
        try {
            ((ImageView) findViewById(R.id.iv_top_right1)).setImageResource(id);
            findViewById(R.id.iv_top_right1).setOnClickListener(listener);
            findViewById(R.id.iv_top_right1).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * The image goes into iv_top_icon, but it is the lay_right_text container that is made
     * visible.
     */
    public void setRightIcon(int id, View.OnClickListener listener) {
        try {
            ((ImageView) findViewById(R.id.iv_top_icon)).setImageResource(id);
            findViewById(R.id.iv_top_icon).setOnClickListener(listener);

            findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    /**
     * Same as the two-argument form, except any existing click listener is left in place.
     */
    public void setRightIcon(int id) {
        try {
            ((ImageView) findViewById(R.id.iv_top_icon)).setImageResource(id);
            findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    /**
     * Pass finishActivity here to make the left area close the screen.
     */
    public void setLeftImageButtonListener(View.OnClickListener listener) {
        try {
            findViewById(R.id.iv_top_left_layout).setOnClickListener(listener);
        } catch (Exception e) {
        }
    }

    /**
     * 左侧返回按钮默认设置，默认退出该Activity
     */
    public View.OnClickListener finishActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public BaseActivity getActivity() {
        return this;
    }

    public void showToast(String info) {
        ToastUtil.showToast(getActivity(), info);
    }

    public void setRightText(String msg,
                             View.OnClickListener listener) {
        try {
            ((TextView) findViewById(R.id.tv_right_text)).setText(msg);
            findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_right_text).setOnClickListener(listener);
        } catch (Exception ex) {
        }
    }

    public void setRightText(String msg) {
        try {
            ((TextView) findViewById(R.id.tv_right_text)).setText(msg);
            findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    public void setLayoutRight(View.OnClickListener listener) {
        try {
            findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_right_text).setOnClickListener(listener);
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the hint while the field is focused and restores the text saved in the tag when focus
     * leaves. Views without a tag are ignored.
     */
    public View.OnFocusChangeListener mEditTextListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getTag() != null) {
                if (hasFocus) {
                    ((EditText) v).setHint("");
                } else {
                    ((EditText) v).setHint((String) v.getTag());
                }
            }
        }
    };

    // 给EditText 设置焦点改变监听
    public void setEditFocusListener(EditText editText) {
        // An EditText without a hint gets neither a tag nor the listener, so its hint behaviour is
        // unchanged.
        if (!TextUtils.isEmpty(editText.getHint())) {
            editText.setTag(editText.getHint());
            editText.setOnFocusChangeListener(mEditTextListener);
        }
    }

    public TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    public EditText findEditText(int id) {
        return (EditText) findViewById(id);
    }

    public ListView findListView(int id) {
        return (ListView) findViewById(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public Button findButton(int id) {
        return (Button) findViewById(id);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public Intent makeNewIntent(Class c) {
        return new Intent(getActivity(), c);
    }
    /**
     * X coordinate of the last ACTION_DOWN, compared against the matching ACTION_UP.
     */
    float lastX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only touches that no child view consumed reach the activity's onTouchEvent, so swipes
        // over handling views are not seen here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Positive for a rightward swipe. A leftward swipe is negative and can never reach
                // the threshold.
                float dis = event.getX() - lastX;
                Logger.e("滑动距离 " + dis);

                DisplayMetrics dm = ScreenUtil.getScreenMetrics(getWindowManager());
                Logger.e("屏幕宽度 " + dm.widthPixels);
                // For example, on a 1080 px wide screen the threshold is 216, so a 300 px
                // rightward swipe goes back when scrollToFinish is true.
                if (((float) dm.widthPixels / (float) 5) <= dis) {
                    if (scrollToFinish) {
                        onBackPressed();
                    }
                }
                break;
        }
        // The event is always passed on to super, and super's result is returned whether or not
        // back was triggered.
        return super.onTouchEvent(event);
    }

    public Intent startNewIntent(Class c) {
        return new Intent(this, c);
    }

    public Intent startIntent(Class c) {
        Intent intent = new Intent(this, c);
        // If the target is already in the task, the activities above it are finished and it is
        // brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public BaseLoadingProgressDialog getProressDialog() {
        // Can be null after hideProgressDialog or onDestroy.
        return mProressDialog;
    }

}
