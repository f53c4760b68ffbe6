/*
 * Shows the signed-in user's avatar and lets them replace it. onCreate builds the head-picture URL
 * from the person id and token and loads it with placeholder drawables. Tapping the avatar row
 * opens a one-image picker that also offers the camera, and onActivityResult passes the first
 * chosen path to uploadPic. uploadPic runs the upload on a new thread, then hands the reply back
 * through mHandler to dismiss the progress dialog and show the outcome.
 */
package com.hk1949.jkhypat.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.HealthExamUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 *
 * <h2>头像管理的界面</h2>
 *
 */
public class IconShowActivity extends BaseActivity implements View.OnClickListener{

    //调用相机相片
    private static final int REQUEST_IMAGE = 2;
    private UserManager mUserManager;
    private ImageView ivTouxiang;
    private String headURL;
    private ArrayList<String> mSelectPath;
    private RelativeLayout layoutTouxiang;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_show);
        mUserManager = UserManager.getInstance(getActivity());
        // The person id is appended to the base path and the token is added as a query parameter;
        // the upload URL in uploadPic follows the same shape.
        headURL = URL.getHeadPic()+ mUserManager.getPersonId()+"?token="+mUserManager.getToken();
        initViews();
        setListeners();
        ImageLoader.displayImage(headURL, ivTouxiang, ImageLoader.getCommon(
                R.drawable.default_faxian_pingjia, R.drawable.default_faxian_pingjia,
                R.drawable.default_faxian_pingjia));
    }


    private void initViews(){
        setLeftImageButtonListener(finishActivity);
        ivTouxiang=(ImageView) findViewById(R.id.iv_touxiang);

        layoutTouxiang = (RelativeLayout) findViewById(R.id.layout_touxiang);
    }

    private void setListeners(){
        layoutTouxiang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_touxiang:
                // 单选模式
                int selectedMode = 0;
                boolean showCamera = true;
                // A maximum of one with mode 0 limits the picker to a single image, with the
                // camera option shown.
                int maxNum = 1;
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", showCamera);
                intent.putExtra("max_select_count", maxNum);
                intent.putExtra("select_count_mode", selectedMode);
                // Passes the previous selection back so the picker opens with it preselected.
                if(mSelectPath != null && mSelectPath.size()>0){
                    intent.putExtra("default_list", mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            // Only the first path is uploaded; a null or empty result does nothing.
            if(mSelectPath != null && !mSelectPath.isEmpty()){
                String path = mSelectPath.get(0);
                uploadPic(path);
            }
        }
    }

    private void uploadPic(String path){
        final File file = new File(path);
        // A path that no longer exists shows a toast, and no upload starts.
        if(!file.exists()){
            ToastFactory.showToast(getActivity(), "图片不存在！");
        }else{
            showProgressDialog("头像上传中...");
            // The blocking upload runs off the calling thread; uploadFile returns the server's
            // reply as a string.
            new Thread(){

                @Override
                public void run() {
                    List<File> fileList = new ArrayList<>();
                    fileList.add(file);
                    final String json = HealthExamUpload.uploadFile(
                            URL.uploadHeadPic()+ mUserManager.getPersonId()+"?token="+mUserManager.getToken(),
                            fileList);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            hideProgressDialog();
                            // An empty or null reply counts as failure. Otherwise
                            // JsonUtil.getSuccess decides, and a null result leads to no further
                            // action here.
                            if(TextUtils.isEmpty(json)){
                                ToastFactory.showToast(getActivity(), "上传失败请重试！");
                            }else{
                                JSONObject jo = JsonUtil.getSuccess(getActivity(), json);
                                if(jo!=null){
                                    Logger.e("获取的json信息：", json);
                                    ToastFactory.showToast(getActivity(), "已更新头像");
                                }
                            }
                        }
                    });
                }

            }.start();
        }



    }

}
