/*
 * Shows the health records of one person, with a header of photo, name, sex and age, height and
 * phone number. The person is the Person passed under KEY_PERSON, or else the user manager's
 * current user. onCreate resolves the person, fills the header and builds the adapter around
 * recordLists. It then loads pageCount reports from page pageNo through queryReportList, keyed by
 * the person's member id, or by the person id when that is 0. Choosing another person through
 * ExchangeMemberActivity sets flag to 1, replaces person, rebuilds the header and adapter and
 * reloads. A top-right popup opens the add-report screens, and a successful delete posts
 * RefreshHealthRecord, which reloads from page 1.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnDeleteReportListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ReportListAdapter1;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhysicalReportActivity1 extends BaseActivity implements View.OnClickListener {
    /**当前页*/
    private int pageNo=1;

    /**每页条数*/
    private int pageCount=100;

    /**
     * The same instance the adapter receives in initListView; it is only cleared and refilled,
     * never reassigned.
     */
    private List<HealthReport> recordLists = new ArrayList<>();

    /**
     * mainPerson comes from the user manager's cached main user; person is the one whose records
     * are shown and is replaced after a person change.
     */
    private Person mainPerson;
    private Person person;

    private PullToRefreshListView pullListView;

    private ReportRequester reportRequester;

    private ReportListAdapter1 adapter;

    public static final String KEY_PERSON = "key_person";

    public static final int REQ_CODE_CHANGE_PERSON = 1;

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvBirthDay;
    private TextView tvHeight;
    private TextView tvAccount;
    /**
     * Empty-state view: showInfo shows or hides it after each successful load rather than the
     * ListView managing it as an empty view.
     */
    View layEmpty;

    /**0：默认查看本人，1：更换查看其他人*/
    public int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phy_exam_report_1);
        EventBus.getDefault().register(this);
        // Order matters: person must be resolved before the header and adapter use it, and views
        // must exist before displayPersonInfo writes to them. initListView reads tvName, so it
        // runs after displayPersonInfo has filled the name.
        initPerson();
        initView();
        setListeners();
        displayPersonInfo();
        initListView();
        initRequest();
        requestReportList();

    }

    private void initPerson(){
        mainPerson = mUserManager.getMainUserCached();
        person = (Person) getIntent().getSerializableExtra(KEY_PERSON);
        // With no person extra, the screen shows the current user.
        if (person == null) {
            person = mUserManager.getCurrentUser();
        }
    }

    private void displayPersonInfo(){
        // An empty picture path shows the default avatar; otherwise the image is loaded cropped to
        // a circle, with a different drawable as its placeholder.
        if(StringUtil.isNull(person.getPicPath())){
            ivHead.setImageResource(R.drawable.default_touxiang);
        }else{
            ImageLoader.displayImage(person.getPicPath(), ivHead,ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        }
        tvName.setText(person.getPersonName());
        String sex = person.getSex();
        // tvBirthDay starts as the sex text, or empty, and the age is appended after it; for
        // example, age 35 gives the sex text followed by " 35岁".
        if(!StringUtil.isNull(sex)){
            tvBirthDay.setText(sex);
        }else{
            tvBirthDay.setText("");
        }

        // With flag 0, the age is computed from the date of birth, and a null date adds nothing;
        // if AgeUtil throws, the whole text, sex included, becomes "0岁". With flag 1, the stored
        // age is used, and a null or 0 age adds nothing.
        if(flag==0){
            if(person.getDateOfBirth()!=null){
                try {
                    int personAge = AgeUtil.getAge(person.getDateOfBirth());
                    tvBirthDay.append(" "+personAge + "岁");
                } catch (Exception e) {
                    tvBirthDay.setText("0岁");
                }
            }

        }else{
            if (person.getAge()!=null&&person.getAge() != 0) {
                tvBirthDay.append("  " + person.getAge() + "岁");
            }
        }

        String height = person.getHeight()+"";
        if(!StringUtil.isNull(height)){
            tvHeight.setText(height+"cm");
        }else{
            tvHeight.setText(" ");
            tvHeight.setText("");
        }
        // A missing phone number still shows the label with nothing after it.
        tvAccount.setText("账号: "+(StringUtil.isNull(person.getMobilephone()) ? "" : person.getMobilephone()));

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for REQ_CODE_CHANGE_PERSON changes anything here; other request
        // codes fall through.
        if(resultCode==RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_PERSON) {
                flag = 1;
                person = (Person) data.getSerializableExtra("person");
                displayPersonInfo();
                // A new adapter is needed because the adapter is built with the person and the
                // displayed name, both of which just changed.
                initListView();
                requestReportList();
            }
        }
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("健康档案");
        setRightImg(R.drawable.file_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMore(findViewById(R.id.iv_top_right));
            }
        });
        ivHead = findImageView(R.id.ivHead);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        tvBirthDay = (TextView) findViewById(R.id.tvBirthDay);
        tvName = (TextView) findViewById(R.id.tvName);
        tvHeight = findTextView(R.id.tvHeight);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        layEmpty = findViewById(R.id.layEmpty);

    }

    private void initRequest() {
        reportRequester = new ReportRequester();
    }


    private void requestReportList() {
        int memberIdNo = 0;
        // Example: memberIdNo 0 with personIdNo 57 queries 57; memberIdNo 12 queries 12 whatever
        // the person id is.
        if (person.getMemberIdNo()==0){
            memberIdNo = person.getPersonIdNo();
        }else {
            memberIdNo = person.getMemberIdNo();
        }
        reportRequester.queryReportList(mUserManager.getToken(), pageNo, pageCount, memberIdNo, new OnGetReportListListener() {
            @Override
            public void onGetReportListSuccess(List<HealthReport> models) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                recordLists.clear();
                recordLists.addAll(models);
                // showInfo sets layEmpty's visibility from the refilled list; an empty result
                // shows it.
                showInfo(recordLists);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetReportListFail(Exception e) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    public void requestDeleteReportById(String reportId){
        reportRequester.deleteReportById(reportId, mUserManager.getToken(), new OnDeleteReportListener() {
            @Override
            public void onDeleteReportListSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "删除成功！");
                // The list is reloaded through this activity's own onRefreshHealthRecord, which
                // also resets pageNo to 1.
                EventBus.getDefault().post(new RefreshHealthRecord());// 刷新列表
            }

            @Override
            public void onDeleteReportListFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void showInfo(List<HealthReport > recordList){
        // The empty-state texts and image are set again on every empty result, since layEmpty is
        // not filled anywhere else.
        if(recordList.isEmpty()){
            TextView tvShowInfo1 = (TextView)layEmpty.findViewById(R.id.tvShowInfo);
            TextView tvShowInfo2 = (TextView)layEmpty.findViewById(R.id.tvShowInfo2);
            ImageView ivShowImg = (ImageView)layEmpty.findViewById(R.id.ivShowImg);
            ivShowImg.setImageResource(R.drawable.no_health_file);
            tvShowInfo1.setText("暂无健康档案");
            tvShowInfo2.setText("暂时没有可供查看的健康档案");
            layEmpty.setVisibility(View.VISIBLE);
        }else{
            layEmpty.setVisibility(View.GONE);
        }
    }

    private void requestReportDetail(int visitId) {
        showProgressDialog("加载中...");
        reportRequester.queryReportDetail(visitId, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport model) {
                hideProgressDialog();
                // A null model opens nothing. A report with file infos goes to
                // HospitalFileReportActivity as a whole; otherwise HospitalReportActivity gets
                // only the visit id and physical package.
                if (model != null) {
                    if (model.getFileInfos()!=null&&model.getFileInfos().isEmpty()==false) {
                        Intent intent = new Intent(getActivity(), HospitalFileReportActivity.class);
                        intent.putExtra("key_health_report", model);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), HospitalReportActivity.class);
                        intent.putExtra("visitIdNo",model.getVisitIdNo());
                        intent.putExtra("physicalPackage", model.getPhysicalPackage());
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onGetReportDetailFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }



    private void chooseMore(View v) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.report_popup_more_1, null);
        LinearLayout hosView = (LinearLayout)view.findViewById(R.id.layout_hos_report);//从医院获取报告
        LinearLayout papView = (LinearLayout)view.findViewById(R.id.layout_pap_phone);//拍照或导入图片
        LinearLayout layout_write_paper = (LinearLayout)view.findViewById(R.id.layout_write_paper);//手动录入纸质报告

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is half the screen width wide and a third of it tall; for example, a
        // 1080-pixel-wide display gives 540 by 360 pixels.
        final PopupWindow mPopupWindow = new PopupWindow(view, dm.widthPixels / 2, dm.widthPixels / 3, false);
        mPopupWindow.setContentView(view);
        // The activity window is dimmed to 50% opacity while the popup is open; the dismiss
        // listener sets alpha back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key close it, and closing it runs the dismiss listener
        // that undims the window.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        //显示在指定控件的正下方
        mPopupWindow.showAsDropDown(v);
        hosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FileGetReportActivity1.class);
                intent.putExtra("personIdNo",person.getPersonIdNo());
                startActivity(intent);
                // Unlike the other two options, this one finishes the current screen after
                // starting FileGetReportActivity1.
                finish();
                mPopupWindow.dismiss();
            }
        });
        papView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddReportActivity.class);
                // The name is taken from the header text, which holds the current person's name.
                intent.putExtra("personName", tvName.getText().toString());
                intent.putExtra("personIdNo",person.getPersonIdNo());

                startActivityForResult(intent, 5);
                mPopupWindow.dismiss();
            }
        });

        layout_write_paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WriteReportActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

    }

    private void initListView(){
        adapter = new ReportListAdapter1(getActivity(), recordLists,person,tvName.getText().toString());
        pullListView.setAdapter(adapter);


        // initListView runs again after each person change, so these calls replace the listener
        // and callback set earlier.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                requestReportList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestReportList();
            }
        });

        // look also receives a list position, which is not used.
        adapter.setCallBack(new ReportListAdapter1.CallBack() {


            @Override
            public void select(String reportId) {
                requestDeleteReportById(reportId);
            }

            @Override
            public void look(int visitIdNo, int position) {
                requestReportDetail(visitIdNo);

            }
        });
    }

    private void setListeners()
    {
        findViewById(R.id.tv_change).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.tv_change:
        	//切换人
    	        	Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
    	        	// The current person id goes to the chooser as chooseId; onActivityResult
    	        	// reads the chosen Person from the "person" extra.
    	        	intent.putExtra("chooseId", person.getPersonIdNo());
    	        	startActivityForResult(intent, REQ_CODE_CHANGE_PERSON);
    	        	break;
        default:
        	break;
     	}
  }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord record) {
        // Reloads from the first page; ThreadMode.MAIN delivers this on the main thread.
        pageNo = 1;
        requestReportList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers a destroy that happens before initRequest has run.
        if(reportRequester!=null){
            reportRequester.cancelAllRequest();
        }
        // The user manager's current user is cleared whenever this screen is closed, whichever
        // way; a screen that is only recreated keeps it for the new instance.
        if (isFinishing()) {
            mUserManager.setCurrentUser(null);
        }
    }
}
