/*
 * Shows the signed-in user's blood-sugar readings as a paged pull-to-refresh list, with row
 * actions to delete a reading, tag it with symptoms, or open reminders. rqBSugar reads one page at
 * a time from BSDBManager into beans, and mListAdapter renders beans. pageNo is shared by
 * pull-down, pull-up, delete, the delete and query responses and onActivityResult: any of these
 * can reset it to 1 or advance it. Deleting a row changes local storage first, then reloads page 1
 * and either starts the sync service or posts a RefreshBS event. Symptom edits go to the server
 * through rqUpdateBs only for rows that already have a server id; rows without one are only
 * updated locally.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.fragment;

import android.app.Activity;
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
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.PrepareConnectBSDeviceActivity;
import com.hk1949.jkhypat.device.bloodsugar.ui.service.BloodSugarSynchronizeService;
import com.hk1949.jkhypat.device.remind.RemindManageActivity;
import com.hk1949.jkhypat.event.RefreshBS;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.ChooseSymptomsDialog;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSLogFragment extends BaseFragment {

    /**
     * Its mode is switched between BOTH and PULL_FROM_START after each load, which turns pull-up
     * loading of the next page on or off.
     */
    private PullToRefreshListView listView;
    private JsonRequestProxy rqBS, rqDeleteData, rqUpdateBs;
    private View layEmpty;
    /**
     * Backing list for mListAdapter. It is cleared when page 1 is loaded and appended to for later
     * pages.
     */
    ArrayList<BloodSugar> beans = new ArrayList<>();
    /**
     * Page size. It is the row limit for the local query and the divisor applied to the server's
     * totalRecord.
     */
    private int pageCount = 20;
    /**
     * 1-based number of the next page to load. It is advanced only after a full page arrives, so
     * pull-up asks for the page after the last full one.
     */
    private int pageNo = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first page loads here, after the host activity exists, because the database lookup
        // and the dialogs need getActivity().
        super.onActivityCreated(savedInstanceState);
        rqBSugar();
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bs_grid);
        listView = (PullToRefreshListView) findViewById(R.id.lv_listView);
        layEmpty = findViewById(R.id.layEmpty);
        // Opens the device-connection screen and finishes the host activity, so this list is not
        // left on the back stack behind it.
        findViewById(R.id.btnMeasure1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMeasure1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrepareConnectBSDeviceActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        listView.setAdapter(mListAdapter);
        // Pull-down resets to page 1 and rebuilds the list. Pull-up reuses the pageNo left by the
        // previous full page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqBSugar();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqBSugar();
            }
        });
    }

    private void rqDeleteData(String id) {
        // The id is kept so the response handler can remove the matching local row. A non-numeric
        // id throws NumberFormatException before any request is sent.
        tempDeleteId = Integer.parseInt(id);
        rqDeleteData.setURL(URL.deleteBS(id, mUserManager.getToken()));
        sendRQ(rqDeleteData, new JSONObject());
    }

    /**
     * Holds only the most recent deletion. A second call made before the first response arrives
     * overwrites it.
     */
    int tempDeleteId;

    @Override
    public void initRQs() {
        // Built with an empty id; rqDeleteData sets the real URL before each send.
        rqDeleteData = new JsonRequestProxy(URL.deleteBS("", mUserManager.getToken()));
        rqDeleteData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject json = JsonUtil.getSuccess(getActivity(),
                        response);
                // When JsonUtil.getSuccess yields null, nothing is deleted locally and a
                // parse-error toast is shown instead.
                if (json != null) {
                    BSDBManager.getInstance(getActivity()).delete(tempDeleteId);
                    pageNo = 1;
                    rqBSugar();
                } else
                    ToastFactory.showToast(getActivity(), "解析错误");

            }

            public void onResponseSuccess(String response) {

            }

            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });

        // The update response reads updateBean and updateSyms, which rqUpdate and the symptom
        // dialog set just before sending.
        rqUpdateBs = new JsonRequestProxy(URL.updateBS(mUserManager.getToken()));
        rqUpdateBs.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "保存成功");
                    // The bean is written twice: first with the synced flag and its old symptom,
                    // then again with the new symptom text from updateSyms.
                    updateBean.setSync(BloodSugar.SYNC_FLAG_SYNCED);
                    BSDBManager.getInstance(getActivity()).updateBean(updateBean);
                    updateBean.setSymptom(updateSyms);
                    BSDBManager.getInstance(getActivity()).updateBean(updateBean);
                    mListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                hideProgressDialog();
            }
        });

        // Server query for readings. Its handler pages by the server's totalRecord rather than by
        // the size of each batch.
        rqBS = new JsonRequestProxy(URL.queryBS(mUserManager.getToken()));
        rqBS.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                onResponse(response);

            }

            private void onResponse(String response) {
                // The refresh spinner is stopped before parsing, so it also stops when the
                // response is not a success.
                listView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Example: totalRecord 45 with pageCount 20 gives ceil(2.25) = 3 pages.
                        // Page 1 or 2 advances pageNo and keeps pull-up enabled; page 3 disables
                        // it.
                        int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                        if (pageNo == 1) {
                            beans.clear();
                        }
                        if (pageNo < totalPage) {
                            pageNo++;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        JSONArray objectList = data.getJSONArray("objectList");
                        Logger.e("gjj OO_OO 1", " beans size value:" + beans.size());
                        // This clears beans on every page, so after parsing the list holds only
                        // the rows from this response.
                        beans.clear();
                        Logger.e("gjj OO_OO 2", " beans size value:" + beans.size());
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject object = objectList.getJSONObject(i);
                            // Each array element is mapped onto BloodSugar by Gson using its field
                            // names.
                            BloodSugar bean = gson.fromJson(object.toString(), BloodSugar.class);
                            beans.add(bean);
                            Logger.e("gjj for 从后台获取数据集合：", " beans size value:" + beans.size());
                        }
                        Logger.e("gjj 日志中从后台获取数据集合：", " beans size value:" + beans.size());
                        if (beans.isEmpty()) {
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

            public void onResponseSuccess(String response) {

            }

            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                listView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    /**
     * Labels offered in the symptom dialog; the bean's current symptom string is passed alongside
     * them as the existing selection.
     */
    String[] symptoms = {"无不适", "头痛", "抽搐", "头晕", "记忆力衰退", "肢体麻木", "夜尿增多", "心悸",
            "胸闷", "呕吐", "乏力", "神志不清", "注意力不集中"};

    private void showChooseSymptomsDialog(final BloodSugar bean) {
        final ChooseSymptomsDialog dialog = new ChooseSymptomsDialog(getActivity(), R.style.dialog_warn,
                symptoms, bean.getSymptom());
        dialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String symptoms) {
                try {
                    // A row without a server id is saved locally, and only when the selection is
                    // non-empty. A row with a server id is sent to the server, and the bean is
                    // remembered for the response handler.
                    if (bean.getBsIdNo() == null) {
                        if (!TextUtils.isEmpty(symptoms)) {
                            bean.setSymptom(symptoms);
                            BSDBManager.getInstance(getActivity()).updateBean(bean);
                            mListAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    updateBean = bean;
                    rqUpdate(bean.getBsIdNo(), symptoms);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Pending symptom text and row for the single in-flight update. A new edit replaces them
     * before the previous response arrives.
     */
    String updateSyms;
    BloodSugar updateBean;

    private void rqUpdate(int bsIdNo, String symptoms) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("bsIdNo", bsIdNo);
        // An empty or null selection sends no request and leaves updateSyms unchanged.
        if (symptoms != null && symptoms.length() > 0) {
            params.put("symptom", symptoms);
            updateSyms = symptoms;
            sendRQ(rqUpdateBs, params);
        }
    }

    BaseAdapter mListAdapter = new BaseAdapter() {
        // Both formats are created once per adapter and use the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public BloodSugar getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list has no stable item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        getActivity()).inflate(R.layout.item_bs_log, null);
                mHolder = new ViewHolder();
                mHolder.initView(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView
                        .getTag();
            }

            final BloodSugar mBean = getItem(position);

            mHolder.tv_date.setText(sdf.format(new Date(mBean.getMeasureDatetime())));
            // DateFormat.format(Object) also accepts a Number and treats it as epoch milliseconds,
            // so the raw timestamp works here just like the Date above.
            mHolder.tvMeasureTime.setText(sdf2.format(mBean.getMeasureDatetime()));
            mHolder.tvSugarValue.setText(mBean.getBloodGlucose() + "");
            Logger.e("Adapter", " getMeasureCondition " + mBean.getMeasureCondition() + " getConditionDes " + mBean.getConditionDes());

            if (!StringUtil.isNull(mBean.getConditionDes())) {
                mHolder.tvCondition.setText((mBean.getConditionDes()));
            } else {
                mHolder.tvCondition.setText("--");
            }

            // The indicator depends on both the glucose value and the measure condition; see
            // showImageView.
            showImageView(mHolder.iv_des, mBean.getBloodGlucose(),
                    mBean.getMeasureCondition());

            mHolder.tv_delete.setText(Html.fromHtml("<u>删除</u>"));
            mHolder.tv_remark.setText(Html.fromHtml("<u>标记</u>"));
            mHolder.tv_remind.setText(Html.fromHtml("<u>提醒</u>"));
            // Listeners are reattached on every bind, so a recycled row always acts on the bean it
            // currently shows.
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
            // Cleared first because append would otherwise add to text left over from the row's
            // previous bean.
            mHolder.tv_content.setText("");
            if (!TextUtils.isEmpty(symptom)) {
                // Symptoms are stored pipe-separated and shown comma-separated, for example
                // "A|B|C" becomes "A,B,C".
                String[] syms = symptom.split("\\|");
                // This check matters: a string made only of separators, such as "||", splits into
                // an empty array because trailing empty strings are dropped.
                if (syms.length > 0) {
                    for (int i = 0; i < syms.length; i++) {
                        mHolder.tv_content.append(syms[i] + (i == syms.length - 1 ? "" : ","));
                    }
                }

            }

            return convertView;
        }

        class ViewHolder {
            private TextView tvMeasureTime, tvCondition, tvSugarValue,
                    tv_remark, tv_remind, tv_delete, tv_content, tv_date;
            private ImageView iv_des;

            private void initView(View v) {
                tvMeasureTime = (TextView) v.findViewById(R.id.tvMeasureTime);
                tvCondition = (TextView) v.findViewById(R.id.tvCondition);
                tvSugarValue = (TextView) v.findViewById(R.id.tvSugarValue);
                iv_des = (ImageView) v.findViewById(R.id.iv_des);
                tv_remark = (TextView) v.findViewById(R.id.tv_remark);
                tv_remind = (TextView) v.findViewById(R.id.tv_remind);
                tv_delete = (TextView) v.findViewById(R.id.tv_delete);
                tv_content = (TextView) v.findViewById(R.id.tv_content);
                tv_date = (TextView) v.findViewById(R.id.tv_date);
            }
        }

        private void showDeleteDialog(final BloodSugar bean) {
            final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
            dialog.setTextViewContent("请确认删除血糖数据");
            dialog.setChoiceOneButton("确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            boolean deleteSuccess;
                            Log.e("O_O", "delete sugar : " + bean.getUuid());
                            //标记已经删除
                            if (bean.getBsIdNo() != null) {
                                bean.setDeleteFlag(BloodSugar.DELETE_FLAG_DELETED);
                                bean.setSync(BloodSugar.SYNC_FLAG_UNSYNC);
                                deleteSuccess = BSDBManager.getInstance(getActivity()).updateBean(bean) != 0;
                            } else {
                                deleteSuccess = BSDBManager.getInstance(getActivity()).deleteByUuid(bean.getUuid());
                            }
                            if (deleteSuccess) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // The list reloads from page 1 so the removed or flagged row drops
                                // out of the cached pages.
                                pageNo = 1;
                                rqBSugar();
                                // When online and not in guide mode, the sync service is started
                                // with the blood-sugar sync action. When offline, a RefreshBS
                                // event is posted on the default EventBus instead.
                                if (NetworkUtil.hasNetwork(getActivity())) {
                                    //开启服务同步数据
                                    if (!AppConfig.isGuideMode()) {
                                        Log.i("O_O", "启动同步服务");
                                        Intent intent = new Intent(getActivity(), BloodSugarSynchronizeService.class);
                                        intent.setAction("com.hk1949.anycare.device.bloodsugar.ui.service.ACTION_BLOOD_SUGAR_SYNC");
                                        getActivity().startService(intent);
                                    }
                                } else {
                                    EventBus.getDefault().post(new RefreshBS());
                                }
                            } else {
                                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            dialog.setChoiceTwoListener("取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }

        // Condition 2 uses three bands: below 3.9, below 10, and 10 or more. Every other condition
        // uses four bands, splitting an extra band at 6.1. Example: 7.0 shows biao under condition
        // 2 but biao3 otherwise.
        private void showImageView(ImageView iv_des, double bs, int condition) {
            if (condition == 2) {
                if (bs < 3.9) {
                    iv_des.setImageResource(R.drawable.biao2);
                } else if (bs < 10) {
                    iv_des.setImageResource(R.drawable.biao);
                } else {
                    iv_des.setImageResource(R.drawable.biao3);
                }
            } else {
                if (bs < 3.9) {
                    iv_des.setImageResource(R.drawable.biao2);
                } else if (bs < 6.1) {
                    iv_des.setImageResource(R.drawable.biao);
                } else if (bs < 10) {
                    iv_des.setImageResource(R.drawable.biao3);
                } else {
                    iv_des.setImageResource(R.drawable.biao4);
                }
            }
        }
    };

    private void rqBSugar() {

        // The load is posted to mHandler rather than run inline, and the database query itself
        // runs inside the posted Runnable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                if (pageNo == 1) {
                    beans.clear();
                }
                // Reads one page of the current person's rows using pageNo and pageCount.
                ArrayList<BloodSugar> newDatas = BSDBManager.getInstance(getActivity()).queryByPage(mUserManager.getPersonId(),pageNo, pageCount);
                Logger.e("pageNo " + pageNo + " pageCount " + pageCount + " newData size " + newDatas.size());
                // Only a full page counts as "more may follow". With pageCount 20, a page of 20
                // rows moves pageNo to 2 and keeps pull-up enabled, while a page of 7 rows leaves
                // pageNo unchanged and disables it. When the total is an exact multiple of 20, one
                // extra pull returns an empty page.
                if (newDatas.size() == pageCount) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    pageNo++;
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                beans.addAll(newDatas);
                Logger.e("================================================");
                Logger.e("gjj 日志中从后台获取数据集合：", " beans size value:" + beans.size());
                // The empty-state layout replaces the list whenever beans ends up empty after the
                // merge.
                if (beans.isEmpty()) {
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK reloads the list, starting again from the first page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            pageNo = 1;
            rqBSugar();
        }
    }

}
