/*
 * Shows the signed-in user's family members in a list fetched through FamilyMemberRequester. It
 * lets the user add, edit or delete a member, and upload a cropped head picture for one. onCreate
 * registers with EventBus, then runs initView, initValue, initEvent and initRequest in that order
 * before the first query, because the listeners need the adapter and the query needs the
 * requester. The members list is shared by the adapter and every click handler, and each
 * successful query replaces its contents. A RefreshMember event, which this screen also posts
 * after a deletion, triggers a new query.
 */
package com.hk1949.jkhypat.familymember.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.event.RefreshMember;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.business.request.FamilyMemberRequester;
import com.hk1949.jkhypat.familymember.business.response.OnDeleteFamilyMemeberListener;
import com.hk1949.jkhypat.familymember.business.response.OnGetFamilyMemebersListener;
import com.hk1949.jkhypat.familymember.ui.adapter.FamilyMemberItemAdapter;
import com.hk1949.jkhypat.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.BitmapCompressUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.utils.HealthExamUpload;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.third.clipimage.ClipImageActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 家庭成员界面
 *
 */
public class FamilyMemeberActivity extends NewBaseActivity {
    private FamilyMemberRequester familyMemberRequester;
    private FamilyMemberItemAdapter memberItemAdapter;
    private CommonTitle commonTitle;
    private TextView tvMemberInfo;
    private ListView lvFamilyMemeber;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<Person> members = new ArrayList<>();
    private View layEmpty;
    /**
     * Created during construction on the main thread, so runnables posted from the upload thread
     * run on the UI thread, where toasts and queries belong.
     */
    private Handler mHandler = new Handler();
    /**
     * The picker result arrives with code 2 and the crop result with code 3; onActivityResult
     * chains the first into the second.
     */
    private static final int REQUEST_CLIP_IMAGE = 3;
    private static final int REQUEST_IMAGE = 2;
    /**
     * Read only when building the upload URL, as an index into members.
     */
    private int selectPicPos = 0;//选择更新头像的成员索引
    /**
     * Paths returned by the picker under select_result; only the first one is cropped.
     */
    private ArrayList<String> mSelectPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member);
        // Registering before the first query means any RefreshMember posted from now on reaches
        // onRefreshMember; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
        initValue();
        initEvent();
        initRequest();
        queryFamilyMemebers();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvFamilyMemeber = (ListView) findViewById(R.id.lv_family_member);
        tvMemberInfo = (TextView) findViewById(R.id.tv_member_info);

        layEmpty = findViewById(R.id.layEmpty);
        // The empty layout's texts, image and button are filled in here for this screen; its
        // button opens the add screen, like the title's right action.
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        Button btnAdd = (Button) layEmpty.findViewById(R.id.btnMeasure1);
        ivShowImg.setImageResource(R.drawable.p_mine_family_member);
        tvShowInfo.setText("暂无成员");
        tvShowInfo2.setText("添加家庭成员，用心呵护Ta的健康");
        btnAdd.setText("去添加");
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setBackground(null);
        btnAdd.setTextColor(getResources().getColor(R.color.blue_1));
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                startActivity(intent);
            }
        });
        // ListView shows layEmpty whenever the adapter reports no items, for example before the
        // first query returns or when it returns an empty list.
        lvFamilyMemeber.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        // The adapter wraps the same members list, so calling notifyDataSetChanged after changing
        // that list is enough to redraw.
        memberItemAdapter = new FamilyMemberItemAdapter(getActivity(), members);
        lvFamilyMemeber.setAdapter(memberItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {

            @Override
            public void onRightClick() {
                Intent intent=new Intent(getActivity(), AddFamilyMemeberActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });
        tvMemberInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), TypeRuleDetailActivity.class);
                intent.putExtra("key_type",3);
                startActivity(intent);
            }
        });
        // Positions from the adapter index straight into members, which holds because both share
        // one list.
        memberItemAdapter.setItemListener(new FamilyMemberItemAdapter.ItemListener() {
            @Override
            public void deleteMemeber(final int position) {
                // Deletion goes through a confirmation dialog and captures the member's familyIdNo
                // now, so the request targets that id even if the list changes before confirming.
                deleteMemberDialog(members.get(position).getFamilyIdNo());
            }

            @Override
            public void alterIcon(final int pos) {
            }

            @Override
            public void editMember(int position) {
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                intent.putExtra(AddFamilyMemeberActivity.KEY_FAMILY_MEMBER, (Serializable) members.get(position));
                startActivity(intent);
            }
        });
        lvFamilyMemeber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping a row opens the same screen, with the same extra, as the adapter's edit
                // action.
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                intent.putExtra(AddFamilyMemeberActivity.KEY_FAMILY_MEMBER, (Serializable) members.get(position));
                startActivity(intent);
            }
        });

        lvFamilyMemeber.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Person person = members.get(position);
                deleteMemberDialog(person.getFamilyIdNo());
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void initRequest() {
        // The requester is built last in setup but first used by queryFamilyMemebers, which
        // onCreate calls after this.
        familyMemberRequester = new FamilyMemberRequester();
    }

    /**
     * Shows a progress dialog and queries the members of the current personId with the user's
     * token. The dialog is hidden on either outcome.
     */
    private void queryFamilyMemebers() {
        showProgressDialog("加载中...");
        int personId = mUserManager.getPersonId();
        familyMemberRequester.queryFamilyMembers(mUserManager.getToken(), personId, new
                OnGetFamilyMemebersListener() {

                    @Override
                    public void onGetFamilyMemebersSuccess(List<Person> familyMemebers) {
                        hideProgressDialog();
                        // Clear then addAll keeps the adapter's list reference; for example, 3
                        // shown members and a reply of 2 leaves exactly those 2.
                        members.clear();
                        members.addAll(familyMemebers);
                        memberItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetFamilyMemebersFail(Exception e) {
                        hideProgressDialog();
                        // Falls back to a fixed message when the exception's message is null or
                        // empty by StringUtil.isNull.
                        Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "查询家庭成员信息失败"
                                : e
                                .getMessage
                                        (), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 删除家庭成员
     *
     * @param familyIdNo
     */
    private void deleteFamilyMember(int familyIdNo) {
        // No member is removed locally. The RefreshMember posted on success makes onRefreshMember
        // re-query, which rebuilds the list, and also reaches any other subscribers.
        familyMemberRequester.deleteFamilyMember(mUserManager.getToken(), familyIdNo, new
                OnDeleteFamilyMemeberListener() {

                    @Override
                    public void onDeleteFamilyMemeberSuccess() {
                        Toast.makeText(getActivity(), "删除家庭成员成功", Toast.LENGTH_SHORT).show();
                        memberItemAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshMember());
                    }

                    @Override
                    public void onDeleteFamilyMemeberFail(Exception e) {
                        Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "删除家庭成员失败"
                                : e
                                .getMessage
                                        (), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void deleteMemberDialog(final int familyIdNo) {
        // The confirm handler closes the dialog before starting the delete request. That request
        // runs without a progress dialog.
        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "是否删除?");
        dialog.setChoiceTwoListener("确认", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteFamilyMember(familyIdNo);
            }
        });
        dialog.show();
    }

    /**
     * MAIN thread mode makes the re-query run on the UI thread even if the event is posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember member) {
        queryFamilyMemebers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First avatar step: the first picked path is sent to ClipImageActivity. A null or empty
        // selection ends the flow.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            if (mSelectPath == null || mSelectPath.isEmpty()) {
                return;
            }
            String path = mSelectPath.get(0);
            Intent intent = new Intent(getActivity(), ClipImageActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_CLIP_IMAGE);
        }
        // Second step: the cropped file path arrives as crop_image and is uploaded. The two checks
        // are separate ifs, but their request codes differ, so at most one runs per result.
        if (requestCode == REQUEST_CLIP_IMAGE && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("crop_image");
            uploadPic(path);
        }
    }

    /**
     * Uploads the cropped picture as the head picture of members.get(selectPicPos). Success is
     * reported with a toast and followed by a re-query.
     */
    private void uploadPic(final String path) {
        Log.e("O_O", "uploadPic , path : " + path);
        // Existence is checked on the main thread first, so a missing file is reported without
        // starting a thread.
        File file = new File(path);
        if (!file.exists()) {
            ToastFactory.showToast(getActivity(), "图片不存在！");
        } else {
            // Compression and upload block, so they run on a plain thread. All UI work is posted
            // back through mHandler.
            new Thread() {
                @Override
                public void run() {
                    String compressPath = BitmapCompressUtil.getCompressedBitmapPath(getActivity(), path);
                    final File file = new File(compressPath);
                    // The compressed file is checked again because compression may not produce a
                    // file at that path.
                    if (!file.exists()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastFactory.showToast(getActivity(), "头像上传失败");
                            }
                        });
                        return;
                    }
                    List<File> list = new ArrayList<>();
                    list.add(file);
                    // The URL is the head-picture endpoint, then the member's familyIdNo, then the
                    // token as a query parameter. For familyIdNo 42 the path ends in 42?token=
                    // followed by the token. members is read here from the background thread.
                    final String json = HealthExamUpload.uploadFile(URL.uploadHeadPic()
                            + members.get(selectPicPos).getFamilyIdNo()
                            + "?token=" + mUserManager.getToken(), list);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty reply is reported as a failed upload. A null result from
                            // JsonUtil.getSuccess leaves the screen unchanged, and only a non-null
                            // result re-queries to show the new picture.
                            if (TextUtils.isEmpty(json)) {
                                ToastFactory.showToast(getActivity(), "上传失败请重试！");
                            } else {
                                JSONObject object = JsonUtil.getSuccess(getActivity(), json);
                                if (object != null) {
                                    ToastFactory.showToast(getActivity(), "已更新头像");
                                    queryFamilyMemebers();
                                }
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers an onCreate that stopped before initRequest. Otherwise, pending
        // requests are cancelled once the screen is destroyed.
        if (null != familyMemberRequester) {
            familyMemberRequester.cancelAllRequest();
        }
    }
}
