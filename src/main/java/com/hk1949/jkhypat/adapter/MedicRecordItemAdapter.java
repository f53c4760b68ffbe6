/*
 * Shows medication records as medic_add_record_item rows with the drug name, amount plus unit, and
 * intake time as hours and minutes. A long press greys the row and opens a confirmation dialog. On
 * confirm, the record's recordIdNo goes to the listener set through setDeleteListener and a
 * RefreshMedicRecord event is posted on the default EventBus. On cancel or any other dismissal,
 * the row turns white again. Because every bind resets the background to white, a recycled row
 * never keeps the grey highlight.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.MedicRecordBean;
import com.hk1949.jkhypat.event.RefreshMedicRecord;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MedicRecordItemAdapter extends BaseAdapter {

    private ArrayList<MedicRecordBean> recordLists;
    private LayoutInflater inflater;
    /**
     * One 24-hour "HH:mm" formatter is shared by all rows; it uses the default time zone and keeps
     * only hour and minute.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    private Context context;

    public MedicRecordItemAdapter(Context context, ArrayList<MedicRecordBean> records) {
        this.context = context;
        // Any Context works here because the inflater comes from LayoutInflater.from; the same
        // context is also used to build the delete dialog.
        inflater = LayoutInflater.from(context);
        recordLists = records;

    }

    @Override
    public int getCount() {
        return recordLists.size();
    }

    @Override
    public MedicRecordBean getItem(int position) {
        return recordLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medic_add_record_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initView(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final MedicRecordBean record = getItem(position);
        mViewHolder.tvMedicName.setText(record.getDrugName());

        // Amount and unit are joined with no separator, e.g. amount 2 and unit mg show as "2mg".
        mViewHolder.tvNum.setText(record.getDrugUseAmount() + record.getDrugUseUnit());
        // Long.valueOf turns the eat time into a millisecond value that the formatter renders as
        // time of day, e.g. 0 shows 08:00 in a UTC+8 zone.
        mViewHolder.tvTime.setText(sdf.format(Long.valueOf(record.getEatTime())));

        // Held in a final local so the long-press and dialog listeners can recolour this row's
        // info area.
        final View viewInfo = mViewHolder.layoutInfo;

        // Set again on each bind so the dialog acts on this row's record and view.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Greys the row while the dialog is open, marking which record is about to be
                // removed.
                viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.GRAY,
                        Color.parseColor("#FFA9A9A9")));
                final NormalDialog dialog = DialogFactory.showNormalDialog(context, "确认删除该条记录！");
                dialog.setTitle("提示");
                dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Logger.e("onLongClick", " recordIdNo value " + record.recordIdNo);
                        // The list is not changed here; the row goes away only when the listener
                        // or a RefreshMedicRecord subscriber reloads the data.
                        mOnDeleteListener.delete(record.recordIdNo);
                        // The event is posted after the delete call returns, so subscribers run
                        // after the listener has acted.
                        EventBus.getDefault().post(new RefreshMedicRecord());
                    }
                });
                dialog.setChoiceOneButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE,
                                Color.parseColor("#FFFFFF")));
                    }
                });
                // Covers closing by back press or outside touch; dismissing from either button
                // also runs this, so every way of closing restores the white background.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE,
                                Color.parseColor("#FFFFFF")));
                    }
                });
                // Returning false leaves the long press unconsumed, so the view also runs its
                // normal handling after the dialog opens.
                return false;
            }
        });

        // Resets on each bind so a recycled row that was greyed by an earlier long press shows
        // white.
        viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE, Color.parseColor("#FFFFFF")));

        return convertView;
    }

    /**
     * Called without a null check on confirm, so setDeleteListener must be called before any
     * deletion is confirmed.
     */
    private OnDeleteListener mOnDeleteListener;

    public void setDeleteListener(OnDeleteListener listener) {
        this.mOnDeleteListener = listener;
    }

    public interface OnDeleteListener {
        void delete(int recordId);
    }

    public class ViewHolder {
        public TextView tvMedicName, tvNum, tvTime;
        public View layoutInfo;

        public void initView(View v) {
            tvMedicName = (TextView) v.findViewById(R.id.tv_medicName);
            tvNum = (TextView) v.findViewById(R.id.tv_num);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            layoutInfo = v.findViewById(R.id.layout_info);
        }
    }
}
