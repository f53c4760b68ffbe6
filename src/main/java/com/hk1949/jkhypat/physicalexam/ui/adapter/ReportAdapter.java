/*
 * Lists exam reports not yet bound to a user, each row showing the person with optional sex, the
 * institution, the employer unit, the exam date and a relation label. getView builds or reuses a
 * row with its ViewHolder. initValue fills the texts, leaving a field empty wherever data is
 * missing. initEvent makes the relation area report its row position through
 * OnReportEventListener.onChooseRelation.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.familymember.data.model.Relation;
import com.hk1949.jkhypat.physicalexam.data.model.UnBindExamReport;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.List;

public class ReportAdapter extends BaseListAdapter<UnBindExamReport> {
	
	private OnReportEventListener onReportEventListener;

	public ReportAdapter(Context context, List<UnBindExamReport> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_get_report, parent, false);
			holder.examPeople = (TextView) convertView.findViewById(R.id.tv_exam_people);
			holder.examHospital = (TextView) convertView.findViewById(R.id.tv_exam_hospital);
			holder.peopleOrganization = (TextView) convertView.findViewById(R.id.tv_people_organization);
			holder.examDate = (TextView) convertView.findViewById(R.id.tv_exam_date);
			holder.relationLayout = (RelativeLayout) convertView.findViewById(R.id.layout_relation);
			holder.relation = (TextView) convertView.findViewById(R.id.tv_relation);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		initValue(holder, position);
		
		initEvent(holder, position);
		
		return convertView;
	}
	
	private void initValue(ViewHolder holder, int position){
		UnBindExamReport unBindExamReport = mDatas.get(position);
		holder.examPeople.setText(getDisplayName(unBindExamReport));
		holder.examHospital.setText("体检机构：" + (StringUtil.isNull(unBindExamReport.getHospitalName())? "" : unBindExamReport.getHospitalName()));
		holder.peopleOrganization.setText("所属单位：" + (StringUtil.isNull(unBindExamReport.getCompany())? "" : unBindExamReport.getCompany()));
		// A null exam time leaves the label with nothing after it; otherwise its long value is
		// formatted with a year-month-day pattern.
		holder.examDate.setText("体检时间：" + (unBindExamReport.getPhysicalDateTime() == null? "" : DateUtil.getFormatDate(unBindExamReport.getPhysicalDateTime().longValue(), "yyyy年MM月dd日")));
		Relation relation = unBindExamReport.getRelation();
		if(relation != null){
			holder.relation.setText(relation.getLabel());
		}else{
			// Cleared explicitly so a recycled row does not keep the previous report's relation
			// label.
			holder.relation.setText(null);
		}
	}
	
	/**
	 * With both name and sex set, the label is followed by the name and then the sex in brackets;
	 * with no sex the brackets are left out, and with no name only the bracketed sex follows the
	 * label.
	 */
	private String getDisplayName(UnBindExamReport unBindExamReport){
		return "体检人：" + (StringUtil.isNull(unBindExamReport.getPersonName()) ? "" : unBindExamReport.getPersonName()) +
				(StringUtil.isNull(unBindExamReport.getSex()) ? "" : "(" + unBindExamReport.getSex() + ")" );
	}
	
	/**
	 * Only the position is passed out, so the listener has to look up the report itself; the
	 * listener is replaced on each bind so recycled rows report their current position.
	 */
	private void initEvent(ViewHolder holder, final int position){
		holder.relationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onReportEventListener != null){
					onReportEventListener.onChooseRelation(position);
				}
			}
		});
	}

	/**
	 * Static because it needs no adapter state; its fields are filled directly in getView rather
	 * than in a constructor.
	 */
	private static class ViewHolder{
		TextView examPeople;
		TextView examHospital;
		TextView peopleOrganization;
		TextView examDate;
		RelativeLayout relationLayout;
		TextView relation;
	}
	
	/**
	 * A single listener is kept; with none set, taps on the relation area do nothing.
	 */
	public void setOnReportEventListener(
			OnReportEventListener onReportEventListener) {
		this.onReportEventListener = onReportEventListener;
	}
	
	public interface OnReportEventListener{
		void onChooseRelation(int position);
	}
	
	
}
