/*
 * Shows the signed-in user's profile page: name, phone, sex icon and avatar read from UserManager,
 * plus rows that open other screens. onCreateView creates UserManager and VersionHelper before
 * initView runs. initView fills the views, wires the click handlers and, once per process, starts
 * a version check whose result arrives through the listener set in initEvent. Tapping the avatar
 * runs a chain through onActivityResult: image picker, then cropper, then uploadPic, which
 * compresses and uploads on a worker thread and posts results back through mHandler. onResume
 * refreshes the profile fields each time the page comes back into view.
 */
package com.hk1949.jkhypat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.jkhypat.event.VersionUpdate;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.ui.activity.FamilyMemeberActivity;
import com.hk1949.jkhypat.home.healthactivity.ui.activity.HealthActivityListActivity;
import com.hk1949.jkhypat.mine.activity.MyInfoActivity;
import com.hk1949.jkhypat.mine.activity.UpdatePasswordActivity;
import com.hk1949.jkhypat.mine.address.activity.MyAddressActivity;
import com.hk1949.jkhypat.mine.collection.activity.MyCollectionActivity;
import com.hk1949.jkhypat.mine.integral.ui.activity.MyIntegralActivity;
import com.hk1949.jkhypat.mine.setting.activity.SettingActivity;
import com.hk1949.jkhypat.mine.wallet.activity.MyWalletActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.BitmapCompressUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.utils.HealthExamUpload;
import com.hk1949.jkhypat.version.DownloadApkDialog;
import com.hk1949.jkhypat.version.VersionHelper;
import com.hk1949.jkhypat.widget.BaseLoadingProgressDialog;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.VersionHintDialog;
import com.hk1949.request.JsonRequestProxy;
import com.third.clipimage.ClipImageActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MineFragment extends Fragment implements OnClickListener {

    /**
     * Created with the looper of the thread that constructs the fragment. The upload thread posts
     * its toasts and view updates through it so they run on that thread.
     */
    private Handler mHandler = new Handler();
    private CommonTitle commonTitle;// 标题
    private TextView tvUserName;// 用户昵称
    private ImageView ivTouxiang;// 用户头像
    private ImageView ivSex;

    private TextView tvPhone;
    private RelativeLayout layoutMycollection;// 我的收藏
    private RelativeLayout layoutMyaddress;// 我的地址
    private RelativeLayout layoutUpdatepwd;// 修改密码
    private RelativeLayout layoutSetting;// 设置
    private RelativeLayout layoutPriDocOrder;// 私人医生订单
    private RelativeLayout layoutMyActivity;// 我的活动
    private RelativeLayout layoutExchange;// 切换
    private RelativeLayout layoutPersonInfo;// 个人信息
    private RelativeLayout layoutIntegral;// 健康币
    private RelativeLayout layout_inviteFriend;// 邀请好友
    private RelativeLayout layoutCaiyun;// 个人财运(钱包)

    private VersionHintDialog versionHintDialog;// 版本更新的提示对话框
    private VersionHelper mVersionHelper;

    /**
     * Paths returned by the image picker. Only the first entry is used, because the picker is
     * asked for at most one image.
     */
    private ArrayList<String> mSelectPath;


    private BaseLoadingProgressDialog mProressDialog;


    private DownloadApkDialog mDownloadApkDialog;
    /**
     * Id of the APK download returned by VersionHelper.downloadNewVersion. The cancel handler of
     * mDownloadApkDialog passes it back to stopDownload, so it must hold the id of the download
     * currently shown.
     */
    private long mApkDownloadId;

    private UserManager mUserManager;

    private JsonRequestProxy rqInviteURL;

    /**
     * Request codes that tell onActivityResult which step of the avatar flow has returned: the
     * picker uses 2 and the cropper uses 3.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_CLIP_IMAGE = 3;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These two must be set before initView, which reads the user's profile from mUserManager
        // and may call mVersionHelper.checkNewVersion.
        mUserManager = UserManager.getInstance(getActivity());
        mVersionHelper = new VersionHelper();
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds every view, fills the name, phone and sex icon, then registers listeners. setListeners
     * and initEvent come before the version check so the update listener is already attached when
     * a result arrives.
     */
    private void initView(View view) {
        commonTitle = (CommonTitle) view.findViewById(R.id.ct_title);
        tvUserName = (TextView) view.findViewById(R.id.tv_username);
        tvPhone = (TextView) view.findViewById(R.id.tv_userphone);
        ivSex = (ImageView) view.findViewById(R.id.iv_sex);
        ivTouxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
        layoutMyaddress = (RelativeLayout) view.findViewById(R.id.layout_myaddress);
        layoutMycollection = (RelativeLayout) view.findViewById(R.id.layout_mycollection);
        layoutUpdatepwd = (RelativeLayout) view.findViewById(R.id.layout_updatepwd);
        layoutSetting = (RelativeLayout) view.findViewById(R.id.layout_setting);
        layoutPriDocOrder = (RelativeLayout) view.findViewById(R.id.layout_pdoctor_order);
        layoutMyActivity = (RelativeLayout) view.findViewById(R.id.layout_my_activity);
        layoutExchange = (RelativeLayout) view.findViewById(R.id.layout_exchange);
        layoutPersonInfo = (RelativeLayout) view.findViewById(R.id.layout_person_info);
        layout_inviteFriend = (RelativeLayout) view.findViewById(R.id.layout_inviteFriend);
        layoutIntegral = (RelativeLayout) view.findViewById(R.id.layout_integral);
        layoutCaiyun = (RelativeLayout) view.findViewById(R.id.layout_qianbao);

        // 版本更新对话框
        mDownloadApkDialog = new DownloadApkDialog(getActivity());

        // 加载用户信息
        String name = mUserManager.getPersonName();

        mUserManager.getPersonId();

        String phone = mUserManager.getMobilePhone();


        tvUserName.setText(name);
        tvPhone.setText(phone);

        if (TextUtils.isEmpty(tvUserName.getText().toString())) {
            tvUserName.setText("");
        }
        else {
            tvUserName.setText(name);
        }


        // getSexIcon maps the stored sex value to a drawable resource id. onResume repeats this so
        // an edit made on another screen shows up.
        ivSex.setImageResource(mUserManager.getSexIcon(mUserManager.getSex()));

        tvPhone.setText(phone);

        setListeners();
        initEvent();
        // 每次启动检查一次新版本
        if (!AppConfig.doneVersionCheck) {
            AppConfig.doneVersionCheck = true;
            mVersionHelper.checkNewVersion(getActivity());
        }
    }

    /**
     * Routes the plain navigation rows and the invite row to this fragment's onClick. The
     * integral, wallet and activity rows get their own listeners in initEvent, and the avatar gets
     * the anonymous listener below.
     */
    private void setListeners() {
        layoutPersonInfo.setOnClickListener(this);
        layoutMyaddress.setOnClickListener(this);
        layoutMycollection.setOnClickListener(this);
        layoutUpdatepwd.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        layoutPriDocOrder.setOnClickListener(this);
        layoutExchange.setOnClickListener(this);
        layout_inviteFriend.setOnClickListener(this);
        // 头像: 选一张图片, 裁剪后上传
        ivTouxiang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the camera option shown and at most one image selectable.
                // The result returns to onActivityResult under REQUEST_IMAGE.
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
    }

    /**
     * Sets up the title bar, the download dialog's cancel action and the version-check callback,
     * plus click handlers for three rows. It must run after initView has created
     * mDownloadApkDialog and after onCreateView has created mVersionHelper.
     */
    private void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {

            @Override
            public void onRightClick() {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLeftClick() {
            }
        });

        // 版本更新对话框-取消按钮事件监听
        mDownloadApkDialog.setOnEventListener(new DownloadApkDialog.OnEventListener() {
            @Override
            public void onCancel() {
                // Stops the running download by the id saved when it started, then closes the
                // progress dialog.
                mVersionHelper.stopDownload(getActivity(), mApkDownloadId);
                mDownloadApkDialog.cancel();
            }
        });

        // 版本更新检查的监听事件
        mVersionHelper.setOnVersionUpdateListener(new VersionHelper.OnVersionUpdateListener() {

            @Override
            public void onVersionUpdate(@Nullable VersionUpdate event) {
                // Any loading dialog is dismissed first. A null event is reported as already being
                // on the newest version.
                hideProgressDialog(getActivity());
                if (event == null) {
                    Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
                else {

                    // If an update prompt is already on screen, this call only dismisses it and
                    // builds no new one. A prompt appears only when none is showing.
                    if (versionHintDialog != null && versionHintDialog.isShowing()) {
                        versionHintDialog.dismiss();
                    }
                    else {
                        versionHintDialog = new VersionHintDialog(getActivity(), R.style.dialog_warn);
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("发现新版本：" + event.newVersionCode + "\n");
                        buffer.append("更新内容:\n");
                        buffer.append(event.updateDesc);
                        versionHintDialog.setTextViewContent(buffer.toString());

                        // Not cancelable, so the user has to choose one of the two buttons to
                        // close it.
                        versionHintDialog.setCancelable(false);
                        versionHintDialog.setChoiceTwoListener("立即升级", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (versionHintDialog != null && versionHintDialog.isShowing())
                                    versionHintDialog.dismiss();

                                // The URL from the event is checked with isHttpUrl first. Only a
                                // URL that passes leads to a download attempt.
                                if (!mVersionHelper.isHttpUrl(event.url)) {
                                    ToastUtil.showToast(getActivity(), "无效的下载地址");
                                }
                                else {
                                    try {// 下载新版本
                                        mApkDownloadId = mVersionHelper.downloadNewVersion(getActivity(), event);
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "SD卡不可用！", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // An id of -1 is treated as the system download service being
                                    // disabled, and no progress dialog is shown in that case.
                                    if (mApkDownloadId == -1) {
                                        Toast.makeText(getActivity(), "系统下载服务已经被禁用，请开启！", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {// 显示进度对话框
                                        mDownloadApkDialog.show();
                                        // 设置进度监听器，实时更新进度显示
                                        mVersionHelper.setProgressListener(new VersionHelper.OnProgressListener() {

                                            @Override
                                            public void onProgressUpdate(float progress) {
                                                // The float progress is scaled by 100 and cast to
                                                // int, which truncates it: 0.427 becomes 42.
                                                mDownloadApkDialog.setProgress((int) (progress * 100));
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        // The decline button only closes the prompt. The once-per-process flag is
                        // already set, so the prompt will not reappear until the process restarts.
                        versionHintDialog.setChoiceOneButton("残忍拒绝", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (versionHintDialog != null)
                                    versionHintDialog.dismiss();
                            }
                        });
                        Log.e("O_O", "versionHintDialog.show : " + versionHintDialog);
                        versionHintDialog.show();
                    }
                }
            }
        });

        // 健康币
        layoutIntegral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyIntegralActivity.class);
                startActivity(intent);
            }
        });


        // 个人财运（钱包）
        layoutCaiyun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intent);
            }
        });

        // 我的活动
        layoutMyActivity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthActivityListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.layout_myaddress:// 我的地址
                intent.setClass(getActivity(), MyAddressActivity.class);
                break;
            case R.id.layout_person_info:// 我的信息
                intent.setClass(getActivity(), MyInfoActivity.class);
                break;
            case R.id.layout_exchange:// 切换
                intent.setClass(getActivity(), FamilyMemeberActivity.class);
                break;
            case R.id.layout_pdoctor_order:// 私人医生订单
                intent.setClass(getActivity(), PrivateDoctorOrderManagerActivity.class);
                break;
            case R.id.layout_mycollection:// 我的收藏
                intent.setClass(getActivity(), MyCollectionActivity.class);
                break;
            case R.id.layout_updatepwd:// 修改密码
                intent.setClass(getActivity(), UpdatePasswordActivity.class);
                break;
            case R.id.layout_inviteFriend:// 邀请好友
                inviteFriend();
                return;
            case R.id.layout_setting:// 设置
                intent.setClass(getActivity(), SettingActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable progress dialog, opens a share board limited to six targets, then
     * hides the dialog once open() returns. The board's callback builds a web link share titled as
     * a friend invitation, names the current user in its description, and shares it to whichever
     * platform was picked.
     */
    private void inviteFriend() {
        showProgressDialog(getActivity(), false, "请稍等");
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                String url = "http://invite.example/webapp/?#/hhy/pDownload";
                UMWeb web = new UMWeb(url);
                web.setTitle("好友邀请");//标题
                web.setDescription(mUserManager.getPersonName() + "邀请您一同使用健康淮阴");//描述

                // A second ShareAction is built for the chosen platform only. The first one just
                // drives the board and its selection callback.
                new ShareAction(getActivity()).withMedia(web).setPlatform(share_media).share();
            }
        }).open();
        hideProgressDialog(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The avatar is reloaded from the stored picture path on every resume, so a path saved by
        // uploadPic or by another screen shows up here.
        ImageLoader.displayImage(mUserManager.getPicPath(), ivTouxiang, ImageLoader.getCommon(R.drawable.default_faxian_pingjia));
        String name = mUserManager.getPersonName();
        String phone = mUserManager.getMobilePhone();

        // An empty name or null phone is shown as an empty string, so nothing from an earlier user
        // stays on screen.
        if (!StringUtil.isEmpty(name)) {
            tvUserName.setText(name);
        }
        else {
            tvUserName.setText("");
        }

        if (!StringUtil.isNull(phone)) {
            tvPhone.setText(phone);
        }
        else {
            tvPhone.setText("");
        }

        ivSex.setImageResource(mUserManager.getSexIcon(mUserManager.getSex()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker step: takes the first selected path and sends it to ClipImageActivity under the
        // "path" extra. If the picker returns no paths, the flow stops here.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result"); // 获取图片路径
            if (mSelectPath == null || mSelectPath.isEmpty())
                return;
            String path = mSelectPath.get(0);
            Intent intent = new Intent(getActivity(), ClipImageActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_CLIP_IMAGE);
        }
        // Crop step: the cropped file's path comes back in the "crop_image" extra and is handed to
        // uploadPic.
        if (requestCode == REQUEST_CLIP_IMAGE && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("crop_image");
            uploadPic(path);
        }
    }

    /**
     * 上传图片
     *
     * @param path
     */
    private void uploadPic(final String path) {
        Log.e("O_O", "uploadPic , path : " + path);
        // The existence check runs on the calling thread, so a missing file is reported at once
        // without starting the worker thread.
        File file = new File(path);
        if (!file.exists()) {
            ToastFactory.showToast(getActivity(), "图片不存在！");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Compressing and uploading run on a background thread. Any result that touches
                // the UI is posted to mHandler rather than applied here.
                String compressPath = BitmapCompressUtil.getCompressedBitmapPath(getActivity(), path);
                final File file = new File(compressPath);
                // If compression produced no file at the returned path, the failure toast is
                // posted and nothing is uploaded.
                if (!file.exists()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastFactory.showToast(getActivity(), "头像上传失败");
                        }
                    });
                    return;
                }
                List<File> fileList = new ArrayList<File>();
                fileList.add(file);
                mUserManager = UserManager.getInstance(getActivity());
                Logger.e("uploadPic 用户id==" + mUserManager.getPersonId());
                // The upload URL is the base from URL.uploadHeadPic() followed by the person id
                // and a token query parameter. For example, id 12 and token "t" end the URL with
                // "12?token=t". uploadFile returns the response body as a JSON string.
                final String json = HealthExamUpload.uploadFile(URL.uploadHeadPic() + mUserManager.getPersonId() + "?token=" + mUserManager.getToken(), fileList);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response is treated as a failed upload. Otherwise
                        // JsonUtil.getSuccess decides success: a null result skips the update.
                        if (TextUtils.isEmpty(json)) {
                            ToastFactory.showToast(getActivity(), "上传失败请重试！");
                            return;
                        }
                        JSONObject object = JsonUtil.getSuccess(getActivity(), json);
                        if (object != null) {
                            Logger.e("获取的json信息：", json);
                            try {
                                // The server's "data" field is saved as the new avatar path. If
                                // the field is missing, the exception is caught but the success
                                // toast and reload below still run.
                                String data = object.getString("data");
                                mUserManager.setMainPicPath(data);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ToastFactory.showToast(getActivity(), "已更新头像");
                            // This reload uses the circle display option, while onResume uses the
                            // common one.
                            ImageLoader.displayImage(mUserManager.getPicPath(), ivTouxiang, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
                        }
                    }
                });
            }

        }.start();
    }

    /**
     * Replaces any dialog that is still showing with a new one carrying msg. It does nothing when
     * msg is null. The dialog is shown only if the activity is non-null and not finishing, and on
     * API 17 and later also not destroyed, since isDestroyed exists only from that level. An
     * IllegalArgumentException thrown while showing is caught and printed.
     */
    public void showProgressDialog(Activity activity, boolean cancelable, String msg) {

        try {
            if (msg != null) {
                if (mProressDialog != null && mProressDialog.isShowing()) {
                    mProressDialog.dismiss();
                    mProressDialog = null;
                }

                mProressDialog = new BaseLoadingProgressDialog(activity, R.style.loading_progressdialog);
                mProressDialog.setCancelable(cancelable);
                mProressDialog.setProgressDialogJint(msg);
                if (Build.VERSION.SDK_INT >= 17) {
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        mProressDialog.show();
                    }
                }
                else {
                    if (activity != null && !activity.isFinishing()) {
                        mProressDialog.show();
                    }
                }
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and clears the dialog only when it is showing and the activity is non-null and not
     * finishing. In any other case the field keeps its reference, and the next showProgressDialog
     * replaces it.
     */
    public void hideProgressDialog(Activity activity) {
        if (mProressDialog != null && mProressDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
        }
    }
}
