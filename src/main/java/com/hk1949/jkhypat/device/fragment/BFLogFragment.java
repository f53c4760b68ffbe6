/*
 * Shows a user's stored body-composition records from the local database as a paged
 * pull-to-refresh list, and lets each row be deleted, tagged with symptoms, or used to open a
 * reminder screen. rqBMI reads one page at a time through BmiDBManager and appends it to mDatas,
 * which the anonymous adapter renders. Symptom edits either go to the server through rqUpdateBf,
 * with the local row changed only after success, or are written straight to the database as
 * unsynced. Deletes mark or remove the local row, reload from page 1, and start
 * BMISynchronizeService when a network is present. mDatas, pageNo and the update fields are shared
 * between these callbacks.
 */
package com.hk1949.jkhypat.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.bmi.ui.service.BMISynchronizeService;
import com.hk1949.jkhypat.device.remind.RemindManageActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.widget.ChooseSymptomsDialog;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BFLogFragment extends BaseFragment {

    /**
     * Rows backing the adapter. getCount and getItem read it directly, so every change must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<BMI> mDatas = new ArrayList<BMI>();
    private PullToRefreshListView listView;
    private JsonRequestProxy rqDeleteData;

    View layEmpty;
    /**
     * Page size used both for the database query and for the server's page count.
     */
    private int pageCount = 20;
    /**
     * Next page to load. It starts at 1, is reset to 1 before a full reload, and is advanced only
     * after a full page arrives, so pull-up asks for the page after the last full one.
     */
    private int pageNo = 1;
    private JsonRequestProxy rq_body_fat;
    private JsonRequestProxy rqUpdateBf;
    /**
     * Set by rqDeleteData so the delete response handler can remove the matching local row by id.
     */
    int tempDeleteId;
    /**
     * Labels offered by ChooseSymptomsDialog, passed with the record's current symptom string so
     * existing choices can be shown.
     */
    String[] symptoms = new String[]{"无不适", "头痛", "抽搐", "头晕", "记忆力衰退",
            "肢体麻木", "夜尿增多", "心悸", "胸闷", "呕吐", "乏力", "神志不清", "注意力不集中"};
    /**
     * Record and symptom text kept between sending rqUpdate and receiving the rqUpdateBf response.
     * Each new edit overwrites them, so a response is applied to the record that was edited last.
     */
    BMI updateBean;
    String updateSyms;

    /**
     * Assigned in onActivityCreated; rqBMI reads through it, so it must be set before the first
     * load.
     */
    BmiDBManager mBodyFatDBManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before rqBMI below, which queries through this manager.
        mBodyFatDBManager = BmiDBManager.getInstance(getActivity());
        rqBMI();
    }

    /**
     * Opens the symptom picker for one record. The chosen string is saved either remotely or
     * locally, depending on connectivity and on whether the record has a server id.
     */
    private void showChooseSymptomsDialog(final BMI bean) {
        ChooseSymptomsDialog dialog = new ChooseSymptomsDialog(getActivity(),
                R.style.dialog_warn, symptoms, bean.getSymptom());
        dialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String symptoms) {
                try {
                    // Stored before branching so the rqUpdateBf result handler knows which record
                    // to change.
                    updateBean = bean;
                    // When online, the local record is left unchanged until the server confirms,
                    // in rqUpdateBf's onResult. When offline, the change is written locally with
                    // sync 0 and a fresh modify time so it can be synced later. A record with no
                    // server id yet is also written locally.
                    if (NetworkUtil.getInstance(getActivity()).getNetworkState() == NetworkUtil.NETWORK_STATE.Connected
                            && bean.getBsIdNo() != null) {
                        rqUpdate(bean.getBsIdNo(), symptoms);
                    } else {
                        updateBean.setSymptom(symptoms);
                        updateBean.setSync(BMI.SYNC_FLAG_UNSYNC);
                        updateBean.setModifyDatetime(System.currentTimeMillis());
                        BmiDBManager.getInstance(getActivity()).updateBean(updateBean);
                        // bean is the same object held in mDatas (it came from getItem), so
                        // mutating it and notifying redraws the row without a reload.
                        mListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the update body from the server id and the new symptom string. A null or empty
     * selection sends nothing and shows no progress dialog, so the record keeps its old symptoms.
     */
    private void rqUpdate(int bsIdNo, String symptoms) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("bsIdNo", bsIdNo);
        if (symptoms != null && symptoms.length() > 0) {
            showProgressDialog();
            params.put("symptom", symptoms);
            // Saved here because the response callback only receives the server reply, not the
            // values that were sent.
            updateSyms = symptoms;
            sendRQ(rqUpdateBf, params);
        }
    }

    @Override
    public void initViews() {
        // Both the list and the empty placeholder come from this layout; rqBMI toggles which one
        // is visible.
        setRootView(R.layout.fragment_bp_grid);
        listView = (PullToRefreshListView) findViewById(R.id.lv_listView);
        layEmpty = findViewById(R.id.layEmpty);
        listView.setAdapter(mListAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes rqBMI clear mDatas and reload from the first page. Pull-up
                // keeps pageNo, which rqBMI already advanced.
                pageNo = 1;
                rqBMI();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqBMI();
            }
        });
    }

    @Override
    public void initRQs() {
        // Created with an empty id; rqDeleteData replaces the URL with the real id before each
        // send.
        rqDeleteData = new JsonRequestProxy(URL.deleteBMI("", mUserManager.getToken()));
        rqDeleteData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Only a non-null result from JsonUtil.getSuccess is treated as a successful
                // delete.
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    ToastFactory.showToast(getActivity(), "删除成功");
                    // After the server confirms, the local copy is removed and the list is rebuilt
                    // from page 1 of the database.
                    mBodyFatDBManager.deleteById(tempDeleteId);
                    pageNo = 1;
                    rqBMI();
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }
        });

        // Server query for a page of records. Its handler rebuilds mDatas from the response's
        // objectList and sets the pull modes from totalRecord.
        rq_body_fat = new JsonRequestProxy(URL.queryBMI(mUserManager.getToken()));
        rq_body_fat.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                listView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                onResponse(response);
            }

            private void onResponse(String response) {
                listView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Pages are rounded up. For example, 45 records with pageCount 20 gives
                        // 2.25, so ceil makes 3 pages.
                        int totalPage = (int) Math.ceil(
                                ((double) totalRecord) / pageCount);

                        if (pageNo == 1) {
                            mDatas.clear();
                        }
                        // While pages remain, pageNo advances and pull-up stays enabled. On page 3
                        // of 3 only pull-down remains.
                        if (pageNo < totalPage) {
                            pageNo++;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        JSONArray objectList = data.getJSONArray("objectList");
                        mDatas.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject json = objectList.getJSONObject(i);
                            // Gson maps each JSON object onto BMI fields by name.
                            BMI bean = gson.fromJson(json.toString(), BMI.class);
                            mDatas.add(bean);
                        }
                        // Shows the placeholder instead of the list when there are no rows.
                        if (mDatas.isEmpty()) {
                            layEmpty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            layEmpty.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        mListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rqUpdateBf = new JsonRequestProxy(URL.updateBMI(mUserManager.getToken()));
        rqUpdateBf.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "保存成功");
                    // Applies the confirmed symptoms to the stored record, which is also the
                    // instance in mDatas, then persists it locally.
                    updateBean.setSymptom(updateSyms);
                    BmiDBManager.getInstance(getActivity()).updateBean(updateBean);
                    mListAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * Renders mDatas rows and owns the per-row delete, mark and remind actions. Its click handlers
     * capture the bound bean.
     */
    BaseAdapter mListAdapter = new BaseAdapter() {
        // Turns the measure time in milliseconds into a date and minute label for each row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mHolder;
            // Row views are recycled: a new view gets a ViewHolder stored as its tag, and a reused
            // view gets its holder back, so findViewById runs once per view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bf_log, null);
                mHolder = new ViewHolder();
                mHolder.initView(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listeners below can capture it. Each bind replaces the listeners,
            // so a recycled row always acts on its current record.
            final BMI mBean = getItem(position);
            //得到bean

            mHolder.tv_BMI_value.setText(NumberUtil.formatValue(mBean.getBmi(), "#####0.0"));
            mHolder.tv_BMR_value.setText(NumberUtil.formatValue(mBean.getBasicMetabolism(), "#####0.0"));
            mHolder.tv_fat_value.setText(NumberUtil.formatValue(mBean.getFatPrecentage(), "#####0.0"));
            mHolder.tv_muscle_value.setText(NumberUtil.formatValue(mBean.getMuscleWeight(), "#####0.0"));
            mHolder.tv_skeleton_value.setText(NumberUtil.formatValue(mBean.getSkeletonWeight(), "#####0.0"));
            mHolder.tv_weight_value.setText(NumberUtil.formatValue(mBean.getWeight(), "#####0.0"));
            mHolder.tv_water_value.setText(NumberUtil.formatValue(mBean.getMoisturePrecentage(), "#####0.0"));
            // getMeasureDatetime is used as epoch milliseconds by new Date(long).
            mHolder.tv_date.setText(sdf.format(new Date(mBean.getMeasureDatetime())));
            showImageView(mHolder.iv_des, mBean.getBmi());
            mHolder.tv_delete.setText(Html.fromHtml("<u>" + "删除" + "</u>"));
            mHolder.tv_remark.setText(Html.fromHtml("<u>" + "标记" + "</u>"));
            mHolder.tv_remind.setText(Html.fromHtml("<u>" + "提醒" + "</u>"));
            mHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(mBean);
                }
            });
            mHolder.tv_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RemindManageActivity.class);
                    // Passes type 3 to RemindManageActivity; the reminder screen reads this extra.
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
            });
            mHolder.tv_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseSymptomsDialog(mBean);
                }
            });

            String symptom = mBean.getSymptom();
            // Cleared first because a recycled row still holds the previous record's text, and
            // append only adds to it.
            mHolder.tv_content.setText("");
            if (!TextUtils.isEmpty(symptom)) {
                // Symptoms are stored joined by "|" and shown with commas. For example, "a|b|c"
                // produces "a,b,c"; no comma follows the last item.
                String[] syms = symptom.split("\\|");
                if (syms.length > 0) {
                    for (int i = 0; i < syms.length; i++) {
                        mHolder.tv_content.append(syms[i] + (i == (syms.length - 1) ? "" : ","));
                    }
                }
            }
            return convertView;
        }

        // Asks for confirmation and then deletes the record locally.
        private void showDeleteDialog(final BMI bean) {
            NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
            dialog.setTextViewContent("请确认删除体脂数据");
            dialog.setChoiceOneButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    boolean deleteSuccess;
                    // A record with a server id is only flagged deleted and unsynced, so the sync
                    // service can report the delete. An update count of 0 means no row matched and
                    // is treated as failure. A local-only record is removed outright by uuid.
                    if (bean.getBsIdNo() != null) {
                        bean.setDeleteFlag(BMI.DELETE_FLAG_DELETED);
                        bean.setSync(BMI.SYNC_FLAG_UNSYNC);
                        if (BmiDBManager.getInstance(getActivity()).updateBean(bean) == 0) {
                            deleteSuccess = false;
                        } else {
                            deleteSuccess = true;
                        }
                    } else {
                        deleteSuccess = BmiDBManager.getInstance(getActivity()).deleteByUuid(bean.getUuid());
                    }
                    if (deleteSuccess) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // Reloads from the first page so the deleted row disappears and the paging
                        // state starts over.
                        pageNo = 1;
                        rqBMI();
                        // The sync service is started only with a network and outside guide mode;
                        // otherwise the unsynced flag stays for a later sync.
                        if (NetworkUtil.hasNetwork(getActivity()) && !AppConfig.isGuideMode()) {
                            Log.i("O_O", "启动同步服务");
                            Intent intent = new Intent(getActivity(),
                                    BMISynchronizeService.class);
                            intent.setAction("com.hk1949.anycare.bmi.ui.service.ACTION_BMI_SYNC");
                            getActivity().startService(intent);
                        }
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.setChoiceTwoListener("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public BMI getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        // Picks a status image from BMI bands: below 18.5, up to 23.9, up to 27.9, and above. A
        // value of 23.95 is above 23.9 and so falls in the third band.
        private void showImageView(ImageView iv_des, double bmi) {
            if (bmi < 18.5) {
                iv_des.setImageResource(R.drawable.guoqing);
            } else if (bmi <= 23.9) {
                iv_des.setImageResource(R.drawable.zhengchang);
            } else if (bmi <= 27.9) {
                iv_des.setImageResource(R.drawable.chaozhong);
            } else {
                iv_des.setImageResource(R.drawable.feipang);
            }
        }

        // Caches one row's child views so rebinding skips view lookups.
        class ViewHolder {

            private TextView tv_date;
            private TextView tv_weight_value;
            private TextView tv_fat_value;
            private TextView tv_BMR_value;
            private TextView tv_BMI_value;
            private TextView tv_water_value;
            private TextView tv_muscle_value;
            private TextView tv_skeleton_value;
            private ImageView iv_des;
            private TextView tv_content;
            private TextView tv_remark;
            private TextView tv_remind;
            private TextView tv_delete;

            private void initView(View v) {
                tv_date = v.findViewById(R.id.tv_date);
                tv_weight_value = v.findViewById(R.id.tv_weight_value);
                tv_fat_value = v.findViewById(R.id.tv_fat_value);
                tv_BMR_value = v.findViewById(R.id.tv_BMR_value);
                tv_BMI_value = v.findViewById(R.id.tv_BMI_value);
                tv_water_value = v.findViewById(R.id.tv_water_value);
                tv_muscle_value = v.findViewById(R.id.tv_muscle_value);
                tv_skeleton_value = v.findViewById(R.id.tv_skeleton_value);
                iv_des = v.findViewById(R.id.iv_des);
                tv_remark = v.findViewById(R.id.tv_remark);
                tv_remind = v.findViewById(R.id.tv_remind);
                tv_delete = v.findViewById(R.id.tv_delete);
                tv_content = v.findViewById(R.id.tv_content);
            }
        }
    };

    /**
     * Loads the next page from the database on mHandler and updates the list there. If the page is
     * full, pageNo advances and pull-up stays on. For example, with 45 records the pages hold 20,
     * 20 and 5, and after the third load the mode becomes PULL_FROM_START. With exactly 40 records
     * the second page is full, so one more pull-up returns 0 rows before pull-up is disabled.
     */
    private void rqBMI() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ends any pull gesture spinner first, whichever direction started the load.
                listView.onRefreshComplete();
                if (pageNo == 1) {
                    mDatas.clear();
                }
                ArrayList<BMI> newDatas = mBodyFatDBManager.queryByPage(mUserManager.getPersonId(), pageNo, pageCount);
                Logger.e("pageNo " + pageNo + " pageCount " + pageCount + " newData size " + newDatas.size());
                if (newDatas.size() == pageCount) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    pageNo++;
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mDatas.addAll(newDatas);
                if (mDatas.isEmpty()) {
                    layEmpty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    layEmpty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The id must be numeric: Integer.parseInt throws NumberFormatException otherwise, before any
     * request is sent.
     */
    private void rqDeleteData(String id) {
        tempDeleteId = Integer.parseInt(id);
        rqDeleteData.setURL(URL.deleteBMI(id, mUserManager.getToken()));
        sendRQ(rqDeleteData, new JSONObject());
    }

    /**
     * Orders records newest first: a later measure time compares as smaller, so it sorts earlier.
     * Equal times return 0.
     */
    public class BodyFatComparator implements Comparator<BMI> {
        @Override
        public int compare(BMI lhs, BMI rhs) {
            return lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? -1
                    : (lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? 1 : 0);
        }
    }
}
