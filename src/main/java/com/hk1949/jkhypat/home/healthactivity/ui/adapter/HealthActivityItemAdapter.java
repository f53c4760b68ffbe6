/*
 * Binds each health activity in the list to a row showing its picture, name, date range and
 * summary, and then either a join button or a status image. getView reuses rows through a
 * ViewHolder kept in the view's tag, then calls initValue to fill the views and initEvent to
 * attach click handlers. The status part depends on two checks: an end time earlier than now shows
 * the "over" image, a null registration list shows the join button, and anything else shows the
 * "joined" image. Button and row clicks pass the row position to the JoinListener given through
 * setJoinListener, if one is set.
 */
package com.hk1949.jkhypat.home.healthactivity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;

public class HealthActivityItemAdapter extends BaseListAdapter<HealthActivity> {

    /**
     * Optional; while it is null, taps on the join button and on the row do nothing.
     */
    private JoinListener joinListener;

    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    public HealthActivityItemAdapter(Context context, List<HealthActivity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        // A new row is inflated only when there is none to recycle; passing false keeps the
        // inflater from attaching it to parent, which the list does itself, and the holder goes
        // into the tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_health_activity_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Values and listeners are reset on every call because a recycled row still carries the
        // visibility and click handlers of whatever position it showed before.
        initValue(mViewHolder, position);
        initEvent(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder mViewHolder, final int position) {
        // Each item must have non-null activity info, since every line below calls into it without
        // a check.
        HealthActivity healthActivity = mDatas.get(position);

        ImageLoader.displayImage(healthActivity.getActivityInfo().getActivityPic(), mViewHolder.ivAcitivtyPic, ImageLoader.getCommon(R.drawable.default_baogao_tupian));

        mViewHolder.tvActivityName.setText(healthActivity.getActivityInfo().getActivityName());
        // Both ends are parsed with the full date-time pattern and shown with only the day part,
        // joined by a hyphen after the label.
        mViewHolder.tvActivityTime.setText("活动时间："
                + DateUtil.getFormatDate(healthActivity.getActivityInfo().getActivityStartDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                + "-"
                + DateUtil.getFormatDate(healthActivity.getActivityInfo().getActivityEndDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        mViewHolder.tvActivityDes.setText(healthActivity.getActivityInfo().getSummary());


        //判断活动是否已过期，若过期则直接显示已过期，若未过期则显示是否加入该活动
        long endTime = DateUtil.getTimeInMills(healthActivity.getActivityInfo().getActivityEndDateTime(), "yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // The check is strict, so an activity whose end time equals the current millisecond still
        // counts as open.
        if (endTime < now) {
            // Each branch sets the visibility of both views, so a recycled row can't keep a button
            // or image left from an earlier position.
            mViewHolder.btnActivity.setVisibility(View.GONE);
            mViewHolder.ivCondition.setVisibility(View.VISIBLE);
            mViewHolder.ivCondition.setImageResource(R.drawable.p_activity_over);

        } else {
            // Only null means "not joined"; an empty registration list still leads to the "joined"
            // image.
            if (healthActivity.getPersonActivityRegisters() == null) {
                mViewHolder.btnActivity.setVisibility(View.VISIBLE);
                mViewHolder.ivCondition.setVisibility(View.GONE);
            } else {
                mViewHolder.btnActivity.setVisibility(View.GONE);
                mViewHolder.ivCondition.setVisibility(View.VISIBLE);
                mViewHolder.ivCondition.setImageResource(R.drawable.p_activity_has_join);
            }
        }
    }


    private void initEvent(ViewHolder mViewHolder, final int position) {

        //加入活动
        mViewHolder.btnActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so a listener set after the rows were bound
                // is still used; position is the final parameter captured for this bind.
                if (joinListener != null) {
                    joinListener.joinActivity(position);
                }

            }
        });

        //进入活动详情
        mViewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row goes to lookDetail, while a tap on the button goes to
                // joinActivity.
                if (joinListener != null) {
                    joinListener.lookDetail(position);
                }
            }
        });
    }


    /**
     * Caches the child views of one inflated row so that binding only sets values.
     */
    private class ViewHolder {

        private ImageView ivAcitivtyPic;
        private TextView tvActivityName;
        private TextView tvActivityDes;
        private TextView tvActivityTime;
        private Button btnActivity;
        private ImageView ivCondition;
        private View layoutItem;

        /**
         * The ids must exist in adapter_health_activity_item, because each view is cast to its
         * widget type when the row is first built.
         */
        public ViewHolder(View view) {
            layoutItem = view.findViewById(R.id.layout_item);
            ivAcitivtyPic = (ImageView) view.findViewById(R.id.iv_acitivty_pic);
            tvActivityName = (TextView) view.findViewById(R.id.tv_activity_name);
            tvActivityDes = (TextView) view.findViewById(R.id.tv_activity_des);
            tvActivityTime = (TextView) view.findViewById(R.id.tv_activity_time);
            btnActivity = (Button) view.findViewById(R.id.btn_activity);
            ivCondition = (ImageView) view.findViewById(R.id.iv_condition);
        }


    }

    /**
     * Both callbacks get the adapter position, which the implementer maps back to its own copy of
     * the list.
     */
    public interface JoinListener {
        void joinActivity(int position);

        void lookDetail(int position);
    }
}
