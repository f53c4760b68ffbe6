/*
 * Lists DiagnosticResult entries, one activity_inquiry_result_item row each, showing the result's
 * name and content above a nested ListView. Every bind builds a fresh InqueryResultItemAdapter
 * over the same shared list of DiagnosticResultItem entries, so each result row shows the whole
 * item list. When one of those nested items is tapped, the callback set through setCallBack
 * receives the item's position within the nested list, the SiResult given to the constructor, and
 * the item. After that, only the nested adapter is redrawn.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.disease.data.model.DiagnosticResult;
import com.hk1949.jkhypat.disease.data.model.DiagnosticResultItem;
import com.hk1949.jkhypat.disease.data.model.InquiryQuestion;

import java.util.List;

/**
 * 问诊结果列表的适配器
 *
 */
public class InqueryResultAdapter extends BaseAdapter {

    private CallBack callBack;//查看回调
    private List<DiagnosticResult> mResults;    //数据集
    /**
     * One list shared by every row's nested adapter; it is not split per result.
     */
    private List<DiagnosticResultItem> mItems;    //数据集
    private LayoutInflater mLayoutInflater;
    /**
     * Fixed at construction and passed unchanged with every check callback.
     */
    private InquiryQuestion.SiResult mSiResult;
    private Activity context;

    public InqueryResultAdapter(Activity mActivity,InquiryQuestion.SiResult mSiResult, List<DiagnosticResult> results,List<DiagnosticResultItem> items) {
        mResults = results;
        mItems = items;
        this.mSiResult = mSiResult;
        context = mActivity;
        mLayoutInflater = mActivity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // The row count follows the results list alone; the item list does not affect it.
        return mResults.size();
    }

    @Override
    public DiagnosticResult getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_inquiry_result_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        DiagnosticResult result = getItem(position);
        mViewHolder.tvName.setText(result.getResultName());
        mViewHolder.tvInfo.setText(result.getResultContent());

        //ListView显示子项
        final InqueryResultItemAdapter mInqueryResultItemAdapter = new InqueryResultItemAdapter(context, mItems);
        // A new nested adapter is created on each bind, including for recycled rows, so no item
        // adapter state carries over between rows.
        mInqueryResultItemAdapter.setCallBack(new InqueryResultItemAdapter.CallBack() {
            @Override
            public void click(int pos, DiagnosticResultItem item) {
                if (callBack != null) {
                    // pos is the item's index inside the nested list, not this result row's
                    // position.
                    callBack.check(pos, mSiResult, item);
                }
                // Only the nested list is redrawn here; the outer result list is left as is.
                mInqueryResultItemAdapter.notifyDataSetChanged();
            }
        });
        // Setting the adapter replaces whatever nested adapter a recycled row held before.
        mViewHolder.lvInfo.setAdapter(mInqueryResultItemAdapter);

        return convertView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 结果子项查看回调
     */
    public interface CallBack {

        void check(int position, InquiryQuestion.SiResult siResult, DiagnosticResultItem result);

    }


    private class ViewHolder {
        private TextView tvName, tvInfo;
        private ListView lvInfo;

        public void initViews(View rootView) {
            tvInfo = (TextView) rootView.findViewById(R.id.tv_info);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            lvInfo = (ListView) rootView.findViewById(R.id.lv_info);
        }
    }

}
