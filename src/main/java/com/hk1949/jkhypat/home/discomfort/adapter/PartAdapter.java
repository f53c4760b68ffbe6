/*
 * Lists body parts, each row showing the part name and a grid of that part's symptoms. The name's
 * color is chosen by position % 5, and the grid is drawn by a DiscomfortAdapter given the same
 * index. A tap in a grid flips the symptom bean's isChoose flag and repaints the tapped cell in
 * place, so the beans in mDatas hold what is selected. getDiscomfort walks every part and symptom
 * in order and joins the chosen labels, which the activity sends when saving.
 */
package com.hk1949.jkhypat.home.discomfort.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.home.discomfort.NewDiscomfortBean;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.NoScrollGridView;

import java.util.List;

public class PartAdapter extends BaseListAdapter<NewDiscomfortBean> {


    public PartAdapter(Context context, List<NewDiscomfortBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discomfort, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewDiscomfortBean newDiscomfortBean = mDatas.get(position);
        holder.tvPart.setText(newDiscomfortBean.getBodyPosition());
        // Captured as final for the click listener; it is this row's part position, distinct from
        // the grid cell position the listener receives.
        final int index = position;
        // Rows 0 and 5 both use discomfort_1_click, row 6 uses discomfort_2_click, and so on; the
        // name text and the view_part strip get the same color.
        switch (index%5) {
            case 0:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_1_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_1_click));
                break;

            case 1:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_2_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_2_click));
                break;

            case 2:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_3_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_3_click));
                break;

            case 3:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_4_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_4_click));
                break;

            case 4:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_5_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_5_click));
                break;
        }

        List<NewDiscomfortBean.DiscomfortsBean> discomforts = newDiscomfortBean.getDiscomforts();

        // A new grid adapter is created on every bind, so a recycled row shows the symptoms of its
        // current part.
        DiscomfortAdapter discomfortAdapter = new DiscomfortAdapter(mContext, discomforts, index);
        holder.gvContent.setAdapter(discomfortAdapter);
        // The listener is also replaced on each bind, so the captured index always matches the
        // data shown.
        holder.gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's label is taken as the first child of its root LinearLayout, so
                // item_gv_text must keep that structure.
                TextView tvUeName = (TextView) ((LinearLayout)view).getChildAt(0);
                // The flag is read from mDatas rather than from the view; the cell is then
                // repainted to the opposite state and the flag flipped. For example, tapping a
                // chosen chip in row 2 sets bg_discomfort_3 and black text.
                if (mDatas.get(index).getDiscomforts().get(position).isChoose()){
                    switch (index%5) {
                        case 0:
                            view.setBackgroundResource(R.drawable.bg_discomfort_1);
                            break;
                        case 1:
                            view.setBackgroundResource(R.drawable.bg_discomfort_2);
                            break;
                        case 2:
                            view.setBackgroundResource(R.drawable.bg_discomfort_3);
                            break;
                        case 3:
                            view.setBackgroundResource(R.drawable.bg_discomfort_4);
                            break;
                        case 4:
                            view.setBackgroundResource(R.drawable.bg_discomfort_5);
                            break;
                    }
                    // Flipping the bean keeps the choice when the cell is redrawn later, because
                    // DiscomfortAdapter paints from isChoose.
                    mDatas.get(index).getDiscomforts().get(position).setChoose(false);
                    tvUeName.setTextColor(Color.BLACK);
                }else {
                    switch (index%5) {
                        case 0:
                            view.setBackgroundResource(R.drawable.bg_discomfort_1_click);
                            break;
                        case 1:
                            view.setBackgroundResource(R.drawable.bg_discomfort_2_click);
                            break;
                        case 2:
                            view.setBackgroundResource(R.drawable.bg_discomfort_3_click);
                            break;
                        case 3:
                            view.setBackgroundResource(R.drawable.bg_discomfort_4_click);
                            break;
                        case 4:
                            view.setBackgroundResource(R.drawable.bg_discomfort_5_click);
                            break;
                    }
                    mDatas.get(index).getDiscomforts().get(position).setChoose(true);
                    tvUeName.setTextColor(Color.WHITE);
                }
            }
        });


        return convertView;
    }

    /**
     * Joins the labels of all chosen symptoms across all parts, in list order, separated by
     * commas. With A chosen in part 0 and B chosen in part 1, the loop builds "A,B," and cutting
     * the last character gives "A,B".
     */
    public String getDiscomfort(){
        String disStr = "";
        List<NewDiscomfortBean.DiscomfortsBean> discomforts;
        for (NewDiscomfortBean mData : mDatas) {
            discomforts = mData.getDiscomforts();
            for (NewDiscomfortBean.DiscomfortsBean discomforts1 : discomforts) {
                if (discomforts1.isChoose()){
                    disStr +=discomforts1.getLabel()+",";
                }
            }
        }
        // The isNull check guards substring, which would throw on an empty string because the end
        // index would be -1.
        disStr = StringUtil.isNull(disStr)?"":disStr.substring(0,disStr.length()-1);
        return disStr;
    }

    private class ViewHolder {
        private TextView tvPart;
        private View viewPart;
        private NoScrollGridView gvContent;
        public ViewHolder(View rootView) {
            tvPart = (TextView) rootView.findViewById(R.id.tv_part);
            viewPart = rootView.findViewById(R.id.view_part);
            gvContent = (NoScrollGridView) rootView.findViewById(R.id.gv_content);
        }
    }
}
