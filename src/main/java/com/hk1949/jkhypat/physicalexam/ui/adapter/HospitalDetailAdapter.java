/*
 * Lists physical exam packages, each row showing the package picture, name, hospital name, the
 * crowd it suits, a struck-through original price and a promotional price. Each package's crowd
 * code is looked up in the crowds map to get its display text.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PhysicalExamService> serviceDatas = new ArrayList<PhysicalExamService>();
    /**
     * Maps a package's appropriate-crowd code to the text shown after the crowd label.
     */
    Map<String, String> crowds = new HashMap<>();
    double postAge;

    public HospitalDetailAdapter(Context context) {
        this.context = context;
    }
    /**
     * Holds the caller's list and map themselves, so later changes to them appear on the next
     * redraw.
     */
    public  HospitalDetailAdapter(Context context, List<PhysicalExamService> serviceDatas, Map<String, String> crowds, double postAge){
        this.context=context;
        this.serviceDatas=serviceDatas;
        this.mInflater=LayoutInflater.from(context);
        this.crowds=crowds;
        this.postAge=postAge;
    }


    private Context context;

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
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_phy_exam_detail_item,
                    null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        PhysicalExamService bean = getItem(position);
        ImageLoader.displayImage(bean.getPackagePic(), mViewHolder.imageView, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
        // The crowd line is written only when the map has entries; a code that maps to nothing, or
        // to a value StringUtil.isNull rejects, leaves just the label.
        if (!crowds.isEmpty()) {
            if (!StringUtil.isNull(crowds.get(bean.getAppropriateCrowd()))) {
                mViewHolder.tvMemRange.setText("适宜人群：" + (crowds.get(bean.getAppropriateCrowd())));
            } else {
                mViewHolder.tvMemRange.setText("适宜人群：");
            }
        }
        mViewHolder.tvExamName.setText(bean.getPackageName());
        // A package without hospital info clears the name so a recycled row doesn't show another
        // hospital.
        if (bean.getHospitalBasicInfo() != null) {
            mViewHolder.tvHosName.setText(bean.getHospitalBasicInfo().getHospitalName());
        } else {
            mViewHolder.tvHosName.setText("");
        }
        // The original price is formatted by NumberUtil and shown after ¥; the promotional price
        // goes to tvActualPrice with 元 after it.
        String sPriceSale = NumberUtil.formatValue(bean.getPriceOrigin());
        mViewHolder.tvOrginPrice.setText("¥" + sPriceSale);
        // getPricePromote is unboxed with doubleValue, so a null promotional price throws here.
        String sPricePromote = NumberUtil.formatValue(bean.getPricePromote().doubleValue());
        // setFlags replaces all paint flags with the strike-through one, which clears
        // anti-aliasing, so the next line turns it back on.
        mViewHolder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mViewHolder.tvOrginPrice.getPaint().setAntiAlias(true);
        mViewHolder.tvActualPrice.setText(sPricePromote + "元");

        return convertView;
    }

    private class ViewHolder {
        private ImageView imageView;
        private TextView tvHosName, tvMemRange, tvExamName,
                tvOrginPrice, tvActualPrice;

        private void initViews(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            tvHosName = (TextView) view.findViewById(R.id.tvHosName);
            tvExamName = (TextView) view.findViewById(R.id.tvExamName);
            tvMemRange = (TextView) view.findViewById(R.id.tvMemRange);
            tvOrginPrice = (TextView) view.findViewById(R.id.tvOrginPrice);
            tvActualPrice = (TextView) view.findViewById(R.id.tvActualPrice);
        }
    }
}
