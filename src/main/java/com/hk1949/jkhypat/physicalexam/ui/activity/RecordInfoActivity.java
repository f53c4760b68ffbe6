/*
 * Shows one health-exam record passed in through the Intent: a header with name, sex icon, age,
 * hospital and exam date, an expandable list of the record's files, a grid of picture files and a
 * list of other files. onCreate reads the extras, then initView binds views and creates the
 * adapters, initRQs prepares the result request, initDatas splits the record's files into the
 * picture and other-file lists, and setViews fills the header and refreshes both adapters. Tapping
 * a picture opens its cached copy in PictureViewer. Tapping another file opens a local copy, or
 * downloads it first behind a progress dialog. When the Intent's fileInfo has type 0, two tabs
 * switch the expandable list between the record's files and the items returned by the
 * queryExceptionItems request for this visit.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.ReportAdapter;
import com.hk1949.jkhypat.adapter.ReportResultAdapter;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.PictureViewer;
import com.hk1949.jkhypat.physicalexam.data.model.FileInfo;
import com.hk1949.jkhypat.physicalexam.data.model.FileItemInfoList;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.DownloadUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.OpenFileUtil;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.MaterialLoadingProgressDialog;
import com.hk1949.request.JsonRequestProxy;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述 :	体检档案 详情 <br>
 */
public class RecordInfoActivity extends BaseActivity {
    /**
     * Formats the record's exam time as a day-level date, for example "2020-03-05"; only used in
     * setViews.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays -1 when the Intent has no "personAge" extra, and is then shown as "-1岁".
     */
    private int personAge;
    private String personName;
    private String personSex;

    private GridView gv_pics;

    private TextView tv_file_num;
    private TextView tv_pic_num;
    private ListView lv_files;
    private TextView tvName, tvDate, tvAge, tvHospital;
    private ImageView ivSex;
    private View layoutReport, layoutHint;
    /**
     * Must be present in the Intent: onCreate reads its file list right away, and its visit and
     * person ids build the download folder and the result request.
     */
    private HealthReport record;
    /**
     * Only its fileType is read; a value of 0 turns on the project/result tab bar.
     */
    private FileInfo file;

    private JsonRequestProxy rq_result;
    private UserManager mUserManager;

    private ReportAdapter mReportAdapter;
    private ReportResultAdapter mReportResultAdapter;
    /**
     * Files of type 3, shown in the picture grid and counted in tv_pic_num; rebuilt by initDatas.
     */
    private ArrayList<FileInfo> picArray = new ArrayList<FileInfo>();
    /**
     * Files whose type is neither 0 nor 3, shown in the file list and counted in tv_file_num.
     */
    private ArrayList<FileInfo> otherFileArray = new ArrayList<FileInfo>();
    private TextView tvProject, tvResult;
    private ExpandableListView listView;
    /**
     * Replaced in onCreate by the record's own list, so ReportAdapter shows the same objects that
     * initDatas sorts.
     */
    private List<FileInfo> fileLists = new ArrayList<FileInfo>();
    /**
     * Shared with ReportResultAdapter by reference; the response handler clears and refills it in
     * place, then notifies that adapter.
     */
    private ArrayList<FileItemInfoList> itemLists = new ArrayList<FileItemInfoList>();

    /**
     * Created when a download starts and set back to null when it finishes or fails, so callbacks
     * check for null and isShowing before touching it.
     */
    MaterialLoadingProgressDialog mMaterialLoadingProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1 rather than 0.
        personAge = getIntent().getIntExtra("personAge", -1);
        personName = getIntent().getStringExtra("personName");
        personSex = getIntent().getStringExtra("personSex");

        record = (HealthReport) getIntent().getSerializableExtra("record");
        file = (FileInfo) getIntent().getSerializableExtra("fileInfo");
        // Needs a non-null record; this must run before initView, which builds ReportAdapter over
        // fileLists.
        fileLists = record.getFileInfos();
        // The layout must be set before initView looks up any views.
        setContentView(R.layout.activity_record_info);
        mUserManager = UserManager.getInstance(getActivity());
        initView();

        // Order matters: initView creates both adapters that setViews refreshes, and initDatas
        // must fill the two lists before setViews reads their sizes.
        initRQs();
        initDatas();
        setViews();
    }

    private void setViews() {
        // Counts come from the lists initDatas has just built.
        setFileNum(otherFileArray.size());
        setPicNum(picArray.size());
        refreshPicLay();
        refreshOtherFileLay();
        // The exam time is read as epoch milliseconds.
        long dateMillis = record.getPhysicalDateTime();
        tvDate.setText(sdf.format(new Date(dateMillis)));
        String hospitalName = record.getHospitalName();
        tvName.setText(personName);
        // A null or empty sex, as judged by StringUtil.isNull, hides the icon; otherwise the first
        // match of 男 or 女 picks the icon, and any other text also hides it.
        if (StringUtil.isNull(personSex)) {
            ivSex.setVisibility(View.INVISIBLE);
        } else if (personSex.contains("男")) {
            ivSex.setImageResource(R.drawable.icon_xingbie_nan);
        } else if (personSex.contains("女")) {
            ivSex.setImageResource(R.drawable.icon_xingbie_nv);
        } else {
            ivSex.setVisibility(View.INVISIBLE);
        }
        tvHospital.setText(hospitalName);
        // The unit 岁 is appended directly, so an age of 35 is shown as "35岁".
        tvAge.setText(personAge + "岁");

    }

    private void initDatas() {
        // Both lists are cleared first, so a second call does not duplicate entries.
        otherFileArray.clear();
        picArray.clear();
        for (FileInfo bean : record.getFileInfos()) {
            Logger.e("initDatas" , "type" + bean.getFileType());
            // Routing by type: for files of types [0, 3, 1, 5], one goes to picArray (3) and two
            // go to otherFileArray (1 and 5); type 0 goes to neither.
            if (bean.getFileType() == 3) {
                picArray.add((bean));
            } else if (bean.getFileType() != 0) {
                otherFileArray.add(bean);
            }
        }
    }

    private void refreshPicLay() {
        if (picArray.isEmpty()) {
            gv_pics.setVisibility(View.GONE);
        } else {
            gv_pics.setVisibility(View.VISIBLE);
        }

        // The adapter reads picArray directly, so notifying it is enough to show the new contents.
        mPictureLayAdapter.notifyDataSetChanged();
    }

    private void refreshOtherFileLay() {
        if (otherFileArray.isEmpty()) {
            lv_files.setVisibility(View.GONE);
        } else {
            lv_files.setVisibility(View.VISIBLE);
        }
        // Like the picture grid, this adapter reads otherFileArray live.
        mOtherFileLayAdatper.notifyDataSetChanged();
    }


    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("体检报告");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvHospital = (TextView) findViewById(R.id.tv_hospital);
        ivSex = (ImageView) findViewById(R.id.iv_sex);

        tv_pic_num = findTextView(R.id.tv_pic_num);
        tv_file_num = findTextView(R.id.tv_file_num);
        layoutHint = findViewById(R.id.layout_hint);

        gv_pics = (GridView) findViewById(R.id.gv_pics);
        lv_files = findListView(R.id.lv_files);
        tvProject = (TextView) findViewById(R.id.tv_project);
        tvResult = (TextView) findViewById(R.id.tv_result);
        layoutReport = findViewById(R.id.layout_report);
        listView = (ExpandableListView) findViewById(R.id.listview);
        // The file list opens with every group expanded and with no group indicator.
        mReportAdapter = new ReportAdapter(getActivity(), fileLists);
        listView.setAdapter(mReportAdapter);
        listView.setGroupIndicator(null);// 不显示图片
        listView.setFocusable(false);
        for (int i = 0; i < mReportAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // The tab bar appears only when the fileInfo passed in has type 0; otherwise the
        // expandable list keeps showing the record's files.
        if (file.fileType == 0) {// 只有报告单才显示项目结果
            layoutReport.setVisibility(View.VISIBLE);
            tvProject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The project tab hides the abnormal-item hint and builds a new ReportAdapter,
                    // because the result tab may have replaced the list's adapter.
                    layoutHint.setVisibility(View.GONE);
                    tvProject.setTextColor(Color.WHITE);
                    tvProject.setBackgroundColor(Color.rgb(74, 189, 204));
                    tvResult.setTextColor(Color.rgb(128, 128, 128));
                    tvResult.setBackgroundColor(Color.rgb(238, 238, 238));
                    mReportAdapter = new ReportAdapter(getActivity(), fileLists);
                    listView.setAdapter(mReportAdapter);
                    listView.setGroupIndicator(null);// 不显示图片
                    listView.setFocusable(false);
                    for (int i = 0; i < mReportAdapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
            });
            // The result tab shows ReportResultAdapter over the shared itemLists at once, so it
            // may show the previous results until rqResult's response refills the list and
            // notifies the adapter.
            tvResult.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tvResult.setTextColor(Color.WHITE);
                    tvResult.setBackgroundColor(Color.rgb(74, 189, 204));
                    tvProject.setTextColor(Color.rgb(128, 128, 128));
                    tvProject.setBackgroundColor(Color.rgb(238, 238, 238));
                    mReportResultAdapter = new ReportResultAdapter(getActivity(), itemLists);
                    listView.setAdapter(mReportResultAdapter);
                    rqResult();
                }
            });

        } else {
            layoutReport.setVisibility(View.GONE);
        }

        mPictureLayAdapter = new PictureLayAdapter();
        gv_pics.setAdapter(mPictureLayAdapter);

        mOtherFileLayAdatper = new OtherFileLayAdatper();
        lv_files.setAdapter(mOtherFileLayAdatper);

        gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Builds the same download URL that PictureLayAdapter loads from, then asks
                    // ImageLoader where that URL is cached; any exception, for example before the
                    // image is cached, shows the "loading" toast.
                    String picPath = ImageLoader.getImagePath(URL.downloadPhysicalFile("" + mPictureLayAdapter.getItem(position).getFileIdNo(), getToken()));
                    Logger.e("点击的图片缓存路径 " + picPath);
                    File file = new File(picPath);
                    if (file.exists()) {
                        Intent i = new Intent(getActivity(), PictureViewer.class);
                        i.putExtra("url", "file://" + file.getAbsolutePath());
                        startActivity(i);

                    } else {
                        ToastFactory.showToast(getActivity(), "图片已删除...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastFactory.showToast(getActivity(), "图片正在加载中...");
                }

            }
        });

        lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo bean = mOtherFileLayAdatper.getItem(position);
                Logger.e("bean.getFileType() " + bean.getFileType());
                // Downloads are kept per person and per visit under the app root, and the folder
                // is created on first use.
                final File pdfFolder = new File(AppConfig.getRootPath() + "/report/files/" + record.getPersonIdNo() + "/" + record.getVisitIdNo() + "/");
                Logger.e("文件夹 " + pdfFolder.getAbsolutePath());
                if (!pdfFolder.exists()) {
                    pdfFolder.mkdirs();
                }

                final String url = URL.downloadPhysicalFile("" + bean.getFileIdNo(), getToken());
                String POST_FIX = "";
                // Known types 1 to 4 get a fixed extension whatever the file's name is.
                switch (bean.getFileType()) {
                    case 1:// PDF
                        POST_FIX = ".pdf";
                        break;
                    case 2:// DOC
                        POST_FIX = ".doc";
                        break;
                    case 3:// JPG
                        POST_FIX = ".jpg";
                        break;
                    case 4:// XLS
                        POST_FIX = ".xls";
                        break;

                    default:
                        // Other types take the extension from the file name, lower-cased:
                        // "Scan.PNG" gives ".png". A name without a dot gets no extension.
                        int dot = bean.getFileName().lastIndexOf(".");
                        POST_FIX = dot < 0 ? "" : bean.getFileName().substring(dot, bean.getFileName().length()).toLowerCase();
                        break;
                }
                Logger.e("POST_FIX " + POST_FIX);
                // Files are stored under their id, so file id 42 of type 1 becomes
                // "<folder>/42.pdf"; a later tap finds that path and skips the download.
                final String destFilePath = pdfFolder.getAbsolutePath() + "/" + bean.getFileIdNo() + POST_FIX;
                Logger.e("url " + url);
                Logger.e("目标路径 " + destFilePath);
                File destFile = new File(destFilePath);
                // An existing local copy is opened straight away and is never downloaded again.
                if (destFile.exists()) {// 查看文件
                    Intent pdfIntent = OpenFileUtil.openFile(destFilePath);
                    startActivity(pdfIntent);
                } else {
                    // Each callback posts its dialog, toast and activity work through mHandler, so
                    // that work runs on the handler's thread.
                    DownloadUtil.download(url, destFilePath, true, new DownloadUtil.DownloadCallBack() {

                        @Override
                        public void onUpdateProgress(final int progress) {
                            // Progress is written into the dialog only while it is showing, for
                            // example "45 %".
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                        mMaterialLoadingProgressDialog.setProgressDialogJint(progress + " %");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onStart() {
                            // Any dialog left from an earlier download is dismissed first, and a
                            // new one is made that cannot be cancelled.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                        mMaterialLoadingProgressDialog.dismiss();
                                        mMaterialLoadingProgressDialog = null;
                                    }
                                    mMaterialLoadingProgressDialog = DialogFactory.createDialog(getActivity(), "Material");
                                    mMaterialLoadingProgressDialog.setCancelable(false);
                                    mMaterialLoadingProgressDialog.show();
                                }
                            });
                        }

                        @Override
                        public void onFinished() {
                            Logger.e(url + " 已下载到 " + destFilePath);

                            // Finishing does not prove success, so the file's presence decides
                            // whether it is opened or a "file not found" toast is shown.
                            File pdfFile = new File(destFilePath);
                            if (pdfFile.exists()) {// 查看文件
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                            mMaterialLoadingProgressDialog.dismiss();
                                        }
                                        mMaterialLoadingProgressDialog = null;
                                        Intent pdfIntent = OpenFileUtil.openFile(destFilePath);
                                        startActivity(pdfIntent);
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                            mMaterialLoadingProgressDialog.dismiss();
                                        }
                                        mMaterialLoadingProgressDialog = null;
                                        ToastFactory.showToast(getActivity(), "文件不存在");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final Exception e) {
                            Logger.e("下载失败 ");
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                        mMaterialLoadingProgressDialog.dismiss();
                                    }
                                    mMaterialLoadingProgressDialog = null;
                                    // An unknown host is reported as a network problem; any other
                                    // error gets the general download-failed toast.
                                    if (e instanceof UnknownHostException) {
                                        ToastFactory.showToast(getActivity(), "网络异常,请稍后重试");
                                    } else {
                                        ToastFactory.showToast(getActivity(), "下载失败,请稍后重试");
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    private void setPicNum(int num) {
        // The count is turned into a string, because TextView.setText(int) would read an int as a
        // resource id.
        tv_pic_num.setText("" + num);
    }

    private void setFileNum(int num) {
        tv_file_num.setText("" + num);
    }

    private void initRQs() {
        // The request URL takes the token when the request is built, once per activity; each later
        // post reuses it.
        rq_result = new JsonRequestProxy(URL.queryExceptionItems(mUserManager.getToken()));
        rq_result.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String jsonString) {
                resultResponse(jsonString);

            }

            private void resultResponse(String response) {
                // A null result from JsonUtil.getSuccess means the response was not a success, and
                // only a toast is shown.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONArray ja = jo.getJSONArray("data");
                        Gson gson = new Gson();
                        // The list is emptied before parsing, so each response replaces the
                        // earlier results instead of adding to them.
                        itemLists.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo_item = ja.getJSONObject(i);
                            FileItemInfoList info = gson.fromJson(jo_item.toString(), FileItemInfoList.class);
                            itemLists.add(info);
                        }

                        Logger.e("initRQs", " initRQs itemLists size " + itemLists.size());

                        // The hint is visible only when at least one item came back.
                        if (itemLists.size() > 0) {// 若有异常项，显示提示信息
                            layoutHint.setVisibility(View.VISIBLE);
                        } else {
                            layoutHint.setVisibility(View.GONE);
                        }

                        // mReportResultAdapter is non-null here, because the result tab creates it
                        // before calling rqResult, which is the only place that posts this
                        // request.
                        mReportResultAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "获取报告失败");
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "获取失败");
                }

            }

            // Only onResult acts on the response; this callback and the two below do nothing.
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {

            }
        });
    }

    private void rqResult() {
        // Any request still pending is cancelled first, so a quick second tap does not process two
        // responses into itemLists.
        rq_result.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        // The server is queried by the record's visit id only.
        maps.put("visitIdNo", "" + record.getVisitIdNo());
        rq_result.post(maps);
    }


    OtherFileLayAdatper mOtherFileLayAdatper;

    /**
     * Lists the record's non-picture files from otherFileArray.
     */
    private class OtherFileLayAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return otherFileArray.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return otherFileArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (null == convertView) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.report_otherfile_item, null);
                mHolder = new ViewHolder();
                mHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.tvName.setText(getItem(position).getFileRename());
            // Types 1 to 4 share one icon and every other type gets the generic file icon; type 3
            // never reaches this list, because initDatas sends it to the picture grid.
            switch (getItem(position).getFileType()) {
                case 1:// PDF
                    mHolder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;
                case 2:// DOC
                    mHolder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;
                case 3:// JPG
                    mHolder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;
                case 4:// XLS
                    mHolder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;

                default:// other
                    mHolder.imageview.setImageResource(R.drawable.icon_file);
                    break;
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView imageview;
            public TextView tvName;
        }

    }

    PictureLayAdapter mPictureLayAdapter;

    /**
     * Shows the picture files in the grid, each loaded from its download URL and cropped to a
     * thumbnail.
     */
    private class PictureLayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return picArray.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return picArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (null == convertView) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.report_imageview_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            FileInfo file = getItem(position);

            mViewHolder.tvName.setText(file.getFileRename());

            // The same URL is used by the grid's click handler to find the cached file.
            final String url = URL.downloadPhysicalFile("" + file.getFileIdNo(), getToken());
            // A recycled cell is reset to the placeholder first, so it never shows the previous
            // file's picture while loading.
            mViewHolder.imageview.setImageResource(R.drawable.default_baogao_tupian);
            final ImageView imageview = mViewHolder.imageview;
            // The URL is stored as the view's tag so the load callback can tell whether this cell
            // still shows the same file.
            imageview.setTag(url);
            ImageLoader.loadImage(url, ImageLoader.getCommon(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // If the cell has been recycled for another file, its tag no longer equals
                    // this URL and the loaded bitmap is dropped.
                    if (loadedImage != null && url.equals(imageview.getTag())) {
                        // The thumbnail is cropped to a 100 by 100 dp square, converted to pixels
                        // for the current screen.
                        Bitmap bm = PictureHelper.getCropImageByScale(loadedImage, (int) DensityUtil.fromDpToPx(100), (int) DensityUtil.fromDpToPx(100));
                        imageview.setImageBitmap(bm);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            return convertView;
        }

        class ViewHolder {
            public ImageView imageview;
            public TextView tvName;

            private void initView(View v) {
                imageview = (ImageView) v.findViewById(R.id.imageview);
                tvName = (TextView) v.findViewById(R.id.tv_img_name);
            }
        }

    }

}
