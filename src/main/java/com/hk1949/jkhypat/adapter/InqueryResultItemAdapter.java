/*
 * Shows DiagnosticResultItem entries as rows of activity_inquiry_result_info_item, and
 * InqueryResultAdapter uses it as the adapter of each result row's nested list. getView checks
 * each item's result item name against three fixed string constants to choose the check button's
 * text, the content label's colour and the button background, then sets the label to "name:title".
 * A tap on the check button calls the callback set through setCallBack, if one is set, and then
 * redraws this list.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.disease.data.model.DiagnosticResultItem;

import java.util.List;

/**
 * 问诊结果子项列表的适配器
 *
 */
public class InqueryResultItemAdapter extends BaseAdapter {

    private CallBack callBack;//点击回调
    private List<DiagnosticResultItem> mItems;    //数据集
    private LayoutInflater mLayoutInflater;
    /**
     * Kept for the resource lookups that colour each row, along with the inflater taken from it.
     */
    private Activity mActivity;


    public InqueryResultItemAdapter(Activity activity, List<DiagnosticResultItem> items) {
        mItems = items;
        mActivity = activity;
        mLayoutInflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DiagnosticResultItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder mViewHolder;
        // The row is inflated without a parent only when there is no view to recycle; otherwise
        // the tag gives back the cached holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.activity_inquiry_result_info_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final DiagnosticResultItem item = getItem(position);
        // Only these three name constants restyle the row: the first two share a button text with
        // different colours, and the third changes the text. Other names keep whatever text,
        // colour and background the recycled view had before.
        if ("\u8d34\u58eb".equals(item.getResultItemName())) {
            mViewHolder.tvCheck.setText("\u67e5\u770b");
            mViewHolder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.yellow_1));
            mViewHolder.tvCheck.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.yellow_total_corner));
        } else if ("\u8b66\u793a".equals(item.getResultItemName())) {
            mViewHolder.tvCheck.setText("\u67e5\u770b");
            mViewHolder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.red_2));
            mViewHolder.tvCheck.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.red_total_corner));
        } else if ("\u8bca\u65ad".equals(item.getResultItemName())) {
            mViewHolder.tvCheck.setText("\u8fdb\u5165");
            mViewHolder.tvContent.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            mViewHolder.tvCheck.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.green_total_corner));
        }
        // Name and title are joined by a colon, e.g. "A" and "B" give "A:B".
        mViewHolder.tvContent.setText(item.getResultItemName() + ":" + item.getResultTitle());
        // Only the check button takes clicks. The listener is set again on each bind so it reports
        // this row's position and item.
        mViewHolder.tvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.click(position, item);
                }
                // Runs after the callback, so the list shows any change the callback made.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 子项点击回调
     */
    public interface CallBack {

        void click(int position, DiagnosticResultItem item);
    }


    private class ViewHolder {
        private TextView tvCheck,tvContent;

        public void initViews(View rootView) {
            tvContent = (TextView) rootView.findViewById(R.id.tv_Content);
            tvCheck = (TextView) rootView.findViewById(R.id.tv_check);
        }
    }

}
