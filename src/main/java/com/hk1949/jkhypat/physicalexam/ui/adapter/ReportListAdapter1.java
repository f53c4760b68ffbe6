/*
 * Binds a list of HealthReport records to rows of the item_file_1 layout, and uses the hosting
 * Activity to inflate rows and start other screens. getView recycles rows through a tagged
 * ViewHolder and shows the formatted date and hospital. The record's data source and assessment
 * type choose the icon, title and whether the edit button shows. Row buttons and the row body get
 * new click listeners on each bind. Some start Activities directly, while confirmed deletion and
 * viewing of plain hospital reports are handed to the CallBack set by setCallBack, as a visit id
 * and, for viewing, the row position.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.ui.activity.AssessReportActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.doctor.ChooseDoctorActivity;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.ui.activity.AddReportActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.DisplayPaperReportActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.WriteReportActivity;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportListAdapter1 extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The constructor swaps this empty list for the caller's list reference, so the adapter
	 * reflects the caller's later edits after a refresh.
	 */
	private List<HealthReport> recordLists = new ArrayList<HealthReport>();
	private CallBack callBack;
	/**
	 * Needed non-null whenever a source "1" row or its edit button is clicked, since getPersonIdNo
	 * is called on it directly.
	 */
	private Person person;
	private String name;
	private Activity context;

	public ReportListAdapter1(Activity context, List<HealthReport> recordLists,
			Person person, String name) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.recordLists = recordLists;
		this.person = person;
		this.name = name;
	}

	@Override
	public int getCount() {
		return recordLists.size();
	}

	@Override
	public HealthReport getItem(int position) {
		return recordLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Rows are inflated only when nothing is offered for recycling, and the tagged ViewHolder
		// spares a recycled row the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_file_1, null);
			mViewHolder = new ViewHolder();
			mViewHolder.initView(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final HealthReport bean = getItem(position);
		// physicalDateTime holds epoch milliseconds, printed as year-month-day in the default time
		// zone, so 86400000 gives 1970-01-02 in a zone at UTC. Any exception blanks the field so a
		// recycled row shows no stale date.
		try {
			long physicalDateTime = bean.physicalDateTime;
			Date date = new Date(physicalDateTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateTime = sdf.format(date);
			mViewHolder.tvDate.setText(dateTime);
		} catch (Exception e) {
			mViewHolder.tvDate.setText("");
		}
		// Text is set on both branches so a recycled row drops the previous hospital name.
		if (!StringUtil.isNull(bean.hospitalName)) {
			mViewHolder.tvHospital.setText(bean.hospitalName);
		} else {
			mViewHolder.tvHospital.setText("");
		}
		// Declared final because the row click listener below reads it.
		final String dataSource = bean.getDataSource();
		Logger.e("mViewHolder.ivType == null "+(mViewHolder.ivType ==null));
		// INVISIBLE hides the edit button but keeps its space, so the row layout does not shift
		// between sources.
		if (StringUtil.isNull(dataSource)) {
			mViewHolder.tvTitle.setText("");
			mViewHolder.ivType.setImageDrawable(null);
			mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
		} else if ("0".equals(dataSource) && bean.getAssessType()==1) {
			mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
			mViewHolder.tvTitle.setText(StringUtil
					.isNull(bean.physicalPackage) ? "心脑血管评估" : bean.physicalPackage);
			mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
		} else if ("0".equals(dataSource) && bean.getAssessType()==2) {
			mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
			mViewHolder.tvTitle.setText(StringUtil
					.isNull(bean.physicalPackage) ? "糖尿病评估" : bean.physicalPackage);
			mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
		} else if ("0".equals(dataSource)) {
			mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
			mViewHolder.tvTitle.setText(StringUtil
					.isNull(bean.physicalPackage) ? "体检报告"  : bean.physicalPackage);
			mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
		} else if ("1".equals(dataSource)) {
			mViewHolder.ivType.setImageResource(R.drawable.file_add_paper_white);
			mViewHolder.tvTitle.setText(StringUtil
					.isNull(bean.physicalPackage) ? "" : bean.physicalPackage);
			mViewHolder.btnEdit.setVisibility(View.VISIBLE);
		} else if ("2".equals(dataSource)) {
			mViewHolder.ivType.setImageResource(R.drawable.file_write_paper_white);
			mViewHolder.tvTitle.setText(StringUtil
					.isNull(bean.physicalPackage) ? "" : bean.physicalPackage);
			mViewHolder.btnEdit.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.tvTitle.setText("");
			mViewHolder.ivType.setImageDrawable(null);
			mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
		}
		// New listeners on each bind capture this row's bean, so a recycled row acts on the report
		// it now shows.
		mViewHolder.btnAuth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						com.hk1949.jkhypat.doctor.ChooseDoctorActivity.class);
				intent.putExtra("visitIdNo", bean.getVisitIdNo());
				context.startActivity(intent);
			}
		});
		mViewHolder.btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final NormalDialog dialog = new NormalDialog(context,
						R.style.dialog_warn);
				dialog.setTextViewContent("是否要删除报告?");
				dialog.setChoiceOneButton("否", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Confirming closes the dialog and passes only the visit id as text, e.g. 7 as
				// "7", to select if a callback is set.
				dialog.setChoiceTwoListener("是", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (callBack != null) {
							callBack.select(bean.getVisitIdNo()+"");
						}
					}
				});
				dialog.show();
			}
		});
		// Source "1" opens AddReportActivity for editing under request code 5, and source "2"
		// opens WriteReportActivity with browseMode true under code 6. Results go to the hosting
		// Activity.
		mViewHolder.btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("1".equals(bean.getDataSource())) {
					Intent intent = new Intent(context, AddReportActivity.class);
					intent.putExtra("visitIdNo", bean.getVisitIdNo());
					intent.putExtra("phyDateTime", bean.getPhysicalDateTime());
					intent.putExtra("personName", name);
					intent.putExtra("personIdNo", person.getPersonIdNo());
					context.startActivityForResult(intent, 5);
				} else if ("2".equals(bean.getDataSource())) {
					Intent intent = new Intent(context, WriteReportActivity.class);
					intent.putExtra("visitIdNo", bean.getVisitIdNo());
					intent.putExtra("browseMode", true);
					context.startActivityForResult(intent, 6);
				}
			}
		});

		// Checked in order: source "1" browses in AddReportActivity, source "2" opens
		// DisplayPaperReportActivity, and "0" assessments of type 1 or 2 open
		// AssessReportActivity. Only the other "0" reports reach callBack.look. Nothing happens
		// for other sources or without a callback.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if ("1".equals(bean.getDataSource())) {
					Intent intent = new Intent(context, AddReportActivity.class);
					intent.putExtra("visitIdNo", bean.getVisitIdNo());
					intent.putExtra("browseMode", true);
					intent.putExtra("phyDateTime", bean.getPhysicalDateTime());
					intent.putExtra("personName", name);
					intent.putExtra("personIdNo", person.getPersonIdNo());
					Logger.e(""," intent tvName value "+name);
					context.startActivityForResult(intent, 5);
				} else if ("2".equals(bean.getDataSource())) {
					Intent intent = new Intent(context,
							DisplayPaperReportActivity.class);
					intent.putExtra("visitIdNo", bean.getVisitIdNo());
					context.startActivity(intent);
				} else if("0".equals(dataSource)&&(bean.getAssessType()==1||bean.getAssessType()==2)){
					Intent intent = null;
					intent = new Intent(context, AssessReportActivity.class);
					intent.putExtra("key_assess_report_id", bean.getVisitIdNo());
					context.startActivity(intent);
				} else if ("0".equals(bean.getDataSource())) {
					if (callBack != null) {
						// position is the index this row was bound at, hence the final parameter.
						callBack.look(bean.getVisitIdNo(), position);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * The callback is read at click time, so setting it after rows are shown still works.
	 */
	public void setCallBack(CallBack cb) {
		this.callBack = cb;
	}

	/**
	 * select gets the visit id of a report whose deletion was confirmed; look gets a plain
	 * hospital report's visit id and row position.
	 */
	public interface CallBack {
		public void select(String id);

		public void look(int id, int position);
	}
	/**
	 * initView must be called on a newly inflated item_file_1 row before any field is read.
	 */
	public class ViewHolder {
		private TextView tvTitle, tvDate, tvHospital;
		private ImageButton btnEdit, btnAuth, btnDelete;
		private ImageView ivType;

		private void initView(View v) {
			tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			tvDate = (TextView) v.findViewById(R.id.tvTime);
			tvHospital = (TextView) v.findViewById(R.id.tvHospitalName);
			btnEdit = (ImageButton) v.findViewById(R.id.btnEdit);
			btnAuth = (ImageButton) v.findViewById(R.id.btnAuth);
			btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);
			ivType = (ImageView) v.findViewById(R.id.ivType);
		}
	}
}
