/*
 * Draws the symptom chips of one body part in a grid. Each chip's background comes from one of
 * five palettes chosen by index % 5. The bean's isChoose flag picks the selected or plain drawable
 * of that palette, with white or black text to match, and long labels get a smaller font.
 * Selection is toggled elsewhere on these same beans, so any redraw here reflects it.
 */
package com.hk1949.jkhypat.home.discomfort.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.home.discomfort.NewDiscomfortBean;

import java.util.List;

public class DiscomfortAdapter extends BaseListAdapter<NewDiscomfortBean.DiscomfortsBean>{

    /**
     * Position of the owning body part; PartAdapter passes its row position, so all chips of one
     * part share a palette.
     */
    int index = 0;
    public DiscomfortAdapter(Context context, List<NewDiscomfortBean.DiscomfortsBean> datas,int index) {
        super(context, datas);
        this.index = index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse their holder through the view tag, so the background, color and size
        // below must be set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_text, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if( mDatas.get(position).isChoose()){
            // For example, index 7 gives 7 % 5 = 2 and the third palette; a negative index would
            // match no case and leave the background as it was.
            switch (index % 5) {
                case 0:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_1_click);
                    break;
                case 1:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_2_click);
                    break;
                case 2:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_3_click);
                    break;
                case 3:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_4_click);
                    break;
                case 4:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_5_click);
                    break;
            }
            holder.tvUeName.setTextColor(Color.WHITE);
        }else {
            switch (index % 5) {
                case 0:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_1);
                    break;
                case 1:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_2);
                    break;
                case 2:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_3);
                    break;
                case 3:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_4);
                    break;
                case 4:
                    convertView.setBackgroundResource(R.drawable.bg_discomfort_5);
                    break;
            }

            holder.tvUeName.setTextColor(Color.BLACK);
        }

        String disStr = mDatas.get(position).getLabel();
        // A 6-character label drops to 13sp. Shorter labels are set back to the size recorded at
        // inflation, because a recycled view may still carry 13sp from a longer label.
        if (disStr.length()>5) {
            holder.tvUeName.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        } else {
            holder.tvUeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        }

        holder.tvUeName.setText(disStr);

        return convertView;
    }

    private class ViewHolder {
        private TextView tvUeName;
        private float defaultTextSize;
        public ViewHolder(View rootView) {
            tvUeName = (TextView) rootView.findViewById(R.id.tv_ue_name);
            // Read before any resize, so it holds the layout's own size; getTextSize reports
            // pixels, which is why the reset uses COMPLEX_UNIT_PX.
            defaultTextSize = tvUeName.getTextSize();
        }
    }
}
