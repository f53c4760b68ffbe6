/*
 * Shows the items of one physical-exam group as an editable list, records each entered or chosen
 * result on its item, and hands the results on to the next screen. onCreate reads the intent
 * extras and sets up the exit dialog and buttons. initValue then takes one of two loading paths:
 * in browse mode with a visit id, it queries the saved report and keeps only this group's items;
 * otherwise it queries the dictionary items for the group. Either response refills mDatas and
 * refreshes the shared adapter, whose text watchers and choice dialogs write results back onto the
 * items. The OK and add-more buttons move every item that has input into the shared
 * PhysicalDataHolder. That holder is cleared when the last step returns success or when the user
 * confirms abandoning entry.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.business.process.InputProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetDictPhysicalItemListener;
import com.hk1949.jkhypat.physicalexam.data.PhysicalDataHolder;
import com.hk1949.jkhypat.physicalexam.data.UpdateHashSet;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.ChooseMultiDialog;
import com.hk1949.jkhypat.widget.ChooseSingleDialog;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.InputNumberDialog;
import com.hk1949.jkhypat.widget.InputTextDialog;
import com.hk1949.jkhypat.widget.InterceptEventRelativeLayout;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteReportDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the serialized DictPhysicalGroup; onCreate reads the group's name straight
     * away, so callers must supply it.
     */
    public static final String KEY_GROUP = "key_group";
    private ListView listView;
    private Button btnOK;
    private DictPhysicalGroup mGroup;
    /**
     * Rows backing the adapter; each loader replaces its contents, and the adapter's watchers and
     * dialogs write results into these same item objects.
     */
    private List<DictPhysicalItem> mDatas = new ArrayList<>();
    /**
     * 接口请求
     */
    private JsonRequestProxy rqItems;
    private ReportRequester reportRequester;
    Button btnAddmore;

    /**
     * Confirmation shown by both the toolbar back button and the system back key before entry is
     * abandoned.
     */
    private CommonTipDialog mExitTipDialog;
    private int groupIdNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default when no visit id is passed, and isInEdit treats -1 as "not editing a
        // saved report".
        visitIdNo = getIntent().getIntExtra("visitIdNo", -1);
        browseMode = getIntent().getBooleanExtra("browseMode", false);
        groupIdNo = getIntent().getIntExtra("groupIdNo", -1);
        // The group must be read before setTitle below, which uses its name.
        mGroup = (DictPhysicalGroup) getIntent().getSerializableExtra(KEY_GROUP);


        setContentView(R.layout.activity_write_report_detail);
        setTitle(mGroup.getItemGroupName());
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitTipDialog();
            }
        });
        mExitTipDialog = new CommonTipDialog(this);
        mExitTipDialog.setTitle("确认放弃录入？");
        mExitTipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Confirming clears every item collected so far across all groups, not only this
                // group's, and then closes the screen.
                PhysicalDataHolder.clear();
                finish();
            }

            @Override
            public void onCancel() {

            }
        });

        listView = (ListView) findViewById(R.id.listView);
        btnOK = findButton(R.id.btnOK);
        btnOK.setOnClickListener(this);
        btnAddmore = (Button) findViewById(R.id.btn_add_more);
        btnAddmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < mDatas.size(); i++) {
                    Log.i("O_O", mDatas.get(i).getItemGroupName() + " - " + mDatas.get(i).getItemGroupCode());
                }
                // 去除没用的东西
                PhysicalDataHolder.addAll(InputProcessor.removeAllNotInputedItem(mDatas));

                // Goes to the group screen and closes this one, so this group's input now lives
                // only in PhysicalDataHolder.
                Intent intent = new Intent(WriteReportDetailActivity.this, WriteReportActivity.class);
                startActivity(intent);
                finish();
            }
        });

        if (isBrowseMode() && isInEdit()) {

        }

        initValue();
    }

    /**
     * Chooses the report-detail path only when both browse mode and a visit id are present. The
     * adapter is attached at once while mDatas may still be empty, and whichever response arrives
     * later refreshes it.
     */
    private void initValue() {
        if (isBrowseMode() && isInEdit()) {
            initRequestReportDetail();
            rqDetailItem();
        } else {
            initRequest();
            requestDictPhyscialItem();
        }
        listView.setAdapter(mItemAdapter);
    }

    private boolean isBrowseMode() {
        return browseMode;
    }

    private boolean isInEdit() {
        // A visit id of -1 means no saved report is being viewed.
        return visitIdNo != -1;
    }

    private void rqItems() {
        showProgressDialog();
        rqItems.post();
    }

    private void initRQs() {
        // 根据分组查询体检体检项目
        rqItems = new JsonRequestProxy(URL.queryDicPhysicalItem(mGroup.getGroupIdNo(), mUserManager.getToken()));
        rqItems.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject res) {
                mDatas.clear();
                if (res != null) {
                    JSONArray data = res.optJSONArray("data");
                    if (data != null) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.optJSONObject(i);
                            if (obj != null) {
                                DictPhysicalItem group = gson.fromJson(obj.toString(), DictPhysicalItem.class);
                                // Items without a code or a name are skipped and never reach the
                                // list.
                                if (StringUtil.isNull(group.getItemCode())
                                        || StringUtil.isNull(group.getItemName())) {
                                    Logger.e("过滤空名称或Code");
                                    continue;
                                }

                                // Each kept item is stamped with this group's code and name, which
                                // is the same code the report-detail path matches items on.
                                group.setItemGroupCode(mGroup.getItemGroupCode());
                                group.setItemGroupName(mGroup.getItemGroupName());
                                mDatas.add(group);
                            }
                        }
                    }
                }
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initRequest() {
        reportRequester = new ReportRequester();
    }

    private JsonRequestProxy rqDetailItems;

    /**
     * Builds the query for a saved report by visit id. On a "success" result it reads
     * data.itemInfos into detailItems and copies each item's show style from its dictionary entry.
     * It keeps only items whose group code equals this group's, so a report holding items from
     * groups A and B shows only A's rows on group A's screen. An error response just hides the
     * progress dialog.
     */
    private void initRequestReportDetail() {
        // 按id查询体检结果
        rqDetailItems = new JsonRequestProxy(URL.queryReportByVisitId(visitIdNo, mUserManager.getToken()));
        rqDetailItems.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                if ("success".equals(mDataParser.getValue(response.toString(), "result", String.class))) {

                    String data = mDataParser.getValue(response, "data", String.class);
                    String arrStr = mDataParser.getValue(data, "itemInfos", String.class);

                    detailItems.clear();
                    mDatas.clear();
                    detailItems.addAll(mDataParser.parseList(arrStr, DictPhysicalItem.class));
                    for (DictPhysicalItem item : detailItems) {
                        // The adapter decides each row's layout from the item's own show style, so
                        // report items need it copied up from their dictionary entry.
                        item.setShowStyle(item.getItemDict().getShowStyle());
                        if (mGroup.getItemGroupCode().equals(item.getItemGroupCode())) {
                            mDatas.add(item);
                        }
                    }

                    mItemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Dictionary path. On success it replaces mDatas with the returned items, stamped with this
     * group's code and name. On failure it shows the exception message as a long toast. Both
     * outcomes hide the progress dialog.
     */
    private void requestDictPhyscialItem() {
        reportRequester.queryDicPhysicalItem(mGroup.getGroupIdNo(), mUserManager.getToken(),
                new OnGetDictPhysicalItemListener() {
                    @Override
                    public void onGetDictPhysicalItemSuccess(List<DictPhysicalItem> items) {
                        hideProgressDialog();
                        mDatas.clear();
                        for (DictPhysicalItem item : items) {
                            item.setItemGroupCode(mGroup.getItemGroupCode());
                            item.setItemGroupName(mGroup.getItemGroupName());
                            mDatas.add(item);
                        }
                        mItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetDictPhysicalItemFail(Exception exception) {
                        hideProgressDialog();
                        Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void rqDetailItem() {
        // Cancels any request still in flight before posting again, so two responses do not both
        // refill mDatas.
        rqDetailItems.cancel();
        showProgressDialog("");
        rqDetailItems.post();
    }

    /**
     * Merges the current rows with this group's items already stored in PhysicalDataHolder through
     * an UpdateHashSet. mDatas is then rebuilt in whatever order that set iterates.
     */
    private void updateValuesFromHistory() {
        Set<DictPhysicalItem> items = new UpdateHashSet<>(mDatas);
        items.addAll(InputProcessor.filterByGroup(PhysicalDataHolder.getAll(), mGroup));
        mDatas.clear();
        mDatas.addAll(items);
    }

    /**
     * Opens a free-text dialog prefilled with the view's current text. The result is only written
     * to the view, and no item field is set here.
     */
    private void showTextDialog(final DictPhysicalItem item, final TextView tvValue) {
        Logger.e("showTextDialog");
        InputTextDialog dialog = new InputTextDialog(getActivity(), R.style.dialog_warn,
                tvValue.getText().toString(), "请输入检查结果", item.getItemName());
        dialog.setCallBack(new InputTextDialog.CallBack() {
            @Override
            public void getText(String string) {
                tvValue.setText(string);
            }
        });
        dialog.show();
    }

    /**
     * Same as the text dialog but with numeric input; again only the view's text is updated.
     */
    private void showNumberDialog(final DictPhysicalItem item, final TextView tvValue) {
        Logger.e("showNumberDialog");
        InputNumberDialog dialog = new InputNumberDialog(getActivity(), R.style.dialog_warn,
                tvValue.getText().toString(), "请输入检查结果", item.getItemName());
        dialog.setCallBack(new InputNumberDialog.CallBack() {
            @Override
            public void getText(String string) {
                tvValue.setText(string);
            }
        });
        dialog.show();
    }

    private void showChooseSingleDialog(final DictPhysicalItem item, final EditText etValue, final String[] values) {
        Logger.e("showChooseSingleDialog");
        ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn,
                values);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index) {
                // The dialog reports an index into the same values array it was built from, so
                // this index maps back to the option string.
                String value = values[index];
                etValue.setText(value);
                item.setQualitativeResult(value);
            }
        });
        dialog.show();
    }

    private void showChooseMultiDialog(final DictPhysicalItem item, final EditText etValue, String[] values) {
        Logger.e("showChooseSingleDialog");
        // The dialog receives the field's current text so the options already chosen can be
        // preselected. It returns the combined selection as one string, which is stored as the
        // qualitative result.
        ChooseMultiDialog dialog = new ChooseMultiDialog(getActivity(), R.style.dialog_warn,
                values, etValue.getText().toString());
        dialog.setOnDataChangedListener(new ChooseMultiDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String symptoms) {
                etValue.setText(symptoms);
                item.setQualitativeResult(symptoms);
            }
        });
        dialog.show();
    }

    private HealthReport mEditBean;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                // Saves this group's rows that have input into the shared holder first, so the
                // next line's list includes them together with other groups' items.
                PhysicalDataHolder.addAll(InputProcessor.removeAllNotInputedItem(mDatas));

                Intent intent = new Intent(getActivity(), WriteReportLastStepActivity.class);
                // The extra needs a Serializable, so the filtered list is cast to ArrayList. This
                // depends on removeAllNotInputedItem returning an ArrayList.
                intent.putExtra("items",(ArrayList)InputProcessor.removeAllNotInputedItem(PhysicalDataHolder.getAll()) );
                intent.putExtra("mEditBean", mEditBean);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
                break;
        }
    }

    private BaseAdapter mItemAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public DictPhysicalItem getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change if mDatas is reordered.
            return position;
        }

        // Holds each row's text keyed by position, so the text survives view recycling. It stays
        // valid only while mDatas keeps its order.
        private Map<Integer, String> saveMap = new HashMap<>();


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_write_paper_detail, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder holder = mViewHolder;
            final DictPhysicalItem item = getItem(position);
            // The previous watcher must be detached before setText below. Otherwise filling a
            // recycled view for a new row would fire the old watcher and overwrite the previous
            // row's item.
            if (mViewHolder.watcher != null) {
                mViewHolder.etValue.removeTextChangedListener(mViewHolder.watcher);
            }
            // The watcher reads this tag to find which row's text changed.
            mViewHolder.etValue.setTag(position);
            // Units are appended straight after the name with no separator, so a name "Height"
            // with units "cm" shows "Heightcm".
            mViewHolder.tvKey.setText(item.getItemName() + (StringUtil.isNull(getItem(position).getUnits()) ? "" : getItem(position).getUnits()));


            // When viewing a saved report, each bind reloads the text from the item. Style "2"
            // shows the quantity result turned into a string, and other styles show the
            // qualitative text. In entry mode only the map is used, and a row that has never been
            // typed into gets null, which a TextView shows as empty.
            if (isBrowseMode() && isInEdit()) {
                if ("2".equals(item.getShowStyle())) {
                    saveMap.put(position, item.getQuantityResult() + "");
                    mViewHolder.etValue.setText(saveMap.get(position));
                } else {
                    saveMap.put(position, item.getQualitativeResult());
                    mViewHolder.etValue.setText(saveMap.get(position));
                }
            } else {
                if ("2".equals(item.getShowStyle())) {
                    mViewHolder.etValue.setText(saveMap.get(position));
                } else {
                    mViewHolder.etValue.setText(saveMap.get(position));
                }
            }

            // Rows alternate white and gray by position: 0 is white, 1 is gray, 2 is white, and so
            // on.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.gray_1));
            }

            // Styles "3" and "4" are choice styles. For them the field is disabled and the root
            // layout intercepts touches, so a tap reaches the root's click listener and opens a
            // dialog. Every other style is typed into directly.
            if (!"3".equals(item.getShowStyle())&&!"4".equals(item.getShowStyle())) {
                mViewHolder.iv_arrow.setVisibility(View.INVISIBLE);
                mViewHolder.etValue.setFocusable(true);
                mViewHolder.etValue.setFocusableInTouchMode(true);
                mViewHolder.etValue.setEnabled(true);
                mViewHolder.root.setIntercept(false);
            } else {
                mViewHolder.iv_arrow.setVisibility(View.VISIBLE);
                mViewHolder.etValue.setFocusable(false);
                mViewHolder.etValue.setFocusableInTouchMode(false);
                mViewHolder.etValue.clearFocus();
                mViewHolder.etValue.setEnabled(false);
                mViewHolder.etValue.setSingleLine();
                mViewHolder.etValue.setEllipsize(TextUtils.TruncateAt.END);
                mViewHolder.root.setIntercept(true);
            }

            // Style "1" takes plain text and "2" takes decimal numbers. Choice styles keep
            // whatever input type the recycled view last had.
            if ("1".equals(item.getShowStyle())) {
                mViewHolder.etValue.setSingleLine();
                mViewHolder.etValue.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if ("2".equals(item.getShowStyle())) {
                mViewHolder.etValue.setSingleLine();
                mViewHolder.etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }


            /*监听*/
            mViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("3".equals(item.getShowStyle())) {
                        // Options are separated by a literal pipe, so "A|B|C" gives three choices;
                        // the backslashes are needed because split takes a regex.
                        String[] values = item.getShowValueSet().split("\\|");
                        showChooseSingleDialog(item, holder.etValue, values);
                    } else if ("4".equals(item.getShowStyle())) {
                        String[] values = item.getShowValueSet().split("\\|");
                        showChooseMultiDialog(item, holder.etValue, values);
                    }
                }
            });

            // Focus is cleared so a recycled view does not carry the cursor over to its new row.
            mViewHolder.etValue.clearFocus();
            mViewHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The tag was reset to this row's position during this bind, so the text is
                    // saved under the right key.
                    Integer tag = (Integer) holder.etValue.getTag();
                    saveMap.put(tag, s.toString());
                    // Style "2" is numeric. Parseable text updates the quantity result and empty
                    // text clears it. Every other style stores the raw text as the qualitative
                    // result.
                    if ("2".equals(item.getShowStyle())) {
                        // For example, typing "36.5" stores 36.5, and erasing the field stores
                        // null.
                        if (!StringUtil.isNull(saveMap.get(position))) {
                            try {
                                item.setQuantityResult(Double.parseDouble(saveMap.get(position)));
                            } catch (NumberFormatException e) {
                                // 输入尚未构成有效数字（如单独的"."），暂不更新
                            }
                        } else {
                            item.setQuantityResult(null);
                        }
                    } else {
                        item.setQualitativeResult(saveMap.get(position));
                    }
                }
            };
            mViewHolder.etValue.addTextChangedListener(mViewHolder.watcher);
            return convertView;
        }

        /*判断是不是正整形*/
        private boolean isNumber(String str) {
            // Matches positive integers without a leading zero: "10" matches, while "0", "012" and
            // "1.5" do not.
            Pattern pa = Pattern.compile("^[1-9]\\d*$");
            Matcher m = pa.matcher(str);
            return m.matches();
        }

        /**
         * 列表项视图缓存
         */
        class ViewHolder {
            private View iv_arrow;
            private TextView tvKey;
            private EditText etValue;
            private InterceptEventRelativeLayout root;
            /**
             * Kept on the holder so the next bind of this view can remove it before attaching a
             * new one.
             */
            private TextWatcher watcher;

            private void initViews(View v) {
                iv_arrow = v.findViewById(R.id.iv_arrow);
                tvKey = (TextView) v.findViewById(R.id.tvKey);
                etValue = (EditText) v.findViewById(R.id.etValue);
                root = (InterceptEventRelativeLayout) v.findViewById(R.id.root);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the last step succeeds, the saved report's collected items are dropped, RESULT_OK
        // is passed back to this screen's caller and this screen closes as well.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            PhysicalDataHolder.clear();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation through the dialog instead of closing the screen
        // directly.
        showExitTipDialog();
    }

    private void showExitTipDialog() {
        mExitTipDialog.show();
    }


    /**
     * Every item of the saved report across all groups; only this group's items are copied into
     * mDatas.
     */
    private List<DictPhysicalItem> detailItems = new ArrayList<>();

    /**
     * Set from the "browseMode" extra; together with a visit id it selects the report-detail
     * loading path and item-driven row values.
     */
    private boolean browseMode = false;

    private int visitIdNo = -1;

}
