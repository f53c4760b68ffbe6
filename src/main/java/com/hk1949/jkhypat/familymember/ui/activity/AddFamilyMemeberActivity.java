/*
 * Screen that adds a new family member, or edits one when a Person arrives in the intent under
 * KEY_FAMILY_MEMBER. onCreate binds the views and fills them from that Person, then attaches
 * listeners and builds the add request. Pickers for sex, date, height and relation write both the
 * visible text and the fields that the save step reads. Tapping the right-hand save text runs
 * VertifyInfo, which validates the form and either posts a new member through rq_add or updates
 * the existing one through familyMemberRequester. Either path posts RefreshMember and finishes on
 * success. The avatar is taken by camera or album (album images are cropped first), uploaded to
 * OSS, and its signed URL is kept in picPath for the save call.
 */
package com.hk1949.jkhypat.familymember.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.config.file.FileConfig;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.request.VerifyCodeRequester;
import com.hk1949.jkhypat.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.jkhypat.alioss.AliUploader;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.event.RefreshMember;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.business.request.FamilyMemberRequester;
import com.hk1949.jkhypat.familymember.business.response.OnGetRelationsListener;
import com.hk1949.jkhypat.familymember.business.response.OnUpdateFamilyMemeberListener;
import com.hk1949.jkhypat.familymember.data.model.Relation;
import com.hk1949.jkhypat.mine.business.request.UpdateIconRequester;
import com.hk1949.jkhypat.mine.business.response.OnUpdatePersonIconListener;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.IDCardValidateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.jkhypat.widget.HeightNumberPickerPopWindow;
import com.hk1949.jkhypat.widget.OneColumnPickDialog;
import com.hk1949.jkhypat.widget.SexPickerPopWindow;
import com.hk1949.request.JsonRequestProxy;
import com.third.clipimage.ClipImageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 添加家庭成员
 *
 */
@SuppressLint("SimpleDateFormat")
public class AddFamilyMemeberActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Input fields read directly at save time; etID and etPhone are also copied into verID and
     * sPhone by VertifyInfo.
     */
    private EditText etName;
    private EditText etID;
    private EditText etPhone;

    private TextView tvSex;
    private TextView tvDate;
    private TextView tvRelation;
    private TextView tvHeight;
    private Button btnConfirm;
    private View layoutRight;
    private RelativeLayout layoutSex;
    private RelativeLayout layoutDate;
    private RelativeLayout layoutRelation;
    private RelativeLayout layoutHeight;
    /**
     * Holds today's year, month and day, built in initDatas and shown by updateDate in add mode.
     */
    private DatePickerPopWindow2.DatePickBean dateBean;
    /**
     * Compact date pattern used only to split today's date into its numeric parts in initDatas.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Member passed in by the caller; null means add mode, non-null means edit mode, and nearly
     * every branch in this screen tests it.
     */
    private Person familyMember;

    private UserManager mUserManager;

    /**
     * Add-member request, created once in initRQs with the token in its URL and reused for every
     * save in add mode.
     */
    private JsonRequestProxy rq_add;

    private String sBirth;
    /**
     * Snapshots of the ID and phone text, taken by VertifyInfo and read by rqAdd and
     * updateFamilyMember, so they are only current after validation runs.
     */
    private String verID;
    private String sPhone;
    /**
     * Sex text sent on save; it changes only in initView and in updateSex, not when initValue
     * writes tvSex.
     */
    private String sSex;

    /**
     * Height in cm from the picker; it stays 0 until a height is picked, and rqAdd sends it as is.
     */
    private int height = 0;
    /**
     * Birth time in milliseconds from the date picker; 0 means no date was picked, which passes
     * the future-date check and makes updateFamilyMember fall back to the stored birth date.
     */
    private long memberBirthDate;


    // 请求验证码Requester
    private VerifyCodeRequester verifyCodeRequester;
    // 验证码提示框
    private CommonTipDialog verifyTipDialog;
    // 验证码编辑框
    private EditText etVerifyCode;
    // 获取验证码按钮
    private TextView tvGetVerifyCode;
    // 验证码ViewGroup
    private RelativeLayout rlVerifyCode;

    /**
     * Relation chosen in the picker; rqAdd sends its label, and it is only set by that picker's
     * onPick.
     */
    private Relation selectedRelation;
    private List<Relation> relations;

    private FamilyMemberRequester familyMemberRequester;
    private UpdateIconRequester updateIconRequester;

    /**
     * Intent extra key for the Person to edit; leaving it out opens the screen in add mode.
     */
    public static String KEY_FAMILY_MEMBER = "key_family_member";


    private RelativeLayout layoutIcon;
    private ImageView ivIcon;
    //图片选择类型对话框
    private OneColumnPickDialog<String> mPickImageTypeDialog;
    //图片选择类型数据源
    private List<String> mPickImageType;
    /**
     * 图片选择类型：请求拍照
     */
    private static final int REQUEST_TAKE_PICTURE = 3;
    /**
     * 图片选择类型：请求从图库选择图片
     */
    private static final int REQUEST_IMAGE = 2;

    /**
     * The request codes 2, 3 and 4 keep the album, camera and crop results apart in
     * onActivityResult.
     */
    private static final int REQUEST_CLIP_IMAGE=4;

    /**
     * Album paths from the last selection, passed back to the selector as its preselected list.
     */
    private ArrayList<String> mSelectPath;
    //照片拍摄的时间
    private long mTakePictureTime;

    /**
     * Signed URL of the uploaded avatar; it stays null until an upload succeeds and is sent with
     * either save call.
     */
    private String picPath;
    private AliUploader aliUploader;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family_member);
        mUserManager = UserManager.getInstance(getActivity());
        familyMemberRequester = new FamilyMemberRequester();
        verifyCodeRequester = new VerifyCodeRequester();
        familyMember = (Person) getIntent()
                .getSerializableExtra(KEY_FAMILY_MEMBER);
        // Order matters: views must exist before initValue fills them, and initValue creates
        // mPickImageTypeDialog, which initEvent then uses. Because the phone watcher is attached
        // only after initValue sets the phone text, edit mode keeps the code row hidden until the
        // phone is edited.
        initView();
        initValue();
        initEvent();
        initRequest();
        setListener();
        initRQs();
        // Runs last so that in add mode today's date replaces whatever the layout showed.
        initDatas();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops requests still in flight from all three requesters when the screen closes;
        // updateIconRequester is null-checked even though initRequest always creates it.
        familyMemberRequester.cancelAllRequest();
        verifyCodeRequester.cancelAllRequest();
        if (updateIconRequester != null) {
            updateIconRequester.cancelAllRequest();
        }
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty phone hides the verification-code row and any text shows it;
                // VertifyInfo asks for a code only while that row is visible.
                if (editable.toString().length() == 0) {
                    rlVerifyCode.setVisibility(View.GONE);
                } else {
                    rlVerifyCode.setVisibility(View.VISIBLE);
                }
            }
        });

        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });

        layoutHeight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chooseHeight();
            }
        });

        layoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries of the type dialog are handled in the listener below: index 0 opens
                // the camera and index 1 opens the album.
                mPickImageTypeDialog.show();
            }
        });

        mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener()
        {
            @Override
            public void onPick(int position) {
                if (position == 0) {
                    //拍照
                    chooseFromTakePicture();
                } else if (position == 1) {
                    //从相册中选择
                    chooseFromAlbum();
                }
            }
        });
    }

    private void initRequest() {
        updateIconRequester = new UpdateIconRequester();
    }

    /**
     * 初始化布局文件，绑定控件对象
     */
    private void initView()
    {
        setLeftImageButtonListener(finishActivity);
        layoutRight = findViewById(R.id.lay_right_text);

        etName = (EditText) findViewById(R.id.et_input_name);
        etID = (EditText) findViewById(R.id.et_input_id);
        etPhone = (EditText) findViewById(R.id.et_input_phone);

        rlVerifyCode = (RelativeLayout) findViewById(R.id.rl_verify_code);

        tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);

        verifyTipDialog = new CommonTipDialog(this, R.style.dialog_warn);
        verifyTipDialog.setCancelable(false);

        tvHeight = (TextView) findViewById(R.id.tv_height);
        layoutHeight = (RelativeLayout) findViewById(R.id.layout_height);


        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
        layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
        layoutRelation = (RelativeLayout) findViewById(R.id.layout_relation);
        tvRelation = (TextView) findViewById(R.id.tv_relation);

        layoutIcon = (RelativeLayout) findViewById(R.id.layout_icon);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        sSex = tvSex.getText().toString();
    }

    private void initValue() {
        // The list order fixes the pick positions used in initEvent: 0 is camera, 1 is album.
        mPickImageTypeDialog = new OneColumnPickDialog<>(this);
        mPickImageType = new ArrayList<>();
        mPickImageType.add("拍照");
        mPickImageType.add("相册");
        mPickImageTypeDialog.setData(mPickImageType);

        if (familyMember != null) {
            // Edit mode copies the member into the form; the ID and phone are written only when
            // they are non-empty, so the fields keep their layout state otherwise.
            tvRelation.setText(familyMember.getRelation());
            etName.setText(familyMember.getPersonName());
            if (!StringUtil.isNull(familyMember.getIdNo()))
            {
                etID.setText(familyMember.getIdNo());
            }
            if (!StringUtil.isNull(familyMember.getMobilephone()))
            {
                etPhone.setText(familyMember.getMobilephone());
            }
            tvSex.setText(familyMember.getSex());
            // The stored birth time is shown as yyyy-MM-dd, while memberBirthDate stays 0, so an
            // edit without a new date resends the stored value.
            tvDate.setText(DateUtil.getFormatDate(
                    familyMember.getDateOfBirth(), "yyyy-MM-dd"));

            // Shown with a "cm" suffix because updateFamilyMember strips the last two characters
            // to recover the number.
            tvHeight.setText(familyMember.getHeight() + "cm");


            ImageLoader.displayImage(familyMember.getPicPath(),
                    ivIcon, ImageLoader.getCommon(R.drawable.p_default_mine_pic));

            setTitle("编辑家庭成员");
            // Editing starts with the code row hidden, so no verification code is required unless
            // the phone field is changed.
            rlVerifyCode.setVisibility(View.GONE);
        } else {
            setTitle("添加家庭成员");
        }
        setRightText("保存");
        aliUploader = new AliUploader(getActivity());
        aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> objKeys) {
                // Only one file is uploaded per call, so the first key is the avatar; it is signed
                // against the same bucket name that uploadPic uploads to.
                picPath = aliUploader.getPublicSignUrl("hkfs", objKeys.get(0));
                Logger.e("dev picPath", " picPath value:" +picPath);
                updatePersonIcon(picPath);
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                // The upload failure callback comes off the main thread, so the toast is posted
                // to the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
                    }
                });
            }
        });
    }

    /**
     * Sends a code to whatever is in the phone field, without the format check that VertifyInfo
     * applies at save time.
     */
    private void requestVerifyCode() {
        showProgressDialog();

        verifyCodeRequester.sendAddFamilyMemberVerifyCode(
                etPhone.getText().toString(),
                new OnSendVerifyCodeListener() {
                    @Override
                    public void onSendVerifyCodeSuccess() {
                        hideProgressDialog();

                        // The tip dialog was made non-cancelable in initView, so the user must use
                        // its own controls to close it.
                        verifyTipDialog.setTitle("已向 "
                                + etPhone.getText().toString()
                                + " 手机发送了一条验证码，请查收！");
                        verifyTipDialog.show();
                    }

                    @Override
                    public void onSendVerifyCodeFail(Exception exception) {
                        hideProgressDialog();

                        Toast.makeText(AddFamilyMemeberActivity.this,
                                exception.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Called on every tap of the relation row, so the list is fetched again each time and the
     * picker opens only from the success callback.
     */
    private void requestAllRelations() {
        showProgressDialog();

        familyMemberRequester.queryFamilyRelations(
                mUserManager.getToken(), new OnGetRelationsListener() {
                    @Override
                    public void onGetRelationsSuccess(List<Relation> relation) {
                        hideProgressDialog();

                        relations = relation;
                        chooseRelation();
                    }

                    @Override
                    public void onGetRelationsFail(Exception exception) {
                        hideProgressDialog();

                        // Shows the server's message when there is one, otherwise a fixed fallback
                        // text.
                        Toast.makeText(AddFamilyMemeberActivity.this, StringUtil.isNull(exception.getMessage()) ? "获取与本人关系信息失败" : exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Checks run in order and the first failure shows a toast and returns: relation, name (spaces
     * removed), ID if given, phone format and code if given, birth date not in the future, then a
     * height must be present. Only after all pass does it call the add or the update path.
     */
    private void VertifyInfo() {
        if (TextUtils.isEmpty(tvRelation.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择与本人关系");
            return;
        }

        verID = etID.getText().toString();
        sPhone = etPhone.getText().toString().trim();

        // Matches a 1 followed by exactly ten digits, so an 11-digit number such as 13800138000
        // passes and a 10-digit one fails.
        String userReg = "[1]\\d{10}"; // 验证手机号用的正则表达式

        if (StringUtil.isNull(etName.getText().toString().replace(" ", "")))
        {
            ToastFactory.showToast(getActivity(), "请输入姓名");
            return;
        }
        else if (!StringUtil.isNull(verID))
        {
            // The validator returns an error message for a bad ID and an empty result for a good
            // one; any non-empty text is shown and blocks the save.
            String sID = IDCardValidateUtil.IDCardValidate(verID);
            if (!StringUtil.isNull(sID))
            {
                ToastFactory.showToast(getActivity(), sID);
                return;
            }
        }
        if (!StringUtil.isNull(sPhone))
        {
            Boolean bool = sPhone.matches(userReg);
            if (!bool)
            {
                ToastUtil.showToast(getActivity(), "请输入正确的手机号码!");
                return;
            }

            if (rlVerifyCode.getVisibility() == View.VISIBLE && etVerifyCode.getText().toString().length() == 0) {
                ToastUtil.showToast(getActivity(), "请输入验证码!");
                return;
            }
        }


        // A date picked in the future is refused; an unpicked date stays 0 and always passes here.
        if (memberBirthDate > System.currentTimeMillis()) {
            ToastFactory.showToast(getActivity(), "您选择的日期不合法，请重新选择出生日期");
            return;
        } else if (StringUtil.isNull(tvHeight.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择身高");
            return;
        } else {
            if (familyMember == null) {
                rqAdd(picPath);
            } else {
                updateFamilyMember(picPath);
            }
        }
    }

    private void initDatas() {
        dateBean = new DatePickerPopWindow2.DatePickBean();

        // Splits today's yyyyMMdd text into parts; Integer.valueOf drops leading zeros, so a month
        // of 03 becomes 3 and the field shows an unpadded date.
        String timeStr = sdf.format(new Date());
        int[] timeInt = new int[]{Integer.valueOf(timeStr.substring(0, 4)),
                Integer.valueOf(timeStr.substring(4, 6)),
                Integer.valueOf(timeStr.substring(6, 8))};
        dateBean.year = timeInt[0];
        dateBean.month = timeInt[1];
        dateBean.day = timeInt[2];

        // In add mode the date field starts at today's date, while memberBirthDate stays 0 until
        // the user picks a date. In edit mode it keeps the member's birth date set by initValue.
        if (familyMember == null) {
            updateDate();
        }

    }

    /**
     * Joins the parts without zero padding, so month 3 and day 5 give "year-3-5".
     */
    private String getDate(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    private void displayDate(String date) {
        tvDate.setText(date);
    }

    private void chooseDate() {
        // The dialog starts at today's date, converted from yyyy-MM-dd to the yyyyMMdd form the
        // dialog takes.
        String selectDate = DateUtil.getFormatDate(
                getTodayDate(), "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
                getActivity(), R.style.dialog_warn,
                selectDate);
        datePickerDialog
                .setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
                    @Override
                    public void onDataChanged(int year, int month, int day) {
                        // Reads the full selection from the dialog rather than the callback
                        // arguments, and keeps both its epoch time for updateFamilyMember and its
                        // text for rqAdd.
                        MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
                        memberBirthDate = bean.getTime().getTime();
                        displayDate(getDate(bean.year, bean.month, bean.day));
                    }
                });
        datePickerDialog.show();
    }



    private String getTodayDate() {
        return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private void updateDate() {
        tvDate.setText(dateBean.year + "-" + dateBean.month + "-" + dateBean.day);
        // In add mode, rqAdd parses this displayed text back into milliseconds.
        sBirth = tvDate.getText().toString();
    }

    private void updateSex(String sex) {
        tvSex.setText(sex);
        sSex = tvSex.getText().toString();
    }

    private void chooseHeight()
    {
        // Fixed value handed to the height popup together with 50 and 250; the popup decides how
        // they are used.
        int heiVal = 160;

        final HeightNumberPickerPopWindow mPopWindow = new HeightNumberPickerPopWindow(getActivity(), heiVal, 50, 250);

        // 显示窗口
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the screen while the popup shows; both the dismiss listener and the two callbacks
        // set alpha back to 1.
        lp.alpha = 0.5f; // 0.0-1.0
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        mPopWindow.setCallBack(new HeightNumberPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                // The picked number becomes the height field and the "cm" text.
                HeightNumberPickerPopWindow.NumberPickBean bean = mPopWindow.getNumber();
                height = bean.number;

                updateHeight(height);
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    private void chooseSex() {
        final SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());

        // 显示窗口
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f; // 0.0-1.0
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(findViewById(R.id.layout_root),
                Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {

            @Override
            public void chooseSex(int sex) {
                // The popup reports 1 or 2; any other value leaves the current sex unchanged.
                if (1 == sex) {
                    updateSex("男");
                } else if (2 == sex) {
                    updateSex("女");
                }

            }
        });
    }

    /**
     * 初始化各种交互请求
     */
    private void initRQs() {
        // The token is read once here, so the add URL keeps the token that was current when the
        // screen opened.
        rq_add = new JsonRequestProxy(URL.addFamilyMember(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response)
            {
                addResponse(response);
            }

            @Override
            public void onResponseSuccess(String resultMsg)
            {

            }

            @Override
            public void onResponseError(String erroMessage)
            {
                // On a network or server error the progress dialog is closed and a fixed failure
                // toast is shown.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "保存失败");
            }

            @Override
            public void onResponseLocal(String resultMsg)
            {

            }
        });
    }

    /**
     * 处理服务器返回的结果
     */
    private void addResponse(String response)
    {
        hideProgressDialog();
        // The helper gives a non-null object only for a successful reply; on null, the screen just
        // stays open after hiding the progress dialog.
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
        if (jo != null) {
            ToastFactory.showToast(getActivity(), "为您关注家人成功");

            // Tells other screens to reload their member lists before this one closes.
            EventBus.getDefault().post(new RefreshMember());

            finish();
        }
    }

    /**
     * 请求添加成员
     */
    private void rqAdd(String picPath) {


        // Drops any add request still pending so that a repeated save tap does not send two posts.
        rq_add.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("personIdNo", mUserManager.getPersonId() + "");
        maps.put("personName", etName.getText().toString());
        maps.put("idNo", verID);
        maps.put("mobilephone", sPhone);
        maps.put("sex", sSex);
        maps.put("height", "" + height);
        // The birth date is parsed from the displayed text, so a date from initDatas or the picker
        // is sent as epoch milliseconds.
        maps.put("dateOfBirth", DateUtil.getTimeInMills(tvDate.getText().toString(), "yyyy-MM-dd") + "");
        maps.put("phoneAuthCode", etVerifyCode.getText().toString());
        maps.put("picPath", picPath);
        // Relies on selectedRelation having been set by the relation picker; the relation text
        // check alone does not ensure it.
        maps.put("relation", selectedRelation.getLabel());
        rq_add.post(maps);
    }

    private void updatePersonIcon(String picPath) {
        // Sends an empty first argument plus the new URL; on success the field picPath already
        // holds the same URL, which is then shown in the avatar view.
        updateIconRequester.updatePersonIcon(
                "", picPath,
                mUserManager.getToken(getActivity()), new OnUpdatePersonIconListener() {
                    @Override
                    public void onUpdatePersonIconSuccess() {
                        Logger.e("dev O_OOO", " picPath value:" +picPath);
                        ImageLoader.displayImage(picPath, ivIcon,ImageLoader.getCommon(R.drawable.p_default_mine_pic));
                    }

                    @Override
                    public void onUpdatePersonIconFail(Exception exception) {
                        Toast.makeText(getActivity(), StringUtil.isNull(exception.getMessage()) ? "图片更新失败" : exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void updateFamilyMember(String picPath) {
        // Sets the owner id on the passed Person before sending the update.
        familyMember.setPersonIdNo(mUserManager.getPersonId());
        familyMemberRequester.updateFamilyMember(
                mUserManager.getToken(),mUserManager.getPersonId(), familyMember.getFamilyIdNo(),
                etName.getText().toString(), sSex, tvRelation.getText().toString(), verID,
                sPhone, memberBirthDate == 0 ? familyMember.getDateOfBirth() : memberBirthDate,
                tvHeight.getText().toString().substring(0, tvHeight.getText().toString().length() - 2),
                etVerifyCode.getText().toString(), picPath,
                new OnUpdateFamilyMemeberListener() {
                    @Override
                    public void onUpdateFamilyMemeberSuccess() {
                        hideProgressDialog();

                        Toast.makeText(getActivity(), "更新家庭成员信息成功", Toast.LENGTH_SHORT).show();

                        EventBus.getDefault().post(new RefreshMember());

                        finish();
                    }

                    @Override
                    public void onUpdateFamilyMemeberFail(Exception exception) {
                        Toast.makeText(getActivity(), "更新家庭成员信息失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_relation:
                // All three text fields give up the keyboard before a picker or a request starts.
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                requestAllRelations();
                break;
            case R.id.layout_sex:
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                chooseSex();
                break;
            case R.id.layout_date:
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                chooseDate();
                break;
            // The right-hand title text acts as the save button and starts validation.
            case R.id.lay_right_text:
                VertifyInfo();
                break;
            default:
                break;
        }
    }

    private void chooseRelation() {
        // Normally reached from a successful query that has just set relations; the null branch
        // starts another query, whose success opens this picker again.
        if (relations == null) {
            requestAllRelations();
        }

        OneColumnPickDialog<Relation> relationPickDialog = new OneColumnPickDialog<Relation>(this);
        relationPickDialog.setData(relations);
        relationPickDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                // The position indexes the same list that was handed to the dialog, so the chosen
                // label and selectedRelation stay in step.
                selectedRelation = relations.get(position);
                tvRelation.setText(selectedRelation.getLabel());
            }
        });
        relationPickDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                return relations.get(position).getLabel();
            }
        });
        relationPickDialog.show();
    }

    private void chooseFromTakePicture() {
        // The time is kept in a field because onActivityResult rebuilds the same file path from it
        // to find the photo.
        mTakePictureTime = System.currentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Giving the camera a file URI makes it write the full image to that path instead of
        // returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + getTakePicturePath(mTakePictureTime)));
        Log.i("O_O", getTakePicturePath(mTakePictureTime));
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }


    /**
     * 从相册中选择
     */
    private void chooseFromAlbum() {
        // 是否显示调用相机拍照
        boolean isShowCamera = true;
        // 最大图片选择数量
        int maxNum = 1;
        // 选择模式
        int selectedMode = 0;
        // Opens the selector for a single image with the camera option shown; the album result
        // then goes through cropping.
        Intent intent = new Intent(getActivity(),
                MultiImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera",
                isShowCamera);
        // 最大图片选择数量
        intent.putExtra("max_select_count", maxNum);
        // 设置模式
        intent.putExtra("select_count_mode",
                selectedMode);
        // 默认选择图片
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list",
                    mSelectPath);
        }

        startActivityForResult(intent, REQUEST_IMAGE);
    }
    /**
     * 获取指定时间内拍摄的照片地址
     *
     * @param takePictureTime 指定时间
     * @return 相应的照片地址
     */
    private String getTakePicturePath(long takePictureTime) {
        // The name has one-second resolution, so the same stored time always gives the same path
        // when the photo is taken and when it is read back.
        return FileConfig.PATH_TAKE_PICTURE + "/"
                + DateUtil.getFormatDate(takePictureTime, "yyyy-MM-dd HH:mm:ss")
                + ".jpg";
    }

    private void updateHeight(int height) {
        // A negative value clears the text, which VertifyInfo then treats as no height chosen.
        tvHeight.setText((height < 0 ? "" : height + "cm"));
    }

    private void setListener() {
        // These four rows go through onClick; the icon and height rows get their own listeners in
        // initEvent.
        layoutDate.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutRight.setOnClickListener(this);
        layoutRelation.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            // 请求图库结果
            if (requestCode == REQUEST_IMAGE) {
                mSelectPath = data
                        .getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                if (mSelectPath == null || mSelectPath.isEmpty()) {
                    return;
                }

                // Only the first path is used, matching the one-image limit set in
                // chooseFromAlbum; the split loop below only logs path parts.
                String path = mSelectPath.get(0);

                String[] strs = mSelectPath.get(0).split("/");
                for (String s : strs) {
                    Logger.e("dev 0000000", " s value:" + s);
                }

                Logger.e("dev 11111", " s value:" + strs[strs.length - 1]);
                Intent intent = new Intent(getActivity(), ClipImageActivity.class);
                intent.putExtra("path", path);
                // Album images are cropped first, and the cropped file comes back under
                // REQUEST_CLIP_IMAGE.
                startActivityForResult(intent, REQUEST_CLIP_IMAGE);

            }

            if (requestCode==REQUEST_CLIP_IMAGE&&resultCode== RESULT_OK){
                // The cropped image path comes back in the "crop_image" extra and is uploaded
                // directly.
                String path= data.getStringExtra("crop_image");

                uploadPic(path);
            }
            //拍照结果
            if (requestCode == REQUEST_TAKE_PICTURE) {
                String path = getTakePicturePath(mTakePictureTime);
                String[] strs = path.split("/");
                // Camera photos skip cropping and are uploaded from the path that was given to the
                // camera.
                uploadPic(getTakePicturePath(mTakePictureTime));
            }
        }
    }



    private void uploadPic(String picth) {
        List<String> localPaths = new ArrayList<>();
        localPaths.add(picth);
        // Uploads the single file under an Avatar folder named by the user's person id; the
        // listener set in initValue then signs the URL and updates the icon.
        aliUploader.uploadFiles(localPaths, "Avatar/" + mUserManager.getPersonId(), "hkfs");
    }
}
