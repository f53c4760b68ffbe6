/*
 * Shows four tabs with an underline image sized to a quarter of the screen, above a
 * pull-to-refresh list filled with empty maps ten at a time. onCreate runs initView, then
 * initTabLine so screenWidth is known before any tab click, then initViewList, then one setDatas
 * for the first 10 rows. Both pull directions wait 2000 ms on mHandler, end the refresh indicator
 * and append another 10 rows, so the list only grows. Each row shows fixed counts in underlined
 * text and offers a delete confirmation dialog and a link to EvaluateOrderActivity.
 */
package com.hk1949.jkhypat.mine.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 私人医生订单
 */
public class OnlineDoctorActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivTabline;
	private TextView tvAll,tvNonPay,tv_noservice,tv_nocomment;
	private int screenWidth;
	/**
	 * The tab count, used as the divisor for the underline width and as the step between tab
	 * positions.
	 */
	private static final int num = 4;
	private PullToRefreshListView pullListView;
	private MyAdapter adapter;
	private ArrayList<HashMap<String, String>> lists;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_order_manager);
		
		initView();
		initTabLine();
	    initViewList();
	    setDatas();
	}
	
	private void initView(){
		setLeftImageButtonListener(finishActivity);
		setTitle("私人医生订单");
		tvAll=(TextView) findViewById(R.id.tv_all);
		tvNonPay=(TextView) findViewById(R.id.tv_nonpay);
		tv_noservice=(TextView) findViewById(R.id.tv_noservice);
		tv_nocomment=(TextView) findViewById(R.id.tv_nocomment);
		ivTabline=(ImageView) findViewById(R.id.iv_bottom_line);
		setListeners();
	}
	
	private void initTabLine() {
		//获取手机分辨率
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();	
		// leftMargin keeps the value the layout gives it; it changes only when a tab is tapped,
		// and the first tab sets it to 0.
		lp.width = screenWidth/num;//设置下划线的宽度为屏幕四分之一
		ivTabline.setLayoutParams(lp);
	}
	
	private void setListeners(){
		tvAll.setOnClickListener(this);
		tvNonPay.setOnClickListener(this);
		tv_noservice.setOnClickListener(this);
		tv_nocomment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_all:
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();	
			lp1.width = screenWidth/num;//设置下划线的宽度
			lp1.leftMargin = 0;
			ivTabline.setLayoutParams(lp1);
			break;
		case R.id.tv_nonpay:
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();	
			lp2.width = screenWidth/num;
			lp2.leftMargin = screenWidth/num;
			ivTabline.setLayoutParams(lp2);
			break;
		case R.id.tv_noservice:
			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();	
			lp3.width = screenWidth/num;//设置下划线的宽度
			// screenWidth/num is divided first, so a 1080 px screen gives 270 px per tab, a margin
			// of 540 for the third tab and 810 for the fourth.
			lp3.leftMargin = screenWidth/num*2;
			ivTabline.setLayoutParams(lp3);
			break;
		case R.id.tv_nocomment:
			LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();	
			lp4.width = screenWidth/num;//设置下划线的宽度
			lp4.leftMargin = screenWidth/num*3;
			ivTabline.setLayoutParams(lp4);
			break;
		default:
			break;
		}
		
	}
	
	private void initViewList(){
		lists = new ArrayList<HashMap<String,String>>();
		pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);		
		adapter = new MyAdapter(getActivity(), lists);
		pullListView.setAdapter(adapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down does the same as pull-up: nothing resets lists, so it also appends 10
				// rows rather than replacing them.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The indicator is ended in the same runnable that adds the rows, so both
						// happen together after the delay.
						pullListView.onRefreshComplete();
						setDatas();
						// notifyDataSetChanged runs after setDatas appends, so the list view is
						// notified once the new rows are added.
						adapter.notifyDataSetChanged();	
					}
				}, 2000);				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pullListView.onRefreshComplete();
						setDatas();
						adapter.notifyDataSetChanged();	
					}
				}, 2000);				
			}
		});
	}
	
	/**
	 * Always appends 10 empty maps to lists; the adapter holds the same list, and getView does not
	 * read them.
	 */
	private void setDatas(){		
		for(int i=0;i<10;i++){
			HashMap<String, String> maps = new HashMap<String, String>();
			lists.add(maps);
		}
	
	}
	
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		/**
		 * The same object as the activity's lists, so getCount includes appended rows after
		 * notifyDataSetChanged.
		 */
		private ArrayList<HashMap<String, String>> datas;
		
		public MyAdapter(Context context,ArrayList<HashMap<String, String>> datas){
			this.inflater= LayoutInflater.from(context);
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Rows are inflated once and then recycled with their holder, so the fixed texts
				// and listeners set in initView carry over to every position.
				convertView = getLayoutInflater().inflate(R.layout.private_doctor_order_status_5, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		
		private class ViewHolder{
			private TextView name,delete,evaluate,problem,reply,video,post;
			private TextView hospital,department,condition;
			private ImageView ivIcon;
			
			private void initView(View v){
				name=(TextView) v.findViewById(R.id.tv_name);
				TextView money=(TextView) v.findViewById(R.id.tv_money);
				TextView unite=(TextView) v.findViewById(R.id.tv_unite);
				delete=(TextView) v.findViewById(R.id.tv_delete);
				evaluate=(TextView) v.findViewById(R.id.tv_evaluate);
				post=(TextView) v.findViewById(R.id.tv_post);
				problem=(TextView) v.findViewById(R.id.tv_problem);
				reply=(TextView) v.findViewById(R.id.tv_reply);
				video=(TextView) v.findViewById(R.id.tv_video);
				condition=(TextView) v.findViewById(R.id.tv_is_no);				
				// Only delete and evaluate get listeners; the other views found here have no click
				// handling.
				delete.setOnClickListener(new MyListeners());
				evaluate.setOnClickListener(new MyListeners());
				
				// Html.fromHtml turns the u tags into underlined spans; the counts are literals,
				// so every row shows the same numbers.
				problem.setText(Html.fromHtml("新提问<u>1</u>"));
				reply.setText(Html.fromHtml("已回复<u>10</u>"));
				video.setText(Html.fromHtml("已视频<u>2</u>"));
			}
			
			private class MyListeners implements View.OnClickListener{
				

				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.tv_delete:
						// Both dialog buttons only dismiss it, and lists is not changed.
						final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确认删除？");
						dialog.setChoiceOneButton("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
							}
						});
						dialog.setChoiceTwoListener("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						break;
					case R.id.tv_evaluate:
						// A new Intent is made per click with no extras, so the started activity
						// gets no order data from here.
						Intent intent = new Intent(getActivity(), EvaluateOrderActivity.class);
						startActivity(intent);
						break;
					}
				}
				
			}
			
		}
		
	}
}
