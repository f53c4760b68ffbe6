/*
 * Binds a list of AssessFactor answers to numbered result rows, each showing a 1-based question
 * number, the factor's content and its selected answer. The data and context come from the
 * inherited BaseListAdapter fields. Rows reuse recycled views through a ViewHolder stored as the
 * view's tag.
 */
package com.hk1949.jkhypat.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;

import java.util.List;

public class AssessmentResultListAdapter extends BaseListAdapter<AssessFactor> {

    public AssessmentResultListAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_assessment_result_item, viewGroup, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        AssessFactor assessFactor = mDatas.get(position);
        // Numbering is 1-based: position 0 is shown as "1." and position 4 as "5.".
        viewHolder.tvQuestionId.setText((position + 1) + ".");
        viewHolder.tvQuestionAnswer.setText(assessFactor.getSelectAnswer());
        viewHolder.tvQuestionName.setText(assessFactor.getFactorContent());
    }

    /**
     * The holder caches the row's child views once per inflated layout, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        private TextView tvQuestionId;
        private TextView tvQuestionName;
        private ImageView ivArrow;
        private TextView tvQuestionAnswer;

        public ViewHolder(View view) {
            tvQuestionId = (TextView) view.findViewById(R.id.tv_question_id);
            tvQuestionName = (TextView) view.findViewById(R.id.tv_question_name);
            tvQuestionAnswer = (TextView) view.findViewById(R.id.tv_question_answer);
            ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        }
    }
}
