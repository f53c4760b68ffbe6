/*
 * Shows one rating bar per evaluation label and remembers each row's rating by position in
 * mRatings, so rows scrolled away come back with their stars. When the user changes a rating, it
 * is stored first and then passed to the callback as a whole number.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.Logger;

public class EvaluateOrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mEvaluates = new String[]{};
    private CallBack callBack;
    /**
     * Keyed by row position; a row never rated reads back as 0.
     */
    private SparseArray<Float> mRatings = new SparseArray<Float>();

    public EvaluateOrderAdapter(Context context, String[] evaluates) {
        this.context = context;
        this.mEvaluates = evaluates;
        mInflater = LayoutInflater.from(context);
    }

    private Context context;

    @Override
    public int getCount() {
        // Row count is the label array length; the array is the caller's own, held as passed.
        return mEvaluates.length;
    }

    @Override
    public String getItem(int position) {
        return mEvaluates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.public_evaluate_service,
                    null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.tvEvaluateExplain.setText(getItem(position));
        // Restore the row's rating before the listener is attached, so rebinding reports nothing.
        mViewHolder.rbarComposite.setOnRatingBarChangeListener(null);
        mViewHolder.rbarComposite.setRating(mRatings.get(position, 0.0f));
        // The listener captures this bind's position, so each reused bar reports into the right
        // slot.
        mViewHolder.rbarComposite.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Saved before the callback so the value survives recycling even when no callback
                // is set.
                mRatings.put(position, rating);
                if (null != callBack) {
                    Logger.e("gjj"," rating value "+rating);
                    // The float rating is cast to int, dropping any fraction: 3.5 stars is
                    // reported as 3.
                    callBack.select(position, (int) rating);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private TextView tvEvaluateExplain;
        private RatingBar rbarComposite;

        private void initViews(View view) {
            tvEvaluateExplain = (TextView) view
                    .findViewById(R.id.tv_evaluate_explain);

            rbarComposite = (RatingBar) view.findViewById(R.id.rbar_composite);
        }

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the row position and its truncated rating each time a rating bar changes after
     * binding.
     */
    public interface CallBack {
        void select(int position, int rating);
    }
}
