/*
 * Lists exam package types and highlights the one equal to packageType; the other rows keep the
 * text colours their layout defines. Clicking a row stores its package as packageType, redraws the
 * list so the highlight moves, and reports the position and package through CallBack. Each row
 * carries a ViewHolder tag set at inflation, so a recycled row reuses its views and its saved
 * default colours.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.PackageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检包适配器
 */
public class PhysicalExamTypeAdapter extends BaseAdapter {
    private List<PackageType> mDatas = new ArrayList<>();
    Context context;
    LayoutInflater mLayoutInflater;
    int choice = 0;
    private CallBack callBack;
    /**
     * Current selection, compared with PackageType.equals in getView; by the equals contract a
     * null value matches no row, so nothing is highlighted.
     */
    private PackageType packageType;

    public PhysicalExamTypeAdapter(PackageType type, List<PackageType> datas, Context context) {
        this.mDatas = datas;
        this.packageType = type;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public PackageType getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.left_single_line, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final TextView name = mViewHolder.tvName;
        mViewHolder.tvName.setText(getItem(position).getLabel());
        // A colour is set in both branches because views are recycled; otherwise a row could keep
        // the highlight from a package shown earlier.
        if (getItem(position).equals(packageType)) {
            mViewHolder.tvName.setTextColor(Color.parseColor("#EC6941"));
        } else {
            mViewHolder.tvName.setTextColor(mViewHolder.defaultColors);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight goes straight onto the clicked row's TextView. getView sets the
                // label and the colour from packageType.
                name.setTextColor(Color.parseColor("#EC6941"));
                choice = position;
                packageType = getItem(position);
                // Rebinding every row moves the highlight off the previous selection.
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.select(position, packageType);
                }
            }
        });
        return convertView;
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }

    public interface CallBack {
        void select(int position, PackageType type);
    }

    private class ViewHolder {

        public TextView tvName;
        /**
         * Captured right after inflation, before any highlight is applied, so it holds the
         * layout's own colour state list for restoring unselected rows.
         */
        public ColorStateList defaultColors;

        public void initViews(View rootView) {
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            defaultColors = tvName.getTextColors();
        }
    }
}
