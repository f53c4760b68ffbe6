/*
 * Shows the logged-in user's group physical-exam profile above a list of group exam activities,
 * and sends a tap on an open activity to the next screen. onCreate starts two independent
 * requests. The person lookup fills the header through initValue, but only when a non-null Person
 * comes back. The activity list refills physicalGroups and builds the adapter. Tapping an item
 * with status 1 stores its id in groupIdNo and fetches that group's hospitals into hospitalLists,
 * then jumpActivity picks one of three screens by how many hospitals and services came back.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupPersonListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetPhysicalGroupListListener;
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysical;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalGroupListAdatper;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhysicalGroupActivity extends NewBaseActivity {

    private CommonTitle commonTitle;//标题栏
    private ImageView ivIcon;//头像
    private TextView tvGroupPersonName;//姓名
    private TextView tvSexBirthday;//性别 出生日期
    private TextView tvGroupPersonPhone;//手机号
    private TextView tvCompany;//公司名称
    private ListView lvPhysicalGroup;//团检活动列表
    //为空时控件
    private View layEmpty;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivShow;

    private PhysicalGroupListAdatper physicalGroupListAdatper;//团检活动列表适配器
    /**
     * Refilled by requestAgency on each accepted tap and read right after by jumpActivity.
     */
    private List<Hospital> hospitalLists = new ArrayList<Hospital>();
    /**
     * Backing list for the adapter; each successful list response replaces its contents.
     */
    private List<GroupPhysical> physicalGroups = new ArrayList<GroupPhysical>();

    private Person groupPerson;//团检人信息
    /**
     * Stays 0 until the first accepted tap; used as the detail query id and forwarded to the next
     * screens.
     */
    private int groupIdNo;

    private PhysicalGroupRequester physicalGroupRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_group);
        initView();
        initEvent();
        // Must run before the two request calls, since both use physicalGroupRequester.
        initRequest();
        // The two requests are independent, so their responses may arrive in either order.
        requestGroupPersonInfo();//请求团检人信息
        requestGroupList();
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        ivIcon = findViewById(R.id.iv_icon);
        tvGroupPersonName = findViewById(R.id.tv_group_person_name);
        tvSexBirthday = findViewById(R.id.tv_sex_birthday);
        tvGroupPersonPhone = findViewById(R.id.tv_group_person_phone);
        tvCompany = findViewById(R.id.tv_company);

        lvPhysicalGroup = findViewById(R.id.lv_physical_group);

        layEmpty = findViewById(R.id.layEmpty);
        tvTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        // Until the list response creates an adapter, and whenever the list is empty, the ListView
        // shows layEmpty instead.
        lvPhysicalGroup.setEmptyView(layEmpty);

        tvTitle.setText("");
        tvContent.setText("您所在单位无体检活动");
        ivShow.setImageResource(R.drawable.no_group_exam);
    }

    @Override
    protected void initValue() {
        // The avatar comes from the logged-in user rather than from groupPerson, with a circular
        // default drawable as fallback.
        ImageLoader.displayImage(mUserManager.getPicPath(), ivIcon, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));

        // Each nullable field is shown as an empty string rather than the text "null".
        tvGroupPersonName.setText(groupPerson.getPersonName() == null ? "" : groupPerson.getPersonName());
        String groupPersonBirth = "";
        if (groupPerson.getBirthday() == null) {
            groupPersonBirth = "";
        } else {
            groupPersonBirth = DateUtil.getFormatDate(groupPerson.getBirthday(), "yyyy-MM-dd");
        }
        // Sex and the formatted birthday share one view, joined by a space.
        tvSexBirthday.setText(groupPerson.getSex() == null ? "" : groupPerson.getSex() + " " + groupPersonBirth);
        tvGroupPersonPhone.setText(groupPerson.getMobilephone() == null ? "" : groupPerson.getMobilephone());
        tvCompany.setText(groupPerson.getCompanyName() == null ? "" : groupPerson.getCompanyName());
    }

    /**
     * 初始化团检活动列表
     */
    private void initAdapter() {
        // A new adapter is built on every successful list response, always over the same
        // physicalGroups object.
        physicalGroupListAdatper = new PhysicalGroupListAdatper(getActivity(), physicalGroups);
        lvPhysicalGroup.setAdapter(physicalGroupListAdatper);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        lvPhysicalGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转判断
                if (physicalGroups.get(position).getStatus() == 1) {
                    // Set before requestAgency, which reads groupIdNo to build its query.
                    groupIdNo = physicalGroups.get(position).getPhysicalGroupIdNo();
                    requestAgency(position, id);
                }
            }
        });
    }

    private void jumpActivity(int position, long id) {
        // Example: one hospital with one service goes straight to the package detail; one hospital
        // with several services opens the package list; zero or several hospitals open the
        // hospital list screen.
        if (hospitalLists.size() == 1 && hospitalLists.get(0).getServices().size() == 1) {
            int index = Math.min(0, (int) id);
            Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
            // The service id travels as a string, tagged with the group business type and the
            // group id.
            intent.putExtra("key_physical_package_id", "" + hospitalLists.get(0).getServices().get(index).getServiceIdNo());
            intent.putExtra("key_physical_business_type", PhysicalBusinessType.GROUP);
            intent.putExtra("key_group_id_no", groupIdNo);
            startActivity(intent);
        } else if (hospitalLists.size() == 1) {
            Intent intent = new Intent(getActivity(), GroupPhysicalPackageActivity.class);
            // The cast lets the list travel in the Intent; it fails at runtime if the list type is
            // not Serializable.
            intent.putExtra("key_physical_service", (Serializable) hospitalLists.get(0).getServices());
            intent.putExtra("key_group_id_no", groupIdNo);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), PhysicalGroupAgencyActivity.class);
            // The agency screen reads these keys back and closes itself if the id is 0 or the list
            // is null.
            intent.putExtra(PhysicalGroupAgencyActivity.KEY_PHYSICAL_GROUP_ID, physicalGroups.get(position).getPhysicalGroupIdNo());
            intent.putExtra(PhysicalGroupAgencyActivity.KEY_HOSPITAL, (Serializable) hospitalLists);
            startActivity(intent);
        }
    }

    @Override
    protected void initRequest() {
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    /**
     * 请求团检人信息
     */
    private void requestGroupPersonInfo() {
        physicalGroupRequester.queryGroupPerson(mUserManager.getToken(), new OnGetGroupPersonListener() {
            @Override
            public void onGetGroupPersonSuccess(Person physicalGroupPerson) {
                // A null Person leaves the header untouched, because initValue dereferences
                // groupPerson.
                groupPerson = physicalGroupPerson;
                if (groupPerson != null) {
                    initValue();
                }
            }

            @Override
            public void onGetGroupPersonFail(Exception exception) {
                // On failure only the exception message is shown; the header keeps its layout
                // defaults.
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求机构信息
     */
    private void requestAgency(final int pos,final long id) {
        // Hidden again in both the success and the failure callback.
        showProgressDialog("加载中...");
        physicalGroupRequester.queryGroupDetail("" + groupIdNo, mUserManager.getToken(), new OnGetGroupDetailListener() {
            @Override
            public void onGetGroupDetailSuccess(List<Hospital> hospitals) {
                hideProgressDialog();
                // Clearing first keeps hospitals from an earlier tap out of this decision.
                hospitalLists.clear();
                hospitalLists.addAll(hospitals);
                // pos and id are final parameters so that the callback, which runs later, can
                // still use them.
                jumpActivity(pos,id);
            }

            @Override
            public void onGetGroupDetailFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 将团检人信息填充到当前登录者信息中
     */
    private void inflatePersonInfoIntoCurrentLoginPerson() {
        // Copies id, name and birthday from groupPerson into the current user object in place;
        // groupPerson must be non-null.
        Person loginPerson = UserManager.getInstance().getCurrentUser();
        loginPerson.setIdNo(groupPerson.getIdNo());
        loginPerson.setPersonName(groupPerson.getPersonName());
        loginPerson.setDateOfBirth(groupPerson.getBirthday());
    }


    /**
     * 请求团检活动列表
     */
    private void requestGroupList() {
        showProgressDialog("加载中...");
        physicalGroupRequester.queryPhysicalGroupList(mUserManager.getToken(), new OnGetPhysicalGroupListListener() {
            @Override
            public void onGetPhysicalGroupListSuccess(List<GroupPhysical> groups) {
                hideProgressDialog();
                // Contents are replaced, not appended, so a repeated response never duplicates
                // rows.
                physicalGroups.clear();
                physicalGroups.addAll(groups);
                initAdapter();
            }

            @Override
            public void onGetPhysicalGroupListFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests when the screen is destroyed.
        if (physicalGroupRequester != null) {
            physicalGroupRequester.cancelAllRequest();
        }
    }
}
