/*
 * Shows the hospital-uploaded content of one health report. onCreate reads the report from the
 * launch intent, fills the header from the signed-in user and the report, then splits the report's
 * file list into pictures and documents. The lists pics and files are shared state that the grid
 * and list adapters read directly, so they are refilled before each notifyDataSetChanged. Tapping
 * a picture opens it in a viewer by URL. Tapping a document goes through downloadFile, which
 * reuses a copy already saved under a per-person, per-visit folder or downloads it first with a
 * progress dialog, and then opens it.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.PictureViewer;
import com.hk1949.jkhypat.physicalexam.data.model.FileInfo;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DownloadUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.OpenFileUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.MaterialLoadingProgressDialog;
import com.hk1949.jkhypat.widget.NoScrollGridView;
import com.hk1949.jkhypat.widget.NoScrollListView;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 医院数据查看界面（只查看医院上传的图片和文件）
 */
public class HospitalFileReportActivity extends BaseActivity {

    @BindView(R.id.ivHead)
    ImageView ivHead;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPicCount)
    TextView tvPicCount;
    @BindView(R.id.tvHospitalName)
    TextView tvHospitalName;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.ivGender)
    ImageView ivGender;
    @BindView(R.id.gridView)
    NoScrollGridView gridView;
    @BindView(R.id.layPic)
    LinearLayout layPic;
    @BindView(R.id.tvFileCount)
    TextView tvFileCount;
    @BindView(R.id.layFile)
    LinearLayout layFile;
    @BindView(R.id.lvFiles)
    NoScrollListView lvFiles;

    /**
     * Intent extra key under which the caller must put a Serializable HealthReport; without it the
     * screen stays empty.
     */
    public static final String KEY_HEALTH_REPORT = "key_health_report";

    HealthReport report;

    /**
     * Filled by dividePicsAndFile and read by the adapters by index, so the adapters always show
     * the current contents of these lists.
     */
    ArrayList<FileInfo> pics = new ArrayList<>();
    ArrayList<FileInfo> files = new ArrayList<>();

    PicAdapter picAdapter;
    OtherFileLayAdatper fileAdapter;

    /**
     * Set only while a download is running; each download callback checks it for null and for
     * showing before touching it.
     */
    MaterialLoadingProgressDialog mMaterialLoadingProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_file_report);
        ButterKnife.bind(this);
        // With no report the rest of the setup is skipped, leaving the adapters and the view
        // contents unset.
        if (getAndVerifyLaunchParams()) {
            initViews();
            dividePicsAndFile();
        }
    }

    /**
     * Returns true only when the intent carried a HealthReport under KEY_HEALTH_REPORT, and stores
     * it in report; that is the only check made.
     */
    private boolean getAndVerifyLaunchParams() {
        report = (HealthReport) getIntent().getSerializableExtra(KEY_HEALTH_REPORT);
        if (report == null) {
            return false;
        }
        return true;
    }

    /**
     * 分开图片和其他文件
     */
    private void dividePicsAndFile() {

        // Cleared first so that calling this again does not add duplicates of the same entries.
        pics.clear();
        files.clear();

        // Types outside 1 to 4 go into neither list, so they are never shown; type 3 goes to the
        // grid, and types 1, 2 and 4 go to the document list.
        for (FileInfo bean : report.getFileInfos()) {

            // 3: 图片; 1: PDF, 2: WORD, 4: EXCEL
            if (bean.getFileType() == 3) {
                pics.add(bean);
            } else if (bean.getFileType() == 4 || bean.getFileType() == 1 || bean.getFileType() == 2) {
                files.add(bean);
            }
        }

        // An empty category hides both its header row and its view; for example, three pictures
        // and no documents give the text "3张" and a hidden document section.
        if (pics.size() == 0) {
            gridView.setVisibility(View.GONE);
            layPic.setVisibility(View.GONE);
        } else {
            layPic.setVisibility(View.VISIBLE);
            tvPicCount.setText(pics.size() + "张");
        }

        if (files.size() == 0) {
            layFile.setVisibility(View.GONE);
            lvFiles.setVisibility(View.GONE);
        } else {
            tvFileCount.setText(files.size() + "份");
        }

        // picAdapter and fileAdapter must already exist here, which is why onCreate runs initViews
        // before this method.
        picAdapter.notifyDataSetChanged();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * The title comes from the report's physical package, with a fixed title when
     * StringUtil.isNull reports it empty; the avatar, name and sex come from mUserManager.
     */
    private void initViews() {
        // physicalPackage
        setTitle(StringUtil.isNull(report.getPhysicalPackage()) ? "体检报告" : report.getPhysicalPackage());
        setLeftImageButtonListener(finishActivity);

        // 头像
        ImageLoader.displayImage(mUserManager.getPicPath(), ivHead, ImageLoader.getCircle(R.drawable.default_touxiang));

        // 姓名
        tvName.setText((StringUtil.isNull(mUserManager.getPersonName()) ? "" : mUserManager.getPersonName()) + (TextUtils.isEmpty(mUserManager.getSex()) ? "" : ("  " + mUserManager.getSex())));

        // 医院
        tvHospitalName.setText(report.getHospitalName());

        // 体检日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // physicalDateTime is read as milliseconds since the epoch, as new Date(long) expects; any
        // exception while formatting leaves tvDate unchanged.
        long date = report.physicalDateTime;
        try {
            tvDate.setText("日期:" + sdf.format(new Date(date)));
        } catch (Exception ee) {
        }

        // 图片GridView
        picAdapter = new PicAdapter(getActivity());
        gridView.setAdapter(picAdapter);

        // 文件ListView
        fileAdapter = new OtherFileLayAdatper();
        lvFiles.setAdapter(fileAdapter);
        // The click position indexes files directly, since this adapter reports the same item id
        // for every row.
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo bean = fileAdapter.getItem(position);
                downloadFile(bean);
            }
        });

    }

    /**
     * Files are kept at <root>/report/files/<personId>/<visitIdNo>/<filePath>; for example, person
     * 12 and visit 34 with file path a.pdf give <root>/report/files/12/34/a.pdf. An existing copy
     * is opened at once; otherwise the file is downloaded there and then opened.
     */
    private void downloadFile(FileInfo bean) {
        Logger.e("bean.getFileType() " + bean.getFileType());

        // 文件存储的根目录
        File pdfFolder = new File(AppConfig.getRootPath() + "/report/files/" + mUserManager.getPersonId() + "/" + report.getVisitIdNo() + "/");
        Logger.e("文件夹 " + pdfFolder.getAbsolutePath());
        if (!pdfFolder.exists()) {
            pdfFolder.mkdirs();
        }

        // The default source is the download endpoint keyed by file id and the current token; it
        // is replaced below for PDFs.
        String url = URL.downloadPhysicalFile("" + bean.getFileIdNo(), getToken());
        String POST_FIX = null;

        // POST_FIX is derived from the file type. For unknown types it is the file name from its
        // last dot on, lowercased, e.g. "a.TXT" gives ".txt"; a name without a dot gives "".
        switch (bean.getFileType()) {
            case 1:
                POST_FIX = ".pdf";
                break;
            case 2:
                POST_FIX = ".doc";
                break;
            case 3:
                POST_FIX = ".jpg";
                break;
            case 4:
                POST_FIX = ".xls";
                break;
            default:
                int dot = bean.getFileName().lastIndexOf(".");
                POST_FIX = dot < 0 ? "" : bean.getFileName().substring(dot, bean.getFileName().length()).toLowerCase();
                break;
        }
        Logger.e("POST_FIX " + POST_FIX);
        // 目标路径
        String destFilePath = pdfFolder.getAbsolutePath() + "/" + bean.getFilePath();

        Logger.e("目标路径 " + destFilePath);
        File destFile = new File(destFilePath);
        // Rejects any file path that resolves outside the visit folder, such as one containing
        // "../", before anything is read or written.
        if (!isInsideFolder(pdfFolder, destFile)) {
            ToastFactory.showToast(getActivity(), "下载失败,请稍后重试");
            return;
        }
        if (destFile.exists()) {
            // The viewer is chosen from the saved path's ending, not from the file type: a path
            // ending in .pdf opens ReportPDFReadActivity with that path, and anything else goes to
            // the intent from OpenFileUtil.
            if (destFilePath.endsWith(".pdf")) {
                Intent intent = new Intent();
                intent.setClass(this, ReportPDFReadActivity.class);
                intent.putExtra("pdfPath", destFilePath);
                startActivity(intent);
            } else {
                startActivity(OpenFileUtil.openFile(destFilePath));
            }
        } else {

            // When the derived suffix is .pdf (type 1, or an unknown type whose name ends in
            // .pdf), the item's own file URL replaces the endpoint.
            if (".pdf".equals(POST_FIX))
                url = bean.getFileURL();
            // Every callback sends its dialog changes and activity starts through mHandler rather
            // than running them inside the callback.
            DownloadUtil.download(url, destFilePath, true, new DownloadUtil.DownloadCallBack() {
                @Override
                public void onUpdateProgress(final int progress) {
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
                    // Dismisses a dialog left over from an earlier download before making a new
                    // one, so only one non-cancelable dialog is on screen at a time.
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
                    Logger.e("已下载到 " + destFilePath);
                    // The file is checked again after the download reports finishing; if it is
                    // absent, the dialog is closed and a toast is shown instead of opening it.
                    File pdfFile = new File(destFilePath);
                    if (pdfFile.exists()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                    mMaterialLoadingProgressDialog.dismiss();
                                }
                                // Nulled whether or not it was showing, so any later progress
                                // update finds no dialog and does nothing.
                                mMaterialLoadingProgressDialog = null;
                                if (destFilePath.endsWith(".pdf")) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), ReportPDFReadActivity.class);
                                    intent.putExtra("pdfPath", destFilePath);
                                    startActivity(intent);
                                } else
                                    startActivity(OpenFileUtil.openFile(destFilePath));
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
                            // An unresolvable host gets the network-error message; every other
                            // failure gets the generic download-failed message.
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

    /**
     * Appending the separator makes this a directory-prefix test: with folder /r/12/34, the file
     * /r/12/34/a.pdf passes while /r/12/345/a.pdf and /r/12/x.pdf fail. Canonical paths resolve
     * ".." and links first, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 报告上传的图片展示GridView的Adapter
    public class PicAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;

        public PicAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return pics.size();
        }

        public FileInfo getItem(int position) {
            return pics.get(position);
        }

        /**
         * The item id is simply the position.
         */
        public long getItemId(int id) {
            return id;
        }

        /**
         * A recycled view is reused only when it carries a holder tag; otherwise a new item is
         * inflated.
         */
        public View getView(final int index, View view, ViewGroup arg2) {
            final FileInfo bean = getItem(index);
            ViewHolder holder;

            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.upload_file_item, null);
                holder = new ViewHolder();
                holder.initView(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final String urlPath = bean.getFileURL();

            ImageLoader.displayImage(urlPath, holder.ivPic, ImageLoader.getCommon(R.drawable.default_baogao_tupian));

            // The listener is set on every bind and captures this row's URL, so a recycled view
            // opens the picture it now shows rather than its earlier one.
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PictureViewer.class);
                    intent.putExtra("url", urlPath);
                    startActivity(intent);
                }
            });
            return view;
        }

        public class ViewHolder {
            public ImageView ivPic;
            public ImageView ivDelete;

            public void initView(View v) {
                ivPic = (ImageView) v.findViewById(R.id.iv_pic);
                ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            }

        }
    }

    // 报告上传的其他文件展示ListView的Adapter
    private class OtherFileLayAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must work by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder=null;
            // Unlike the picture adapter, this assumes any non-null convertView carries a
            // ViewHolder tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.report_otherfile_item, null);
                mHolder = new ViewHolder();
                mHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(mHolder);
            }else {
                mHolder=(ViewHolder) convertView.getTag();
            }
            // Shows the item's renamed file name and picks the icon from the file type, with a
            // generic icon for unknown types.
            mHolder.tvName.setText(getItem(position).getFileRename());
            switch (getItem(position).getFileType()) {
                case 1:
                    // PDF
                    mHolder.imageview.setImageResource(R.drawable.icon_pdf);
                    break;
                case 2:
                    // WORD
                    mHolder.imageview.setImageResource(R.drawable.icon_doc);
                    break;
                case 3:
                    // JPG
                    mHolder.imageview.setImageResource(R.drawable.icon_jpg);
                    break;
                case 4:
                    // EXCEL
                    mHolder.imageview.setImageResource(R.drawable.icon_xls);
                    break;
                default:
                    //未知的文件类型
                    mHolder.imageview.setImageResource(R.drawable.icon_file);
                    break;
            }
            return convertView;
        }

      class ViewHolder{
          public ImageView imageview;
          public TextView tvName;
      }
    }

}
