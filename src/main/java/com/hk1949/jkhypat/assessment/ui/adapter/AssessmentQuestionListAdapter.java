/*
 * Lists the answer options of one assessment question as tappable rows and highlights the chosen
 * one. Each row is an entry of the answers map: its key is passed on as the answer id, and its
 * value is the shown text, prefixed with the letter at the same position. The chosen answer is the
 * entry whose key equals assessFactor's answer id. Tapping a row clears that id, asks the list to
 * redraw, reports the pick through OnSelectAnswer and colours the tapped row.
 */
package com.hk1949.jkhypat.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssessmentQuestionListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows follow the map's iteration order, because the entry for a position is found by walking
     * entrySet on every bind.
     */
    private Map<String, String> answers;
    private LayoutInflater inflater;
    /**
     * This list must hold at least as many entries as answers, since initValue reads
     * letters.get(position) for every row.
     */
    private List<String> letters = new ArrayList<>();
    private AssessFactor assessFactor;
    private OnSelectAnswer onSelectAnswer;

    public void setOnSelectAnswer(OnSelectAnswer onSelectAnswer) {
        this.onSelectAnswer = onSelectAnswer;
    }

    /**
     * The listener receives the row position, the entry key and the entry value of the tapped
     * answer.
     */
    public interface OnSelectAnswer {
        void select(int postion, String answerId,
                    String answerContent);
    }

    public AssessmentQuestionListAdapter(Context context,
                                         Map<String, String> answers, List<String> letters, AssessFactor assessFactor) {
        this.context = context;
        this.answers = answers;
        this.letters = letters;
        this.assessFactor = assessFactor;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return answers.size();
    }

    @Override
    public String getItem(int position) {
        // This always returns null, because rows are bound straight from the answers map inside
        // initValue.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_assessment_question_item, viewGroup, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        return convertView;
    }

    private void initValue(final ViewHolder viewHolder, final int position) {
        int index = 0;
        // The loop walks the entries until the counter reaches position, so each bind costs time
        // linear in the row index.
        for (final Map.Entry<String, String> entry: answers.entrySet()) {
            if (index == position) {
                String s = letters.get(position) + "、" + entry.getValue();
                viewHolder.tvSelectQuestion.setText(s);
                viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.gray_text));
                // When StringUtil.isNull reports no stored answer id, or the id differs from this
                // entry's key, the row stays gray.
                if (!StringUtil.isNull(assessFactor.getAnswerId()) && assessFactor.getAnswerId().equals(entry.getKey())) {
                    viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.blue_1));
                } else {
                    viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.gray_text));
                }

                viewHolder.tvSelectQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap does nothing unless a listener was set. Clearing the stored id
                        // before notifyDataSetChanged makes the rebound rows drop the old blue
                        // highlight, and the tapped row is then coloured blue directly.
                        if (onSelectAnswer != null) {
                            assessFactor.setAnswerId(null);
                            notifyDataSetChanged();
                            onSelectAnswer.select(position, entry.getKey(), entry.getValue());
                            viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.blue_1));
                        }
                    }
                });
                // The loop stops at the matching entry so that later entries cannot overwrite this
                // view.
                break;
            }
            index ++;
        }
    }

    private class ViewHolder {
        private TextView tvSelectQuestion;
        public ViewHolder(View view) {
            tvSelectQuestion = (TextView) view.findViewById(R.id.tv_select_question);
        }
    }
}
