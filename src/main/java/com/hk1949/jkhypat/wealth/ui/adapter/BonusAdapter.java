/*
 * Renders each Bonus as a list row in one of three looks: available, out of date or used. getView
 * reuses recycled row views through a ViewHolder kept as the view tag. initValue picks the look by
 * comparing the current time, formatted as yyyy-MM-dd HH:mm:ss, with the bonus end date as plain
 * strings. Each show method sets every holder field, so a recycled row carries nothing over from
 * the bonus it showed before. The bonus detail text is split on newlines: its first line becomes
 * the summary and its second the condition.
 */
package com.hk1949.jkhypat.wealth.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.wealth.data.model.Bonus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BonusAdapter extends BaseListAdapter<Bonus> {
    public BonusAdapter(Context context, List<Bonus> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. The row layout is inflated with
        // attachToRoot false because the ListView adds the row itself. The holder is stored as the
        // tag so the findViewById lookups run once per row view, not once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.lv_bonus, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        Bonus bonus = mDatas.get(position);
        Calendar cal = Calendar.getInstance();
        // The current time is formatted in the same fixed-width, zero-padded pattern as the end
        // date, so the string compareTo below orders them the same way times would. For example, a
        // month field of 05 compares greater than 04 at the same position.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = sdf.format(cal.getTimeInMillis());
        Log.e("WR curTime",curTime);
        Log.e("WR UseEndDate",bonus.getUseEndDate());
        // Expiry outranks status. An end date in the past shows as out of date even when the
        // status is "1". Any status other than "0" before expiry shows as used, so every row is
        // fully set.
        if (bonus.getCurrentStatus().equals("0")
                &&curTime.compareTo(bonus.getUseEndDate())<=0){
            // Reached only when the status is "0" and the end date has not passed. An end time
            // equal to now still counts as available because of the <= test.
            showAvaliableStatusBonus(holder, bonus);
        } else if (curTime.compareTo(bonus.getUseEndDate())>0){
            showOutOfDateStatusBonus(holder, bonus);
        } else {
            showUsedStatusBonus(holder, bonus);
        }
    }

    /**
     * Available look: red amount, yellow condition, the normal date background and icon, and no
     * status image.
     */
    private void showAvaliableStatusBonus(ViewHolder holder, Bonus bonus) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.red_1));
        // Fake bold is set true in all three looks, so the bold state never differs between
        // recycled rows.
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.yellow_1));
        // DateUtil turns the full timestamp into a year.month.day form. The newline puts the label
        // on one line and the date on the next.
        holder.date.setText("有效期至\n" + DateUtil.getFormatDate(bonus.getUseEndDate(),
                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_normal);
        holder.bonus.setImageResource(R.drawable.bonus_normal);
        holder.status.setVisibility(View.GONE);
    }

    /**
     * Out-of-date look: gray amount and condition, the "out" date background, the used icon, and
     * the out-of-date status image shown.
     */
    private void showOutOfDateStatusBonus(ViewHolder holder, Bonus bonus) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setText("有效期至\n" + DateUtil.getFormatDate(bonus.getUseEndDate(),
                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setImageResource(R.drawable.bonus_status_out_of_date);
    }

    /**
     * Used look: identical to the out-of-date look except for the status image. Any status other
     * than "0" ends up here while the end date has not passed.
     */
    private void showUsedStatusBonus(ViewHolder holder, Bonus bonus) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setText("有效期至\n" + DateUtil.getFormatDate(bonus.getUseEndDate(),
                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setImageResource(R.drawable.bonus_status_used);
    }

    private String getSummary(Bonus bonus) {
        // split drops trailing empty strings. A detail of "\n" gives length 0, so the check
        // returns "", while an empty detail gives one empty element.
        String[] s = bonus.getBonusDetail().split("\n");
        return s.length > 0 ? s[0] : "";
    }

    private String getCondition(Bonus bonus) {
        String[] s = bonus.getBonusDetail().split("\n");
        // The condition is the second line, so "A\nB" gives "B". A detail with no newline gives
        // "", and any lines after the second are ignored.
        return s.length > 1 ? s[1] : "";
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips findViewById. The status
     * image is visible only in the out-of-date and used looks.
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
}
