/*
 * Collects one medicine entry (name, amount and a unit picked from a popup list) and hands it back
 * to the calling activity as a MedicAddBean extra through setResult, once the title-bar 完成 button
 * passes validation. A separate picture path launches a single-image picker. The chosen paths flow
 * through onActivityResult into batchCompressBitmap, which filters them, shrinks large JPEGs on a
 * three-thread pool and appends FileInfo entries to picLists. PicAdapter renders picLists as rows
 * whose rename text and deletions write back into picLists and deletedFiles. uploadPic totals the
 * byte size of a given list against a 10,000,000-byte cap.
 */
package com.hk1949.jkhypat.medic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.ListViewAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.MedicAddBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.data.model.FileInfo;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.hk1949.jkhypat.widget.EmojiEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Handles its own view clicks in onClick; setListeners routes layout_choose and iv_addPic to it.
 */
public class AddMedicineActivity extends BaseActivity implements View.OnClickListener{
    private EditText etMedicName;
    private static final int REQUEST_IMAGE=1;
    private EditText etMedicNum;
    private View layoutChoose;
    private ImageView ivAddPic;
    private TextView tvUnite;
    /**
     * Unit choices shown in the popup. initDatas fills them during onCreate, before any click can
     * open the popup.
     */
    private ArrayList<String> unites;
    /**
     * Paths last returned by the image picker. The same list object is passed to
     * batchCompressBitmap, which removes filtered and small files from it, so only paths that went
     * through compression stay preselected on the next picker launch.
     */
    private ArrayList<String> mSelectPath;
    private ArrayList<MedicAddBean> medicLists = new ArrayList<>();
    /**
     * Remote (non-local) FileInfo rows removed in PicAdapter are collected here; local rows are
     * not.
     */
    private ArrayList<FileInfo> deletedFiles = new ArrayList<>();
    /**
     * Backing list for PicAdapter; pool threads append compressed pictures to it under a lock on
     * the list itself.
     */
    private ArrayList<FileInfo> picLists = new ArrayList<>();
    /**
     * Lets at most three compression jobs run at once.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(3);
    /**
     * Digit limit used in lengthfilter's trim arithmetic.
     */
    private static final int DECIMAL_DIGITS=1;
    /**
     * 药品用量输入过滤器，限制小数点后的位数
     */
    InputFilter lengthfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // An empty source means text is being removed, and that is let through unchanged.
            if ("".equals(source.toString())) {
                return null;// 删除等特殊字符，直接返回
            }
            String dValue = dest.toString();
            // dest is the text already in the field. It is split with the regex given here, and
            // the insertion is trimmed only when the split yields a second piece.
            String[] splitArray = dValue.split("//.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // With DECIMAL_DIGITS at 1, diff equals the second piece's length. A piece of "5"
                // gives diff 1, so a one-character insert (start 0, end 1) is cut to an empty
                // sequence and rejected.
                int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
                if (diff > 0) {
                    return source.subSequence(start, end - diff);
                }
            }
            return null;// 不做修改，保留原输入
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine);
        // initView wires every view and listener; initDatas then fills the unit list, which is
        // read only when the popup opens.
        initView();
        initDatas();

    }
    private void initView(){
        setLeftImageButtonListener(finishActivity);
        setTitle("添加药品");
        etMedicName=(EditText)findViewById(R.id.et_medicName);
        etMedicNum= (EditText)findViewById(R.id.et_medicCount);
        layoutChoose=findViewById(R.id.layout_choose);
        tvUnite=(TextView)findViewById(R.id.tv_unite);
        ivAddPic=(ImageView) findViewById(R.id.iv_addPic);
        setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here with a toast if the name or amount is empty. The unit is taken from
                // tvUnite exactly as it is displayed.
                if (doJudge()) {
                    KeyBoardUtil.hideKeyBoard(etMedicName);
                    KeyBoardUtil.hideKeyBoard(etMedicNum);
                    String sMedicName = etMedicName.getText().toString();
                    String sMedicNum = etMedicNum.getText().toString();
                    String sMedicUnite = tvUnite.getText().toString();
                    etMedicNum.setFilters(new InputFilter[]{lengthfilter});
                    MedicAddBean medic = new MedicAddBean();
                    medic.setMedicName(sMedicName);
                    medic.setMedicNum(sMedicNum);
                    medic.setDrugUseUnit(sMedicUnite);
                    medicLists.add(medic);
                    //返回
                    Intent intentFinish = new Intent(getActivity(), AddMedicRemindActivity.class);
                    // The bean travels as the "medic" extra. The result goes back to whichever
                    // activity started this one, so the component named on the Intent does not
                    // pick the receiver.
                    intentFinish.putExtra("medic", medic);
                    setResult(RESULT_OK, intentFinish);
                    finish();
                }
            }
        });
        setListeners();
    }
    private void initDatas(){
        unites=new ArrayList<String>();
        // This order is the order shown in the popup list.
        unites.add("片");unites.add("粒");unites.add("丸");
        unites.add("mg");unites.add("ml");unites.add("IU");
    }
    /**
     * 判断输入合法性
     */
    private boolean doJudge() {
        if (TextUtils.isEmpty(etMedicName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请输入药品名称");
            return false;
        } else if (TextUtils.isEmpty(etMedicNum.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请输入药品数量");
            return false;
        } else
            return true;
    }
    /**
     * 弹出选择单位View
     */
    @SuppressLint("NewApi")
    private void chooseUnite(View v) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = inflater.inflate(R.layout.fragment_medic_list, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is a third of the screen wide (a 1080 px screen gives 360 px) and wraps its
        // height. It is created non-focusable, and focus is switched on below before it is shown.
        final PopupWindow mPopupWindow = new PopupWindow(content,
                dm.widthPixels/3, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setContentView(content);
        initUnite(mPopupWindow, content);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Background, outside-touchable and focusable are set together so that a tap outside the
        // popup closes it. update applies them before showAsDropDown anchors the popup under the
        // tapped row.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(v);
    }
    /**
     * 初始化药品单位
     */
    private void initUnite(final PopupWindow mPopupWindow, View content) {
        ListView listView = (ListView) content.findViewById(R.id.lv_listview);
        ListViewAdapter listAdapter = new ListViewAdapter(unites, getActivity());
        listView.setAdapter(listAdapter);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list is fixed at 200 dp, converted to pixels, so a longer unit list scrolls inside
        // the popup instead of growing it.
        params.height = (int) DensityUtil.fromDpToPx(200f);
        listView.setLayoutParams(params);

        listAdapter.setCallBack(new ListViewAdapter.CallBack() {
            @Override
            public void select(int pos, String bean) {
                tvUnite.setText(bean);
                mPopupWindow.dismiss();
            }
        });
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_choose:
                // The keyboard is hidden for both inputs before the unit dropdown opens.
                KeyBoardUtil.hideKeyBoard(etMedicName);
                KeyBoardUtil.hideKeyBoard(etMedicNum);
                chooseUnite(layoutChoose);
                break;
            case R.id.iv_addPic:
                // The picker is asked to show the camera, allow one image at most and use mode
                // value 0. Earlier picks are passed as default_list so they appear preselected.
                int selectedMode = 0;
                boolean showCamera = true;
                int maxNum = 1;
                intent = new Intent(getActivity(),
                        MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent.putExtra("show_camera",
                        showCamera);
                // 最大可选择图片数量
                intent.putExtra("max_select_count", maxNum);
                // 选择模式
                intent.putExtra("select_count_mode",
                        selectedMode);
                // 设置选中的图片
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra("default_list", mSelectPath);
                }

                // The picked paths come back in onActivityResult under REQUEST_IMAGE.
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
        }

    }
    private void setListeners() {
        layoutChoose.setOnClickListener(this);
        ivAddPic.setOnClickListener(this);
    }
    /**
     * Row adapter over picLists. Each row shows the picture, an editable rename and a delete
     * button.
     */
    public class PicAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        public PicAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return picLists.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return picLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.upload_file_item,null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FileInfo bean = getItem(position);
            String urlPath;
            // Local files load from their prefixed path. Remote ones load from a download URL
            // built from the file id and the user token.
            if (bean.isLocal()) {
                urlPath = bean.getFilePathWithPrefix();
            } else {
                urlPath = URL.downloadPhysicalFile(bean.getFileIdNo()+"", getToken());
            }
            ImageLoader.displayImage(urlPath, holder.ivPic, ImageLoader.getCommon(R.drawable.
                    default_baogao_tupian));
            // A recycled row still carries the watcher of its previous item in its tag. It is
            // removed before setText so that restoring this row's text does not overwrite the old
            // item's fileRename.
            if (holder.etFileName.getTag() != null) {
                TextWatcher watcher = (TextWatcher) holder.etFileName.getTag();
                holder.etFileName.removeTextChangedListener(watcher);
            }

            // An empty rename shows as blank instead of keeping the recycled row's old text.
            if (!TextUtils.isEmpty(getItem(position).fileRename)) {
                holder.etFileName.setText(getItem(position).fileRename);
            } else {
                holder.etFileName.setText("");
            }
            final EditText editText = holder.etFileName;
            // Per-row watcher that snapshots the text and cursor before each change, rejects
            // inserted emoji by restoring the snapshot, and copies the field's text into this
            // position's fileRename.
            TextWatcher textWatcher = new TextWatcher() {
                private String inputAfterText;
                private int cursorPos;
                private boolean resetText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Skipped during a restore so the snapshot being restored is not overwritten.
                    if (!resetText) {
                        cursorPos = editText.getSelectionEnd();
                        inputAfterText = s.toString();
                    }
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    try {
                        if (!resetText) {
                            // count > 0 means characters were inserted; they are read starting at
                            // the cursor position saved before the change.
                            if (count > 0) {
                                CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                                if (EmojiEditText.containsEmoji(getActivity(), input.toString())) {
                                    // resetText makes the change fired by the following setText
                                    // skip the emoji check and just clear the flag.
                                    resetText = true;
                                    Toast.makeText(getActivity(), "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                                    editText.setText(inputAfterText);
                                    // 光标指向末端
                                    CharSequence text = editText.getText();
                                    if (text instanceof Spannable) {
                                        Spannable spanText = (Spannable) text;
                                        Selection.setSelection(spanText, text.length());
                                    }
                                }
                            }
                        } else {

                            resetText = false;
                        }
                        // Runs for accepted edits and after a restore alike, so fileRename follows
                        // what the field shows.
                        getItem(position).fileRename = editText.getText().toString();
                        Logger.e("rose", "getItem(position).fileRename " + getItem(position).fileRename);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // The watcher is also stored as the view's tag so that the next bind of this view can
            // remove it.
            holder.etFileName.addTextChangedListener(textWatcher);
            holder.etFileName.setTag(textWatcher);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remote files are remembered in deletedFiles. Local ones are simply dropped
                    // from the list. The rows are rebound so each one's position matches the list.
                    picLists.remove(position);
                    if (!bean.isLocal()) {
                        deletedFiles.add(bean);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's views; initView looks up the picture and delete icons in the inflated row.
         */
        public class ViewHolder {
            public ImageView ivPic, ivDelete;
            public EditText etFileName;

            public void initView(View v) {
                ivPic = (ImageView) v.findViewById(R.id.iv_pic);
                ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            }
        }
    }

    /**
     * 批量压缩图片，压缩后的图片保存至缓存目录并加入图片列表
     */
    public void batchCompressBitmap(final ArrayList<String> paths) {
        // Paths to drop are collected here and removed after the loop, because removing from paths
        // inside the for-each would throw ConcurrentModificationException.
        ArrayList<String> deleted = new ArrayList<String>();
        // 非JPG格式和不存在的文件直接移除，小于1M的图片无需压缩直接加入列表
        for (String path : paths) {
            // Any path without ".jpg" in it is dropped, with one toast per path. For example,
            // a.png is dropped while photo.jpg goes on to the size check.
            if (!path.contains(".jpg")) {
                deleted.add(path);
                Logger.e("已移除非JPG图片 " + path);
                ToastFactory.showToast(getActivity(), "不支持非jpg格式的图片");
                continue;
            }

            File file = new File(path);
            if (file == null || !file.exists()) {
                deleted.add(path);
                Logger.e("已移除不存在文件 " + path);
            } else if (file.length() < 1000000) {
                deleted.add(path);
                Logger.e("已移除不需压缩的图片 " + path);
                FileInfo pic = new FileInfo();
                pic.filePath = path;
                pic.setLocal(true);
                picLists.add(pic);
            }
        }

        // 减去无效的文件
        paths.removeAll(deleted);

        // One latch count per remaining path, and each job counts down once whether it succeeds or
        // fails. With no paths left the count is 0, so await returns at once and the dialog is
        // hidden after the 500 ms delay.
        final CountDownLatch mLatch = new CountDownLatch(paths.size());
        showProgressDialog("正在压缩图片...");
        // leftTask starts at the job count and is decremented only when a job throws.
        leftTask.set(paths.size());
        Logger.e("任务数量 " + leftTask.get());
        // Jobs are submitted and awaited on a separate thread so the latch wait does not block the
        // UI thread.
        new Thread() {
            public void run() {
                for (final String path : paths) {
                    File file = new File(path);
                    Logger.e("压缩前大小 " + (file.length() / 1024) + " KB");

                    // 获得要压缩的图片文件地址
                    final String picPath = file.getParentFile().getAbsolutePath();
                    final String picName = file.getName();
                    Logger.e("要压缩的图片 " + picPath + " " + picName);

                    Runnable compressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each image is decoded through PictureHelper with 1920 and 1080
                                // passed as the target size. It is then written into cacheDir/temp
                                // under a name built from the current millisecond time.
                                Bitmap compressedBitmap = PictureHelper.getBitmapFromPath(getActivity(), picPath + "/" + picName, 1920f, 1080f);
                                // 设置保存至缓存的图片名称，文件夹名称
                                String tempFileFolderPath = getActivity().getCacheDir() + "/temp/";
                                String tempFileName = System.currentTimeMillis() + "img.jpg";
                                Logger.e("压缩后的图片地址 " + tempFileFolderPath + " " + tempFileName);
                                CacheUtil.saveBitmap(compressedBitmap, tempFileFolderPath, tempFileName);
                                File tempFile = new File(tempFileFolderPath + tempFileName);
                                Logger.e("压缩后大小 " + (tempFile.length() / 1024) + " KB");

                                FileInfo pic = new FileInfo();
                                pic.filePath = tempFile.getAbsolutePath();
                                pic.setLocal(true);

                                // Up to three pool threads append here, so each add is serialised
                                // on the list itself.
                                synchronized (picLists) {
                                    picLists.add(pic);
                                }
                                mLatch.countDown();
                            } catch (Exception ex) {
                                leftTask.decrementAndGet();
                                mLatch.countDown();
                                ex.printStackTrace();
                            }
                        }
                    };
                    mPool.execute(compressRunnable);
                }

                try {
                    mLatch.await();
                    Logger.e("已完成所有任务");
                    // The dialog is hidden through mHandler because this code runs off the UI
                    // thread; the 500 ms delay applies only on the normal path.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    }, 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Starts at the number of compression jobs and drops by one for each job that fails; it is set
     * and decremented only in batchCompressBitmap.
     */
    private AtomicInteger leftTask = new AtomicInteger(0);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results are handled here. A cancelled picker or an empty selection leaves
        // picLists unchanged.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The picker's chosen paths arrive under "select_result".
                mSelectPath = data.getStringArrayListExtra("select_result");
                Logger.e("rose", "onActivityResult==" +mSelectPath);
                if (mSelectPath != null && !mSelectPath.isEmpty()) {
                    batchCompressBitmap(mSelectPath);
                }
            }
        }
    }

    /**
     * 统计待上传图片的总大小，超过10M时提示
     */
    private void uploadPic(ArrayList<FileInfo> picLists){
            // Sizes are summed in bytes, and only files that exist add to the total.
            int totalSize = 0;
        for (int i = 0; i < picLists.size(); i++) {
            FileInfo bean = picLists.get(i);
            File file = new File(bean.getFilePath());
            if (file != null && file.exists()) {
                // 计算总计大小
                totalSize += file.length();
            }

            Logger.e("bean.picName " + bean.fileRename);
        }

        Logger.e("总计文件大小 " + (totalSize / 1000000f) + " MB");

        // The cap is 10,000,000 bytes. Files of 6,000,000 and 5,000,000 bytes log 11.0 MB and
        // trigger the toast; a total at or under the cap does nothing.
        final int maxLength = 10000000;
        if (totalSize > maxLength) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), "您上传的图片大小已超过最大限制10M，请适当减少图片数量!");
        }
    }
}
