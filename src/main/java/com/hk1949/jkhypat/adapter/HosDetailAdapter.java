/*
 * Shows a list of physical-exam packages. Each row has an image, the package and hospital names, a
 * target-group label, a struck-through original price and a promotional price. Target-group text
 * comes from the crowds map, keyed by each package's appropriate-crowd value. Tapping a row opens
 * PhysicalExamDetailActivity with the package and postAge as extras.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HosDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    //商品信息
    ArrayList<PhysicalExamService> serviceDatas = new ArrayList<>();
    //人群信息
    HashMap<String, String> crowds = new HashMap<>();
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Not shown in the list; it is only forwarded to the detail screen.
     */
    double postAge;

    /**
     * Sets only the context, so the list stays empty and getCount returns 0.
     */
    public HosDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list and map by reference, so later changes to them show up after the
     * next redraw.
     */
    public HosDetailAdapter(Context context, ArrayList<PhysicalExamService> serviceDatas, HashMap<String, String> crowds, double postAge) {
        this.context = context;
        this.serviceDatas = serviceDatas;
        mInflater = LayoutInflater.from(context);
        this.crowds = crowds;
        this.postAge = postAge;
    }

    @Override
    public int getCount() {
        return serviceDatas.size();
    }

    @Override
    public PhysicalExamService getItem(int position) {
        return serviceDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_phy_exam_detail_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final PhysicalExamService bean = getItem(position);
        // The same default drawable is passed for all three ImageLoader.getCommon arguments.
        ImageLoader.displayImage(bean.getPackagePic(), mViewHolder.imageView,
                ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,
                        R.drawable.default_liebiao_fuwu,
                        R.drawable.default_liebiao_fuwu));
        // With an empty map, the target-group text is not set in this call. A key whose label
        // StringUtil.isNull rejects shows only the prefix.
        if (!crowds.isEmpty()) {
            if (!StringUtil.isNull(crowds.get(bean.getAppropriateCrowd()))) {
                mViewHolder.tvMemRange.setText("适宜人群：" + crowds.get(bean.getAppropriateCrowd()));
            } else {
                mViewHolder.tvMemRange.setText("适宜人群：");
            }
        }
        mViewHolder.tvExamName.setText(bean.getPackageName());
        mViewHolder.tvHosName.setText(bean.getHospitalBasicInfo().getHospitalName());
        // The original price is formatted by NumberUtil.formatValue and prefixed with ¥.
        String sPriceSale = NumberUtil.formatValue(bean.getPriceOrigin());
        mViewHolder.tvOrginPrice.setText("¥" + sPriceSale);
        // The promotional price is converted with doubleValue() before formatting and gets a 元
        // suffix.
        String sPricePromote = NumberUtil.formatValue(bean.getPricePromote().doubleValue());
        // setFlags replaces every paint flag with strike-through alone, which is why antialiasing
        // is switched back on right after.
        mViewHolder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mViewHolder.tvOrginPrice.getPaint().setAntiAlias(true);
        mViewHolder.tvActualPrice.setText(sPricePromote + "元");
        //加点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhysicalExamDetailActivity.class);
                intent.putExtra("phyHosInfo", bean);
                intent.putExtra("postAge", postAge);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private void initViews(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            tvHosName = (TextView) view.findViewById(R.id.tvHosName);
            tvExamName = (TextView) view.findViewById(R.id.tvExamName);
            tvMemRange = (TextView) view.findViewById(R.id.tvMemRange);
            tvOrginPrice = (TextView) view.findViewById(R.id.tvOrginPrice);
            tvActualPrice = (TextView) view.findViewById(R.id.tvActualPrice);
        }

        private ImageView imageView;
        private TextView tvHosName;
        private TextView tvExamName;
        private TextView tvMemRange;
        private TextView tvOrginPrice;
        private TextView tvActualPrice;
    }
}
