/*
 * Drives the app's home screen: a scrolling page with an advertisement banner, a daily task list,
 * a horizontal lesson strip and a swipe-to-hide list of the user's private doctors, plus shortcut
 * buttons into health-measurement, physical-exam, doctor, city and QR-scan screens. initViews
 * builds the views, adapters, listeners and lesson request, while onActivityCreated loads the
 * saved city, creates the network and location requesters, then starts ads, positioning, orders
 * and tasks. Network callbacks refill shared lists (privateDoctors, tasks, lessons,
 * advertisements) in place and then notify or rebuild their adapters. The current city is kept in
 * static fields shared across the app and persisted through GlobalConfigRequester. In guide mode,
 * gated buttons remember which feature was asked for and open login, and a login-success broadcast
 * later replays that navigation.
 */
package com.hk1949.jkhypat.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.basework.RequestCitiesNetWork;
import com.hk1949.jkhypat.bean.AdvertisementBean;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.LessonBean;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.bean.RemovedDoctors;
import com.hk1949.jkhypat.db.HealthPlanDBManager;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.jkhypat.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.jkhypat.device.electrocardio.ElectrocardioActivity;
import com.hk1949.jkhypat.doctor.ChooseDoctorActivity;
import com.hk1949.jkhypat.event.UpdateDoctorData;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.food.activity.FoodCureActivity;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.global.data.model.HKLocation;
import com.hk1949.jkhypat.global.data.model.Province;
import com.hk1949.jkhypat.global.ui.activity.ChooseCityActivity;
import com.hk1949.jkhypat.home.business.process.AdvertisementProcessor;
import com.hk1949.jkhypat.home.business.request.AdvertisementRequester;
import com.hk1949.jkhypat.home.business.response.OnGetAdvertisementListener;
import com.hk1949.jkhypat.home.discomfort.DiscomfortActivity;
import com.hk1949.jkhypat.sports.activity.ExerciseRecordActivity;
import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;
import com.hk1949.jkhypat.home.healthactivity.ui.activity.HealthActivityActivity;
import com.hk1949.jkhypat.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.jkhypat.home.lesson.ui.activity.LessonActivity;
import com.hk1949.jkhypat.home.lesson.ui.adapter.LessonAdapter;
import com.hk1949.jkhypat.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.jkhypat.home.task.business.request.TaskRequester;
import com.hk1949.jkhypat.home.task.business.response.OnGetDailyTaskListener;
import com.hk1949.jkhypat.home.task.business.response.OnGetRewardTaskListener;
import com.hk1949.jkhypat.home.task.data.model.DailyTask;
import com.hk1949.jkhypat.home.task.data.model.MissionDict;
import com.hk1949.jkhypat.home.task.ui.activity.DailyTaskActivity;
import com.hk1949.jkhypat.home.task.ui.adapter.DailyTaskItemAdapter;
import com.hk1949.jkhypat.home.task.ui.dialog.RewardDialog;
import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.jkhypat.im.data.RefreshDoctorList;
import com.hk1949.jkhypat.info.VideoPlayerListActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalGroupActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalHospitalActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.SelectSchoolInfoForYoungActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalPackageActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalReportActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalReportActivity1;
import com.hk1949.jkhypat.recharge.activity.RechargeResultActivity;
import com.hk1949.jkhypat.recharge.business.request.RechargeCardRequester;
import com.hk1949.jkhypat.recharge.business.response.OnBindCardListener;
import com.hk1949.jkhypat.scan.ScanDoctorInfo;
import com.hk1949.jkhypat.scancode.business.parser.NormalBusinessTypeParser;
import com.hk1949.jkhypat.scancode.business.valuegetter.DoctorInfoValueGetter;
import com.hk1949.jkhypat.scancode.business.valuegetter.PatientInfoValueGetter;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.utils.ViewUtil;
import com.hk1949.jkhypat.widget.Banner;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.ObservableScrollView;
import com.hk1949.map.GetLocationAmap;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.kang.zbar.CameraTestActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the simple shortcut buttons share one switch in onClick, and
 * ObservableScrollView.ScrollViewListener so the header background can fade in as the page scrolls
 * past the banner.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    /**
     * Paging values used only by rqLessons, which asks for the first page of 10 lessons for the
     * horizontal strip.
     */
    private static final int PAGE_COUNT = 10;
    private static final int FIRST_PAGE_NO = 1;
    /**
     * These codes are not Android request codes: jumpToLoginIfNotLoginNow stores one of them in
     * requestLoginType, and LoginSuccessReceiver matches it to decide which screen to open after
     * login, so the eight values must stay distinct.
     */
    private static final int REQ_LOGIN_MY_REPORT = 1;
    private static final int REQ_LOGIN_HEALTH_ARCHIVE = 2;
    private static final int REQ_LOGIN_ECG = 3;
    private static final int REQ_LOGIN_PHYSICAL_GROUP = 4;
    private static final int REQ_LOGIN_RISK_ASSESSMENT = 5;
    private static final int REQ_LOGIN_MEDICINE = 6;
    private static final int REQ_LOGIN_DISCOMFORT = 7;
    private static final int REQ_LOGIN_SPORT = 8;

    private ImageView ivBp;
    private ImageView ivBs;
    private ImageView ivEg;
    private ImageView ivBmi;
    private ImageView ivMediction;
    private ImageView ivSport;
    private ImageView ivDiet;
    private ImageView ivDisComfort;
    private ImageView ivDoctorOffline;
    private ImageView ivDoctorOnline;
    private ImageView ivSpecialService;
    private ImageView ivServiceReport;
    private ImageView ivMessage;

    private View youngPhysicalButton;
    private View teamPhysicalButton;
    private View healthArchiveButton;
    private View queryPhysicalByPackageButton;
    private View queryPhysicalByHospitalButton;
    private View diseaseAssessButton;
    private View queryReportButton;
    private View moreDoctorButton;

    /**
     * Used as both the extra key and its value when the search bar opens PhysicalPackageActivity,
     * so that screen can tell it was reached from the home search.
     */
    public static final String HOME_SEARCH = "search";
    private ListView lvTaskList;

    private TextView tvDate;
    private Banner banner;
    private ImageView ivTest;
    /**
     * Banner height in pixels, captured once after the first layout pass; onScrollChanged uses it
     * as the scroll distance over which the header goes from transparent to opaque.
     */
    private int height;
    private View layoutHead;
    private ObservableScrollView sv_home;
    private TextView tvMoreTask;
    private TextView tvMoreService;
    private TextView tvMoreLesson;
    private DailyTaskItemAdapter mDailyTaskItemAdapter;
    private RecyclerView lessonsView;
    private LessonAdapter mLessonAdapter;
    private JsonRequestProxy mRqLessons;
    private RelativeLayout layChooseDoctor;
    private ImageView ivHealthReport;

    private SwipeMenuListView lvMyDoctor;
    /**
     * Last gated feature asked for while in guide mode; it stays 0 until then, which matches none
     * of the REQ_LOGIN codes, so the login receiver opens nothing.
     */
    private int requestLoginType;
    /**
     * Patient id read from a scanned patient QR code in onActivityResult; rqScanPerson sends it as
     * the invite id.
     */
    private String scanPersonId;
    /**
     * Used by bindCard to bind a recharge card with the current user's token.
     */
    private RechargeCardRequester rechargeCardRequester = new RechargeCardRequester();
    private View lay_choose_doctor;
    private TextView tvCity;

    /**
     * Fetches the province/city list after positioning, so the located city name can be turned
     * into province and city codes.
     */
    RequestCitiesNetWork mRequestCitiesNetWork;

    /**
     * Result codes handled in onActivityResult: the city picker and the QR scanner are both
     * started with startActivityForResult using these values.
     */
    private static final int REQ_CODE_PICK_CITY = 55;
    private static final int REQ_CODE_SCAN_QRCODE = 10;

    /**
     * Reads and writes the saved location and the "location changed by hand" flag that decides
     * whether automatic positioning runs.
     */
    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    LinearLayout layoutSearch;
    private View layScan;
    HealthPlanDBManager mHealthPlanDBManager;
    /**
     * Location client created in initRQs; it must exist before the permission callback in
     * onActivityCreated calls startLocating.
     */
    GetLocationAmap mGetLocationAmap;
    private List<DoctorBean> doctorLists = new ArrayList<>();
    private RecyclerView recommendDoctorView;
    private RecommendDoctorAdapter recommendDoctorAdapter;
    private List<AdvertisementBean> advertisements = new ArrayList<>();
    /**
     * Fetches banner ads; onDestroy cancels its pending requests so no callback runs against a
     * destroyed fragment.
     */
    private AdvertisementRequester advertisementRequester = new AdvertisementRequester();
    /**
     * Chat entry point obtained in onCreate and used when a private doctor row is tapped.
     */
    private IM mIMProxy;
    /**
     * Request objects created in initRQs; rqPrivateOder and rqScanPerson post through them, so
     * initRQs must run first.
     */
    private JsonRequestProxy rq_all_order;
    private JsonRequestProxy rq_scan_person;
    private JsonRequestProxy rqQueryRecommendDoctors;

    private int mPageNo = FIRST_PAGE_NO;
    /**
     * lessons and tasks are the same list instances given to LessonAdapter and
     * DailyTaskItemAdapter, so callbacks clear and refill them rather than replacing them.
     */
    private List<HealthActivity> activities = new ArrayList<>();

    private List<LessonBean> lessons = new ArrayList<>();
    private List<DailyTask> tasks = new ArrayList<>();
    private TaskRequester taskRequester;
    /**
     * Registered on the host activity in onCreate and unregistered in onDestroy; it replays a
     * gated navigation once login succeeds.
     */
    private LoginSuccessReceiver loginSuccessReceiver = new LoginSuccessReceiver();
    /**
     * City name reported by the last successful positioning; the province-list callback matches
     * against it and returns early while it is empty.
     */
    private String locatedCityName;
    // 当前城市及城市code，默认南京，根据定位或手动选择改变
    public static String cityName = "南京市";
    public static String cityCode = "320100";
    // 当前省份code
    public static String provinceCode = "320000";
    /**
     * Shared by reference with MyDoctorListAdapter; the order response fills it with qualifying
     * orders and updateDoctors removes locally hidden doctors from it.
     */
    ArrayList<PrivateDoctorOrderBean> privateDoctors = new ArrayList<>();

    /**
     * Replaces the ad list and builds the banner's URL list in the same order, so a banner
     * position can index advertisements directly in the banner click listener.
     */
    private void rqAds(){
        advertisementRequester.queryHomeAdvertisement(new OnGetAdvertisementListener() {
            @Override
            public void onGetAdvertisementSuccess(List<AdvertisementBean> advertisementBeen) {
                advertisements.clear();
                advertisements.addAll(advertisementBeen);
                List<String> imageUrls = new ArrayList<>();
                for (int i = 0; i < advertisementBeen.size(); i++) {
                    imageUrls.add(advertisementBeen.get(i).getAdPathPic());
                }
                banner.setImageUrls(imageUrls);
            }

            @Override
            public void onGetAdvertisementFail(Exception exception) {
                // A failed ad request only shows the exception message; the banner keeps whatever
                // images it had.
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gives each private-doctor row a swipe menu with a single delete item; confirming hides that
     * doctor only on this device by adding its id to a cached RemovedDoctors object, then
     * reapplies the filter through updateDoctors.
     */
    private void initDoctorListView() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth((int) DensityUtil.fromDpToPx(100));
                // set item title
                openItem.setTitle("删除");

                // set item title fontsize
                openItem.setTitleSize(14);
                // This drawable replaces the gray ColorDrawable set above, so the rounded
                // red-bordered shape is the background actually shown.
                Drawable bg = getActivity().getResources().getDrawable(R.drawable.red_corner_retangle);
                openItem.setBackground(bg);
                // set item title font color
                openItem.setTitleColor(Color.RED);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        lvMyDoctor.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // Index 0 is the only item the creator adds, so it is the delete action.
                switch (index) {
                    case 0:
                        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "是否删除?");
                        dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // position indexes privateDoctors because the adapter shows that
                                // list directly; the id is read only when the user confirms.
                                int doctorId = privateDoctors.get(position).getDoctorInfo().getDoctorIdNo();
                                // readObject gives null when nothing has been hidden yet, so a
                                // fresh RemovedDoctors is created before the id is added and saved
                                // back under the same cache key.
                                RemovedDoctors rDoctors = (RemovedDoctors) CacheUtil.getInstance(getActivity()).readObject("removed_doctor_ids");
                                if (rDoctors == null) {
                                    rDoctors = new RemovedDoctors();
                                }
                                rDoctors.doctorIds.add(doctorId);
                                CacheUtil.getInstance(getActivity()).saveObject(rDoctors, "removed_doctor_ids");
                                // Filtering runs on the in-memory list right away, so the row
                                // disappears without a new network request.
                                updateDoctors();
                            }
                        });

                        break;
                }
                return false;
            }
        });

        lvMyDoctor.setMenuCreator(creator);
    }
    /**
     * 获取本地存储的隐藏的医生id
     * 剔除隐藏的 医生并刷新
     */
    public void updateDoctors() {
        RemovedDoctors rDoctors = (RemovedDoctors) CacheUtil.getInstance(getActivity()).readObject("removed_doctor_ids");
        if (rDoctors != null && rDoctors.doctorIds != null && !rDoctors.doctorIds.isEmpty()) {
            // Matches are collected first and removed afterwards, because removing from
            // privateDoctors inside the for-each loop would throw ConcurrentModificationException.
            ArrayList<PrivateDoctorOrderBean> hidedDoctors = new ArrayList<>();
            for (PrivateDoctorOrderBean bean :
                    privateDoctors) {
                if (rDoctors.doctorIds.contains(bean.getDoctorInfo().getDoctorIdNo())) {
                    hidedDoctors.add(bean);
                    Logger.e("本地缓存的不显示的医生id " + bean.getDoctorInfo().getDoctorIdNo());
                }
            }
            privateDoctors.removeAll(hidedDoctors);
        }
        // A new adapter is set instead of calling notifyDataSetChanged; it still wraps the same
        // privateDoctors list.
        doctorAdapter = new MyDoctorListAdapter(privateDoctors);
        lvMyDoctor.setAdapter(doctorAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy so the @Subscribe methods below
        // get UpdateDoctorData and RefreshDoctorList events only while the fragment exists.
        EventBus.getDefault().register(this);
        mIMProxy = IMFactoryProxy.getInstance().getIMProxy(getActivity());
        getActivity().registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and cancels pending ad and task requests so
        // their callbacks do not touch views of a destroyed fragment.
        getActivity().unregisterReceiver(loginSuccessReceiver);
        EventBus.getDefault().unregister(this);
        if (advertisementRequester != null) {
            advertisementRequester.cancelAllRequest();
        }
        if(taskRequester!=null){
            taskRequester.cancelAllRequest();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the saved city is shown first, initRQs must create mGetLocationAmap and
        // rq_all_order before the permission callback and rqPrivateOder use them, and ads are
        // requested independently of login.
        mHealthPlanDBManager = HealthPlanDBManager.getInstance(getActivity());
        rqLocalSavedLocation();
        initRQs();
        rqAds();
        checkPermissionForAndroidM(GetLocationAmap.permissions, new BaseActivity.PermissionCallBack() {
            @Override
            public void onSuccess() {
                // Automatic positioning runs only when the user has not picked a city by hand;
                // setHKLocation sets that flag, so a picked city is never overwritten by
                // positioning.
                if (!globalConfigRequester.isLocationManualChanged(getActivity())){
                    mGetLocationAmap.startLocating();
                }
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
            }
        });
        // In guide mode there is no logged-in user, so the private-doctor orders and daily tasks
        // are not requested.
        if (!AppConfig.isGuideMode()) {
            try {
                rqPrivateOder();
                queryTaskList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the persisted city, city code and province code into the static fields when one was
     * saved, otherwise keeps the defaults, and in both cases refreshes the city label.
     */
    private void rqLocalSavedLocation(){
        HKLocation hkLocation = globalConfigRequester.getCurrentLocation();
        if (hkLocation!=null) {
            cityName = hkLocation.getCityName();
            cityCode = hkLocation.getCityCode();
            provinceCode = hkLocation.getProvinceCode();
            Log.e("O_O","读取本地位置: "+hkLocation);
        }
        updateCity();
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_home);
        initView(rootView);
        initSwipeListView();
        initDoctorListView();
        initValue();
        initEvent();
        initRequest();
        rqLessons();
    }

    private void initView(View rootView) {
        banner = (Banner) rootView.findViewById(R.id.banner);
        ViewUtil.setViewSize(banner, ScreenUtil.getScreenWidth(getActivity()), 1.0f, 1.0f / 3);
        banner.autoPlay(5000);

        layoutHead = rootView.findViewById(R.id.layout_head);
        sv_home = (ObservableScrollView) rootView.findViewById(R.id.sv_home);
        sv_home.smoothScrollTo(0, 20);

        ivBp = (ImageView) rootView.findViewById(R.id.iv_bp);
        ivBs = (ImageView) rootView.findViewById(R.id.iv_bs);
        ivEg = (ImageView) rootView.findViewById(R.id.iv_eg);
        ivBmi = (ImageView) rootView.findViewById(R.id.iv_bmi);
        ivMediction = (ImageView) rootView.findViewById(R.id.iv_mediction);
        ivSport = (ImageView) rootView.findViewById(R.id.iv_sport);
        ivDiet = (ImageView) rootView.findViewById(R.id.iv_diet);
        ivDisComfort = (ImageView) rootView.findViewById(R.id.iv_discomfort);
        ivHealthReport = (ImageView) rootView.findViewById(R.id.iv_health_report);
        teamPhysicalButton = rootView.findViewById(R.id.team_physical);
        youngPhysicalButton = rootView.findViewById(R.id.young_physical);
        queryPhysicalByHospitalButton = rootView.findViewById(R.id.query_physical_by_hospital);
        queryReportButton = rootView.findViewById(R.id.query_report);
        diseaseAssessButton = rootView.findViewById(R.id.disease_assess);

        ivDoctorOffline = (ImageView) rootView.findViewById(R.id.iv_doctor_offline);
        ivDoctorOnline = (ImageView) rootView.findViewById(R.id.iv_doctor_online);
        ivSpecialService = (ImageView) rootView.findViewById(R.id.iv_special_service);
        ivServiceReport = (ImageView) rootView.findViewById(R.id.iv_service_report);

        ivMessage = (ImageView) rootView.findViewById(R.id.iv_message);

        tvMoreTask = (TextView) rootView.findViewById(R.id.tv_more_task);
        tvMoreService = (TextView) rootView.findViewById(R.id.tv_more_service);
        tvMoreLesson = (TextView) rootView.findViewById(R.id.tv_more_lesson);
        lvTaskList = (ListView) rootView.findViewById(R.id.lv_task_list);
        lessonsView = (RecyclerView) rootView.findViewById(R.id.rv_lessons_view);
        lvMyDoctor = (SwipeMenuListView) rootView.findViewById(R.id.listview_doctor);
        layChooseDoctor = (RelativeLayout) rootView.findViewById(R.id.lay_choose_doctor);
        tvCity = (TextView) rootView.findViewById(R.id.tvCity);
        layoutSearch = (LinearLayout) rootView.findViewById(R.id.layoutSearch);
        layScan = findViewById(R.id.layScan);

        // The adapter is bound to the same privateDoctors list the order response fills later, so
        // the list shows empty until that response arrives.
        doctorAdapter = new MyDoctorListAdapter(privateDoctors);
        lvMyDoctor.setAdapter(doctorAdapter);
        lvMyDoctor.setFocusable(false);
        lvMyDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                // A blank group id means a one-to-one order: a single chat is opened with the
                // doctor id converted to a chat id. Otherwise the group id is stored on the doctor
                // info first, then a group chat is opened with the team doctors and the doctor
                // name.
                if (StringUtil.isNull(privateDoctors.get(pos).getHuanxinGroupid())) {
                    if (privateDoctors.get(pos).getDoctorInfo() != null) {
                        mIMProxy.startTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(String.valueOf(privateDoctors.get(pos).getDoctorInfo().getDoctorIdNo())), IMUtil.getChatPersonInfo(privateDoctors.get(pos).getDoctorInfo()), true);
                    }
                } else {
                    String groupId = privateDoctors.get(pos).getHuanxinGroupid();
                    if (privateDoctors.get(pos).getDoctorInfo() != null) {
                        privateDoctors.get(pos).getDoctorInfo().setGroupIdNo(groupId);
                        mIMProxy.startTextGroupChat(IMUtil.getChatPersonInfo(privateDoctors.get(pos).getDoctorInfo()), IMFactoryProxy.getInstance().getIDConvertor().hkToIMofGroup(groupId), true, IMUtil.getChatGroupInfo(privateDoctors.get(pos).getTeamDoctors()), privateDoctors.get(pos).getDoctorName());
                    }
                }
            }
        });
        setListeners();
        // The banner's height is known only after layout, so it is read in a global layout
        // listener that removes itself on the first call; the scroll listener is attached only
        // then, after height has been set.
        ViewTreeObserver vto = banner.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = banner.getHeight();
                int width = banner.getWidth();
                sv_home.setScrollViewListener(HomeFragment.this);
            }
        });

    }

    /**
     * Binds the task list and the horizontal lesson strip to the shared tasks and lessons lists
     * that later callbacks refill in place.
     */
    private void initValue() {
        mDailyTaskItemAdapter = new DailyTaskItemAdapter(getActivity(),tasks);
        lvTaskList.setAdapter(mDailyTaskItemAdapter);

        mLessonAdapter=new LessonAdapter(getActivity(),lessons);
        lessonsView.setAdapter(mLessonAdapter);
        lessonsView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
    }

    /**
     * The lesson response is handled entirely in onResult: when the result field is "success",
     * data.objectList is parsed into LessonBean items that replace lessons before the adapter is
     * notified; on error a toast with a fallback text is shown.
     */
    private void initRequest(){
        taskRequester=new TaskRequester();
        mRqLessons=new JsonRequestProxy(URL.queryLessonList());
        mRqLessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                if("success".equals(mDataParser.getValue(result,"result",String.class))){
                    String arrStr=mDataParser.getValue(mDataParser.getValue(result,"data",String.class),"objectList",String.class);
                    lessons.clear();
                    lessons.addAll(mDataParser.parseList(arrStr,LessonBean.class));
                    mLessonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),erroMessage,"获取失败");
            }
        });
    }

    public void initSwipeListView() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth((int) DensityUtil.fromDpToPx(100));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(14);
                Drawable bg = getActivity().getResources().getDrawable(R.drawable.red_corner_retangle);
                openItem.setBackground(bg);
                // set item title font color
                openItem.setTitleColor(Color.RED);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
    }

    /**
     * Runs on the main thread; reloads the private-doctor orders, which rebuild the list, and
     * refreshes the chat contacts through a lazily created UpdateDoctorsListRequest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDoctorData(UpdateDoctorData event) {
        Logger.test("RefreshDoctorList home");
        try {
            rqPrivateOder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (updateDoctorsListRequest == null) {
            updateDoctorsListRequest = new UpdateDoctorsListRequest(getActivity());
        }
        try {
            updateDoctorsListRequest.rqContacts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reapplies the local hidden-doctor filter to the current list; no network request is
     * made.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDoctorList(RefreshDoctorList obj) {
        updateDoctors();
        Logger.test("RefreshDoctorList home");
    }


    UpdateDoctorsListRequest updateDoctorsListRequest;

    private void initEvent() {
        // One Intent is shared by all listeners below: setClass replaces its target on each click,
        // while extras added to it, such as ContentIdNo, stay on the object.
        final Intent intent = new Intent();

        tvMoreTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), DailyTaskActivity.class);
                startActivity(intent);
            }
        });

        ivMediction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In guide mode this opens login and returns false, so the medicine screen opens
                // later from LoginSuccessReceiver instead.
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_MEDICINE)) {
                    jumpToMedicine();
                }
            }
        });

        mDailyTaskItemAdapter.setTaskClickListener(new DailyTaskItemAdapter.TaskClickListener() {
            @Override
            public void toDoTask(int position) {
                // Mission type "2" opens blood pressure and "3" opens medicine; any other type
                // does nothing on tap.
                String taskType = tasks.get(position).getMissionDict().getMissionType();
                if (taskType.equals("2")) {
                    intent.setClass(getActivity(), BloodPressureActivity.class);
                    startActivity(intent);
                } else if (taskType.equals("3")) {
                    intent.setClass(getActivity(), MedicineActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void toDoReward(int position) {
                // Claiming a reward is handled by rewardTask, which shows the reward dialog and
                // reloads the tasks on success.
                rewardTask(position);
            }
        });

        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tvMoreService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), HealthActivityActivity.class);
                startActivity(intent);
            }
        });

        tvMoreLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), LessonActivity.class);
                startActivity(intent);
            }
        });

        mLessonAdapter.setOnItemClick(new LessonAdapter.OnItemClick() {
            @Override
            public void click(LessonBean lesson) {
                // The lesson's content id is passed so the video list screen knows which lesson to
                // play.
                intent.setClass(getActivity(), VideoPlayerListActivity.class);
                intent.putExtra("ContentIdNo", lesson.getContentIdNo());
                startActivity(intent);
            }
        });

        // The offline, online, special-service and service-report buttons all open the doctor
        // chooser.
        ivDoctorOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });
        ivDoctorOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });
        ivSpecialService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });
        ivServiceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });

        ivSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_SPORT)) {
                    jumpToSport();
                }
            }
        });

        ivDiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), FoodCureActivity.class);
                startActivity(intent);
            }
        });

        ivDisComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_DISCOMFORT)) {
                    jumpToDiscomfort();
                }
            }
        });
    }

    /**
     * Banner taps index advertisements, which rqAds keeps in the same order as the banner images;
     * the remaining buttons are routed to this fragment's onClick.
     */
    private void setListeners() {
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                AdvertisementProcessor.jumpFromAdvertisement(getActivity(), advertisements.get(position));
            }
        });

        ivEg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ECG and health archive are gated behind login in guide mode; otherwise they open
                // at once.
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_ECG)) {
                    jumpToEcg();
                }
            }
        });

        ivHealthReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_HEALTH_ARCHIVE)) {
                    jumpToHealthArchive();
                }
            }
        });

        ivBp.setOnClickListener(this);
        ivBs.setOnClickListener(this);

        ivBmi.setOnClickListener(this);


        layChooseDoctor.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        layScan.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        teamPhysicalButton.setOnClickListener(this);
        youngPhysicalButton.setOnClickListener(this);
        queryPhysicalByHospitalButton.setOnClickListener(this);
        queryReportButton.setOnClickListener(this);
        diseaseAssessButton.setOnClickListener(this);
    }

    /**
     * Returns true when the caller may navigate now. In guide mode it records the requested
     * feature, opens the verify-code login screen and returns false; the navigation then happens
     * in LoginSuccessReceiver after the login broadcast.
     */
    private boolean jumpToLoginIfNotLoginNow(int requestLoginType) {
        boolean canProceed = true;
        if (AppConfig.isGuideMode()) {
            HomeFragment.this.requestLoginType = requestLoginType;
            Intent intent = new Intent();
            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
            startActivity(intent);
            canProceed = false;
        }
        return canProceed;
    }

    /**
     * These helpers each open one screen and are shared by the direct click paths and by
     * LoginSuccessReceiver.
     */
    private void jumpToMyReport() {
        Intent intent = new Intent(getActivity(), PhysicalReportActivity.class);
        startActivity(intent);
    }

    private void jumpToHealthArchive() {
        Intent intent = new Intent(getActivity(), PhysicalReportActivity1.class);
        startActivity(intent);
    }

    private void jumpToPhysicalGroup() {
        Intent intent = new Intent(getActivity(), PhysicalGroupActivity.class);
        startActivity(intent);
    }

    private void jumpToEcg() {
        Intent intent = new Intent(getActivity(), ElectrocardioActivity.class);
        startActivity(intent);
    }

    private void jumpToRiskAssessment() {
        Intent intent = new Intent(getActivity(), RiskAssessmentActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resCode, final Intent data) {
        super.onActivityResult(requestCode, resCode, data);
        Logger.e("Home Fragment requestCode "+requestCode+" resCode "+resCode);
        switch (requestCode) {
            case REQ_CODE_PICK_CITY:
                if (resCode == Activity.RESULT_OK) {
                    City city = (City) data.getSerializableExtra("city");
                    // The city is applied only when its code is present and differs from the
                    // current one. Example: current code 320100 and a picked city with 320100
                    // changes nothing; a different code updates the static city, name and
                    // province, the label, and the saved location.
                    if (city.getCityCode() != null) {
                        if (!city.getCityCode().equals(HomeFragment.cityCode)) {
                            HomeFragment.cityCode = city.getCityCode();
                            HomeFragment.cityName = city.getCityName();
                            provinceCode = city.getProvince();
                            updateCity();
                            setHKLocation();
                        }
                    }

                }
                break;
            case REQ_CODE_SCAN_QRCODE:
                if (resCode == Activity.RESULT_OK) {
                    // The scanner returns its text in the "Code" extra; it is then tested as a
                    // patient code, then a doctor code, then as a web link, and anything else
                    // shows an invalid-code toast.
                    final String scanResult = data.getStringExtra("Code");
                    Logger.e("dev P_P1", " scanResult value: " + scanResult);
                    if (NormalBusinessTypeParser.isPatientInfoBusiness(scanResult)) {// 如果是患者信息
                        Log.i("O_O","patient");
                        scanPersonId = PatientInfoValueGetter.getPatientId(scanResult);
                        Logger.e("dev P_P2", " scanPersonId value: " + scanPersonId);
                        // The patient id is stored in scanPersonId before rqScanPerson reads it to
                        // build the invite request.
                        rqScanPerson();
                    } else if (NormalBusinessTypeParser.isDoctorInfoBusiness(scanResult)) {//如果是医生信息
                        Log.i("O_O","doctor");
                        String doctorId = DoctorInfoValueGetter.getDoctorId(scanResult);
                        // A doctor code is handed to ScanDoctorInfo, which sends its own default
                        // request with the doctor id.
                        ScanDoctorInfo mDoctorInfo = new ScanDoctorInfo(getBaseActivity(), doctorId);
                        mDoctorInfo.sendDefaultRQ();
                    } else {
                        boolean isHttpUrl = scanResult.toUpperCase().indexOf("HTTP") != -1;
                        if (isHttpUrl) {
                            Log.i("O_O","activity");
                            Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                            intent.putExtra("key_url", scanResult);
                            startActivity(intent);
                        } else {
                            Log.i("O_O","invalide code");
                            ToastFactory.showToast(getBaseActivity(), "无效的二维码");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Persists the static city, city code and province code, and marks the location as chosen by
     * hand so onActivityCreated skips automatic positioning afterwards.
     */
    private void setHKLocation() {
        HKLocation hkLocation = new HKLocation();
        hkLocation.setCityCode(cityCode);
        hkLocation.setCityName(cityName);
        hkLocation.setProvinceCode(provinceCode);
        globalConfigRequester.setCurrentLocation(hkLocation);
        globalConfigRequester.setLocationManualChanged(getActivity(), true);
    }

    /**
     * Asks for confirmation before binding a recharge card; only onSure calls bindCard, and
     * cancelling does nothing.
     */
    private void showBindRechargeCardDialog(final String shortUrl) {
        CommonTipDialog tipDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        tipDialog.setTitle("确定绑定充值卡到该账户？");
        tipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                bindCard(shortUrl);
            }

            @Override
            public void onCancel() {

            }
        });
        tipDialog.show();
    }

    /**
     * Shows a progress dialog while binding, then opens the result screen on success or failure,
     * with the exception message as detail on failure.
     */
    private void bindCard(String shortUrl) {
        showProgressDialog("加载中...");
        rechargeCardRequester.bindCard(mUserManager.getToken(), shortUrl, new OnBindCardListener() {
            @Override
            public void onBindSuccess() {
                hideProgressDialog();
                startResultActivity(true, null);
            }

            @Override
            public void onBindFail(Exception exception) {
                hideProgressDialog();
                startResultActivity(false, exception.getMessage());
            }
        });
    }

    /**
     * The result screen reads the success flag and detail text from these two extras; the detail
     * is null on success.
     */
    private void startResultActivity(boolean bindSuccess, String resultDetailInfo) {
        Intent intent = new Intent(getActivity(), RechargeResultActivity.class);
        intent.putExtra("key_bind_result", bindSuccess);
        intent.putExtra("key_result_detail", resultDetailInfo);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layoutSearch:
                intent.setClass(getActivity(), PhysicalPackageActivity.class);
                intent.putExtra(HOME_SEARCH, HOME_SEARCH);
                break;
            case R.id.team_physical:
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_PHYSICAL_GROUP)) {
                    jumpToPhysicalGroup();
                }
                return;
            case R.id.query_report:
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_MY_REPORT)) {
                    jumpToMyReport();
                }
                return;
            case R.id.disease_assess:
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_RISK_ASSESSMENT)) {
                    jumpToRiskAssessment();
                }
                return;
            case R.id.young_physical:
                intent.setClass(getActivity(), SelectSchoolInfoForYoungActivity.class);
                break;
            case R.id.query_physical_by_hospital:
                intent.setClass(getActivity(), PhysicalHospitalActivity.class);
                break;
            case R.id.iv_bp:
                intent.setClass(getActivity(), BloodPressureActivity.class);
                break;
            case R.id.iv_bs:
                intent.setClass(getActivity(), BloodSugarActivity.class);
                break;
            case R.id.iv_bmi:
                intent.setClass(getActivity(), BodyFatActivity.class);
                break;
            case R.id.lay_choose_doctor:
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                break;
            case R.id.tvCity:// 选择城市
                // The city picker gets physicalServiceSign=true and returns its choice to
                // onActivityResult under REQ_CODE_PICK_CITY.
                Intent intent2 = new Intent(getActivity(), ChooseCityActivity.class);
                intent2.putExtra("physicalServiceSign", true);
                startActivityForResult(intent2, REQ_CODE_PICK_CITY);
                return;
            case R.id.layScan:
                // Without camera permission, haveCameraPermission issues the permission request
                // and returns false, so this toast shows alongside the system prompt; a grant then
                // starts the scanner from onRequestPermissionsResult.
                if(haveCameraPermission()){
                    Intent intentScan = new Intent(getActivity(), CameraTestActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing scanner instance to the top
                    // instead of stacking a second one.
                    intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intentScan, REQ_CODE_SCAN_QRCODE);
                }else{
                    ToastFactory.showToast(getActivity(),"调用摄像头权限已被禁止，请在权限管理重新授权！");
                }
                return;
        }
        startActivity(intent);
    }

    private void jumpToMedicine() {
        Intent intent = new Intent(getActivity(), MedicineActivity.class);
        startActivity(intent);
    }

    private void jumpToDiscomfort() {
        Intent intent = new Intent(getActivity(), DiscomfortActivity.class);
        startActivity(intent);
    }

    private void jumpToSport() {
        Intent intent = new Intent(getActivity(), ExerciseRecordActivity.class);
        startActivity(intent);
    }

    /**
     * 获取所有订单，用于显示现有私人医生列表
     */
    private void rqPrivateOder() throws JSONException {
        rq_all_order.setURL(URL.queryPrivateOder(mUserManager.getToken()));
        JSONObject params = new JSONObject();
        params.put("personIdNo", mUserManager.getPersonId());
        params.put("pageNo", 1);
        params.put("pageCount", 100000);
        params.put("serviceEndSign", 1);
        rq_all_order.cancel();
        rq_all_order.post(params);
    }

    @Override
    public void initRQs() {
        mRequestCitiesNetWork = new RequestCitiesNetWork((BaseActivity) getActivity());
        mRequestCitiesNetWork.setCallBack(new RequestCitiesNetWork.IGetProvince() {

            @Override
            public void getProvinces(ArrayList<Province> provinces) {
                hideProgressDialog();
                // Nothing is matched until positioning has set locatedCityName; matching only
                // updates the province and city codes, because the city name was already set in
                // the location callback.
                if (StringUtil.isEmpty(locatedCityName)) {
                    return;
                }
                for (Province pBean : provinces) {
                    for (City city : pBean.getCitys()) {
                        // Names match when either contains the other, so a located name without
                        // the city suffix still matches the listed name that has it; the first
                        // match in province order wins and the loops stop.
                        if (city.getCityName().contains(locatedCityName) || locatedCityName.contains(city.getCityName())) {
                            provinceCode = pBean.getProvinceCode();
                            cityCode = city.getCityCode();
                            Logger.e("匹配到城市 " + city.getCityName() + " " + city.getCityCode());
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError() {
                hideProgressDialog();
            }
        });
        mGetLocationAmap = new GetLocationAmap(getActivity());
        mGetLocationAmap.setOnGetLocation(new GetLocationAmap.OnGetLocation() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(AMapLocation amapLocation) {
                // A successful fix sets the static city name and label right away, then requests
                // the province list to resolve the codes, and stops locating so this runs once per
                // startLocating.
                HomeFragment.this.locatedCityName = amapLocation.getCity();
                HomeFragment.cityName = locatedCityName;
                updateCity();
                Logger.e("locate", "HomeFragment 定位到城市 " + locatedCityName);
                mRequestCitiesNetWork.sendDefaultRQ();
                mGetLocationAmap.stopAndClearListener();
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
            }
        });
        rq_all_order = new JsonRequestProxy(URL.queryPrivateOder(mUserManager.getToken()));
        rq_all_order.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {

            @Override
            public void onResponse(JSONObject res) {
                // privateDoctors is cleared and refilled only with orders whose status is 2, 4 or
                // 20, whose service target is the current person, and that carry doctor info.
                // Example: three orders with statuses 2, 5 and 4 for this person keep the first
                // and third.
                if (res != null) {
                    try {
                        JSONArray objectList = res.getJSONObject("data").getJSONArray(
                                "objectList");
                        Gson gson = new Gson();
                        privateDoctors.clear();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject order = objectList.getJSONObject(i);
                            PrivateDoctorOrderBean bean = gson.fromJson(order.toString(), PrivateDoctorOrderBean.class);

                            if ((bean.getCurrentStatus() == 2|| bean.getCurrentStatus() == 4 ||bean.getCurrentStatus()==20)
                                    && bean.getServiceToPersonId() == mUserManager.getPersonId() && bean.getDoctorInfo() != null) {
                                privateDoctors.add(bean);
                            }
                        }
                        // The new orders then pass through the local hidden-doctor filter before
                        // the adapter is rebuilt.
                        updateDoctors();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        rq_scan_person = new JsonRequestProxy(URL.scanningDimensionalCode());
        rq_scan_person.setJsonResponseListener(new CommonJsonResponseListener2(getBaseActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                // A non-null response shows an invite-success toast and sets RESULT_OK on the host
                // activity; a null response shows a parse-error toast.
                if (res != null) {
                    try {
                        final String message = res.getString("message");
                        Intent intent = new Intent();
                        ToastFactory.showToast(getActivity(), "邀请成功");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }
        });
    }

    /**
     * Creates the requests on demand when rq_scan_person does not exist yet, or cancels any
     * earlier invite still in flight, then posts the scanned patient id with the current user's
     * mobile number.
     */
    private void rqScanPerson() {
        if (rq_scan_person == null) {
            initRQs();
        } else {
            rq_scan_person.cancel();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("inviteIdNo", scanPersonId);
            object.put("invitedphone", mUserManager.getMobilePhone());
            rq_scan_person.post(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppConfig.isGuideMode()) {
            if (!tvCity.getText().toString().equals(cityName)) {
                updateCity();
                setHKLocation();
            }
            queryTaskList();
        }
    }

    /**
     * Below Android M permissions are granted at install, so this returns true. On M and later a
     * missing camera permission is requested with request code 5 and false is returned; the answer
     * arrives in onRequestPermissionsResult.
     */
    private boolean haveCameraPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = getBaseActivity().checkSelfPermission(Manifest.permission.CAMERA);
            List<String> permissions = new ArrayList<>();

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
                return false;
            }
        }
        return true;
    }
    /***********************
     * 处理自定义的请求码（允许权限）
     ******************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Starts as true only when at least one result came back, and any denied
                // permission sets it false, so the scanner opens only when every requested
                // permission was granted.
                boolean getAllPermission = grantResults.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        getAllPermission = false;
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        // Denials get a specific toast for storage or camera; other denied
                        // permissions are only logged.
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(), "您没有写入本地数据的权限,请先同意授权", Toast.LENGTH_SHORT).show();
                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            Toast.makeText(getActivity(), "您没有拍照功能的权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (getAllPermission) {
                    Intent intentScan = new Intent(getActivity(), CameraTestActivity.class);
                    intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The scanner is started through the host activity with the same QR request
                    // code that onClick uses.
                    getBaseActivity().startActivityForResult(intentScan, REQ_CODE_SCAN_QRCODE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void updateCity() {
        tvCity.setText(cityName);
    }

    /**
     * Fetches today's tasks with the user's id and token; on success the shared tasks list is
     * replaced in place and the adapter notified, and the progress dialog is hidden on both
     * outcomes.
     */
    private void queryTaskList() {
        taskRequester.queryTasks(mUserManager.getPersonId(), mUserManager.getToken(getActivity()), new OnGetDailyTaskListener() {
            @Override
            public void onGetDailyTaskSuccess(List<DailyTask> dailyTasks) {
                hideProgressDialog();
                tasks.clear();
                tasks.addAll(dailyTasks);
                mDailyTaskItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetDailyTaskFail(Exception exception) {
                hideProgressDialog();
            }
        });
    }

    private void rewardTask(final int position) {
        // The mission id of the tapped row is sent; on success the dialog reads the same row from
        // tasks before the reload started by queryTaskList replaces the list.
        taskRequester.getRewardTask(tasks.get(position).getMissionDict().getMissionId(), mUserManager.getToken(getActivity()), new OnGetRewardTaskListener() {
            @Override
            public void onGetRewardTaskSuccess() {
                showRewardDialog(position);
                queryTaskList();
            }

            @Override
            public void onGetRewardTaskFail(Exception exception) {
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancels any earlier lesson request, then posts the first page of PAGE_COUNT lessons; the
     * response is handled by the listener set in initRequest.
     */
    private void rqLessons() {
        mRqLessons.cancel();
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageCount", PAGE_COUNT);
        params.put("pageNo", FIRST_PAGE_NO);
        mRqLessons.post(mDataParser.toDataStr(params));
    }

    private void showRewardDialog(int position) {
        final RewardDialog dialog = new RewardDialog(getActivity(),R.style.dialog_warn);
        MissionDict mission = tasks.get(position).getMissionDict();
        // The points value is shown with the 积分 suffix, and the body text combines the mission
        // name with the same points; for example 10 points gives "10积分".
        dialog.setPoint(mission.getMissionPoints() + "积分");
        dialog.setContent("恭喜您" + mission.getMissionName() + "成功，奖励" + mission.getMissionPoints() + "积分！");
        // Both the confirm button and the close icon only dismiss the dialog.
        dialog.setSureBtnListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(R.drawable.p_task_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Recreated by updateDoctors each time the filtered list is rebuilt.
     */
    private MyDoctorListAdapter doctorAdapter;

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y <= height && y >= 0) {
            float scale = (float) y / height;
            float alpha = (255 * scale);
            layoutHead.setBackgroundColor(Color.argb((int) alpha, 0x1b, 0x82, 0xd2));
        } else if (y > height) {
            layoutHead.setBackgroundColor(Color.argb(255, 0x1b, 0x82, 0xd2));
        }
    }

    /**
     * 我的私人医生 adapter
     */
    private class MyDoctorListAdapter extends BaseAdapter {
        ArrayList<PrivateDoctorOrderBean> doctors;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        public MyDoctorListAdapter(ArrayList<PrivateDoctorOrderBean> doctors) {
            this.doctors = doctors;
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public PrivateDoctorOrderBean getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrivateDoctorOrderBean doctor = getItem(position);

            // convertView is not used, so a fresh row is inflated for every call.
            View doctor_item_view = (getActivity().getLayoutInflater().inflate(R.layout.home_doctor_item, null));
            TextView tv_doctorname = (TextView) doctor_item_view.findViewById(R.id.tv_doctorname);
            TextView tv_tech = (TextView) doctor_item_view
                    .findViewById(R.id.tv_tech);
            TextView tv_hospitalname = (TextView) doctor_item_view
                    .findViewById(R.id.tv_hospitalname);

            TextView tv_des = (TextView) doctor_item_view
                    .findViewById(R.id.tv_des);
            ImageView img_doctor = (ImageView) doctor_item_view
                    .findViewById(R.id.img_doctor);
            // Each field is set in its own try block, so missing nested data, for example a null
            // hospital, leaves that text empty while the other fields still fill.
            if (doctor.getDoctorInfo() != null) {
                try {
                    tv_doctorname.setText(doctor.getDoctorInfo().getPersonName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    tv_tech.setText(doctor.getDoctorInfo().getTechnicalTitle());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    tv_hospitalname.setText(doctor.getDoctorInfo().getHospital().getHospitalName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    ImageLoader.displayImage(doctor.getDoctorInfo().getPicPath(), img_doctor,
                            ImageLoader.getCircle(R.drawable.default_touxiang));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The service start and end times are read as millisecond timestamps and formatted
            // yyyy/MM/dd, then joined with "~" after the 服务时间 label.
            String startTime = sdf.format(new Date(doctor.getServiceStartDate()));
            String endTime = sdf.format(new Date(doctor.getServiceEndDate()));
            tv_des.setText("服务时间:" + startTime + "~" + endTime);
            return doctor_item_view;

        }
    }

    /**
     * Static RecyclerView adapter for recommended doctors that binds a circular photo, the name
     * and the department, and forwards item taps to an optional listener.
     */
    private static class RecommendDoctorAdapter extends RecyclerView.Adapter<RecommendDoctorAdapter.ViewHolder> {
        private Context context;
        private List<DoctorBean> doctors;
        private OnDoctorListener onDoctorListener;

        public RecommendDoctorAdapter(Context context, List<DoctorBean> doctors) {
            this.context = context;
            this.doctors = doctors;
        }

        public void setOnDoctorListener(OnDoctorListener onDoctorListener) {
            this.onDoctorListener = onDoctorListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_recommend_doctor, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DoctorBean doctor = doctors.get(position);
            // The photo is drawn circular, with a default drawable used as the placeholder.
            ImageLoader.displayImage(doctor.getPicPath(), holder.image, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
            holder.name.setText(doctor.getPersonName());
            Department department = doctor.getDeptInfo();
            // With no department the label is set INVISIBLE rather than GONE, so the row keeps its
            // layout height.
            if (department == null) {
                holder.department.setVisibility(View.INVISIBLE);
            } else {
                holder.department.setVisibility(View.VISIBLE);
                holder.department.setText(department.getDeptName());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener has been set.
                    if (onDoctorListener != null) {
                        onDoctorListener.onDoctorClick(doctor);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return doctors == null ? 0 : doctors.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name;
            TextView department;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.name);
                department = (TextView) itemView.findViewById(R.id.department);
            }
        }

        public interface OnDoctorListener {
            void onDoctorClick(DoctorBean doctor);
        }
    }


    /**
     * Replays the navigation that jumpToLoginIfNotLoginNow stored in requestLoginType when the
     * "action_login_success" broadcast arrives; each of the eight REQ_LOGIN codes maps to one jump
     * method, and any other value opens nothing.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                if (requestLoginType == REQ_LOGIN_MY_REPORT) {
                    jumpToMyReport();
                } else if (requestLoginType == REQ_LOGIN_HEALTH_ARCHIVE) {
                    jumpToHealthArchive();
                } else if (requestLoginType == REQ_LOGIN_PHYSICAL_GROUP) {
                    jumpToPhysicalGroup();
                } else if (requestLoginType == REQ_LOGIN_ECG) {
                    jumpToEcg();
                } else if (requestLoginType == REQ_LOGIN_RISK_ASSESSMENT) {
                    jumpToRiskAssessment();
                } else if (requestLoginType == REQ_LOGIN_MEDICINE) {
                    jumpToMedicine();
                } else if (requestLoginType == REQ_LOGIN_DISCOMFORT) {
                    jumpToDiscomfort();
                }else if (requestLoginType == REQ_LOGIN_SPORT) {
                    jumpToSport();
                }
            }
        }
    }
}
