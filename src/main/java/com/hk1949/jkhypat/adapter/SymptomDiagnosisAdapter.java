/*
 * Drives a list of body parts in which one row is shown as chosen. The chosen index lives in
 * choice and is recomputed in notifyDataSetChanged from bodyPartCode: the first row with an equal
 * part code is chosen, or row 0 when no code is set, and the callback is told which row was
 * picked. getView draws the chosen row with a white background, a left marker, the normal picture
 * and a green title. Other rows get grey, no marker, the shadow picture and a black title. A tap
 * stores that row's code and refreshes, which selects and reports it.
 */
package com.hk1949.jkhypat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.BodyItemBean;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;

public class SymptomDiagnosisAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BodyItemBean> bodyLists;
    String bodyPartCode;
    /**
     * Starts at 0, so until notifyDataSetChanged runs the first row is drawn as chosen, even if
     * bodyPartCode names another part.
     */
    private int choice = 0;

    public int getChoice() {
        return choice;
    }

    /**
     * The constructor neither computes choice nor calls the callback. To select the row matching
     * bodyPartCode, call notifyDataSetChanged, after setCallBack if the selection should be
     * reported.
     */
    public SymptomDiagnosisAdapter(Activity context, ArrayList<BodyItemBean> bodyLists, String bodyPartCode) {
        inflater = LayoutInflater.from(context);
        this.bodyLists = bodyLists;
        this.bodyPartCode = bodyPartCode;
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (!StringUtil.isNull(bodyPartCode)) {
            // The loop returns at the first match, so with codes ["A","B","B"] and code "B" the
            // index is 1. If no row matches, choice keeps its old value and no callback is made. A
            // row with a null part code throws here.
            for (int i = 0; i < bodyLists.size(); i++) {
                BodyItemBean bean = bodyLists.get(i);
                if (bean.getPartCode().equals(bodyPartCode)) {
                    choice = i;
                    if(callBack!=null)
                        callBack.select(choice,getItem(choice));
                    return;
                }
            }
        } else {
            // With no code, the first row is chosen. On an empty list the callback is not called.
            choice = 0;
            if(callBack!=null && !bodyLists.isEmpty())
                callBack.select(choice,getItem(choice));
        }
    }

    @Override
    public int getCount() {
        return bodyLists.size();
    }

    @Override
    public BodyItemBean getItem(int position) {
        return bodyLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diagnosis_listview, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BodyItemBean body = getItem(position);
        holder.tvTitle.setText(body.getPartName());

        // Both branches set all four properties, so a recycled row never keeps the look of its
        // other state.
        if (position == choice) {
            holder.layoutBody.setBackgroundColor(Color.WHITE);
            holder.viewLeft.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(body.getPartPic(), holder.ivIcon, ImageLoader.getCommon());
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.green_1));
        } else {
            holder.layoutBody.setBackgroundColor(Color.parseColor("#ECECEC"));
            holder.viewLeft.setVisibility(View.GONE);
            ImageLoader.displayImage(body.getPartPicShadow(), holder.ivIcon, ImageLoader.getCommon());
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black_text));
        }

        holder.layoutBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the code keeps the tapped row selected when notifyDataSetChanged
                // recomputes choice. When the refresh already reported this row, the callback is
                // not called again below.
                choice = position;
                bodyPartCode = body.getPartCode();
                notifyDataSetChanged();
                if(callBack!=null && choice != position)
                    callBack.select(position,body);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private View viewLeft;
        private View layoutBody;

        private void initView(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            viewLeft = v.findViewById(R.id.viewLeft);
            layoutBody = v.findViewById(R.id.layout_body);
        }
    }
    private CallBack callBack;

    public interface CallBack {
        public void select(int postion, BodyItemBean bean);
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;

    }
}
