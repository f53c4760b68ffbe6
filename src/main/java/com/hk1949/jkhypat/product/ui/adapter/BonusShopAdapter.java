/*
 * Renders bonus entries in a list, giving each row an available, expired or used look based on the
 * bonus's status code and on its use-end time compared with the current time. getView inflates or
 * reuses a row with its ViewHolder, and initValue runs its status checks in sequence; each
 * matching branch rewrites the same views, so the last one that matches decides the look. Rows
 * whose bonus is not locally selected are then greyed, and isEnabled reports those same rows as
 * not clickable. The bonus detail text is split on newlines into a summary line and a condition
 * line.
 */
package com.hk1949.jkhypat.product.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.product.data.mode.BounsShopBean;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.NumberUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BonusShopAdapter extends BaseListAdapter<BounsShopBean> {

    public BonusShopAdapter(Context context, List<BounsShopBean> datas) {
        super(context, datas);
    }

    /**
     * Caches the row's views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        private TextView amount;
        private TextView title;
        private TextView summary;
        private TextView condition;
        private TextView date;
        private ImageView bonus;
        private ImageView status;

        public ViewHolder(View rootView) {
            amount = (TextView) rootView.findViewById(R.id.amount);
            title = (TextView) rootView.findViewById(R.id.title);
            summary = (TextView) rootView.findViewById(R.id.summary);
            condition = (TextView) rootView.findViewById(R.id.condition);
            date = (TextView) rootView.findViewById(R.id.date);
            bonus = (ImageView) rootView.findViewById(R.id.bonus_icon);
            status = (ImageView) rootView.findViewById(R.id.status_icon);
        }
    }

    private void initValue(ViewHolder holder, int position) {
        BounsShopBean bonusShopBean = mDatas.get(position);
        BounsShopBean.BonusBean bonus = bonusShopBean.getBonus();

        // A fresh formatter is built for every row, and the time is formatted in the device's
        // default time zone.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = sdf.format(cal.getTimeInMillis());
        Log.e("WR curTime", curTime);
        Log.e("WR UseEndDate", bonus.getUseEndDate());
        // Timestamps share one format, so string comparison follows chronological order
        if (bonus.getCurrentStatus().equals("0")
                && curTime.compareTo(bonus.getUseEndDate()) <= 0) {
            // A bonus counts as available only with status "0" and an end time not yet passed; an
            // end time exactly equal to now still counts because the test is <= 0.
            showAvaliableStatusBonus(holder, bonus);
        }

        // Any bonus past its end time gets the expired look whatever its status, overwriting the
        // available look.
        if (curTime.compareTo(bonus.getUseEndDate()) > 0) {
            showOutOfDateStatusBonus(holder, bonus);
        }

        // This check runs last, so a bonus with status "1" shows as used even when its end time
        // has also passed.
        if ("1".equals(bonus.getCurrentStatus())) {
            showUsedStatusBonus(holder, bonus);
        }

        // Greying is applied after the status branch and changes only colours, the date background
        // and the bonus icon, leaving the texts and the status badge as that branch set them.
        if (!bonus.isLocSelected()) {
            setGray(holder);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Matches the greying in initValue: only locally selected bonuses can be clicked.
        return mDatas.get(position).getBonus().isLocSelected();
    }

    private void setGray(ViewHolder holder) {
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
    }

    /**
     * Status badge is hidden here because a recycled row may still show the badge of an expired or
     * used bonus.
     */
    private void showAvaliableStatusBonus(ViewHolder holder, BounsShopBean.BonusBean bonus) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.red_1));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.yellow_1));
        // The end time is converted from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd" and placed on a
        // second line under the label.
        holder.date.setText("有效期至\n"
                + DateUtil.getFormatDate(bonus.getUseEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_normal);
        holder.bonus.setImageResource(R.drawable.bonus_normal);
        holder.status.setVisibility(View.GONE);
    }

    /**
     * Greys every text and shows the out-of-date badge; the texts themselves are the same as in
     * the available look.
     */
    private void showOutOfDateStatusBonus(ViewHolder holder, BounsShopBean.BonusBean bonus) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setText("有效期至\n"
                + DateUtil.getFormatDate(bonus.getUseEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setImageResource(R.drawable.bonus_status_out_of_date);
    }

    /**
     * Same grey styling as the expired look; only the badge image differs.
     */
    private void showUsedStatusBonus(ViewHolder holder, BounsShopBean.BonusBean bonus) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setText("有效期至\n"
                + DateUtil.getFormatDate(bonus.getUseEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setImageResource(R.drawable.bonus_status_used);
    }

    private String getSummary(BounsShopBean.BonusBean bonus) {
        // split always returns at least one element, so a detail with no newline becomes the whole
        // summary; for "A\nB\nC" the summary is "A".
        String[] arr = bonus.getBonusDetail().split("\n");
        return arr.length > 0 ? arr[0] : "";
    }

    private String getCondition(BounsShopBean.BonusBean bonus) {
        // For "A\nB\nC" the condition is "B" and "C" is never shown; a single-line detail gives an
        // empty condition.
        String[] arr = bonus.getBonusDetail().split("\n");
        return arr.length > 1 ? arr[1] : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the row's layout params
            // without adding the view to the list twice.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_bonus, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so every field a branch touches is rewritten on
        // each bind.
        initValue(holder, position);
        return convertView;
    }
}
