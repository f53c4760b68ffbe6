/*
 * Shows five order tabs with an underline image that moves under the tapped tab, above a
 * pull-to-refresh list whose rows are empty maps added ten at a time. onCreate must call initView,
 * initTabLine and initListView before LoadMode, because LoadMode clears datasList and sets the
 * mode of orderListView. Paging lives in pageNo, totalCount and recordPage: LoadMode advances
 * pageNo and enables pull-up only while pages remain, and setDatas then appends the rows. Each row
 * opens OrderDetailActivity or EvaluateOrderActivity, or shows a delete confirmation dialog.
 */
package com.hk1949.jkhypat.mine.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView allOrder,payOrder,sendOrder,getOrder,evaluateOrder;
	private ImageView ivTabLine;
	/**
	 * Set in initTabLine from the display width and reused by onClick, so onClick depends on
	 * initTabLine having run.
	 */
	private int screenWidth;
	private PullToRefreshListView orderListView;
	private MyAdapter adapter;
	private ArrayList<HashMap<String, String>> datasList;
	/**
	 * Starts at 1. LoadMode clears the list only while this is 1, and pull-down sets it back to 1.
	 */
	private int pageNo = 1;//显示的页数
	/**
	 * With recordPage at 10 this gives ceil(30 / 10) = 3 pages in LoadMode.
	 */
	private int totalCount = 30;//记录总数
	private int recordPage = 10;//每页显示的数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initView();
		initTabLine();
		initListView();
		LoadMode();
		setDatas();
	}
	
	private void initView(){
		setLeftImageButtonListener(finishActivity);
		setTitle("我的订单");
		allOrder=(TextView) findViewById(R.id.tv_all_order);
	    payOrder=(TextView) findViewById(R.id.tv_pay_order);
	    sendOrder=(TextView) findViewById(R.id.tv_send_order);
	    getOrder=(TextView) findViewById(R.id.tv_get_order);
	    evaluateOrder=(TextView) findViewById(R.id.tv_evaluate_order);
	    ivTabLine = (ImageView) findViewById(R.id.iv_bottom_line);
        
        setListeners();		
	}
	
	private void initTabLine() {
		//获取手机分辨率
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();	
		// On a 1080 px wide screen the line is 216 px wide and starts 21 px in (216 / 10 with
		// integer division).
		lp.width = screenWidth/5;//设置下划线的宽度为屏幕五分之一
		lp.leftMargin = lp.width/10;//设置下划线初始位置，与首个选项位置对齐
		ivTabLine.setLayoutParams(lp);
	}
	
	/**
	 * 下拉加载时的操作
	 */
	private void LoadMode(){
		// pageNo names the next page to load and is advanced before setDatas appends. Trace from
		// onCreate: pageNo 1 clears the list, becomes 2, sets mode BOTH, and 10 rows are added.
		// The first pull-up makes it 3 with mode BOTH, giving 20 rows. The second pull-up finds 3
		// not below 3, switches to PULL_FROM_START and appends, giving 30 rows.
		int pageCount = (int) Math.ceil((double)totalCount/recordPage);
		// The list is emptied only on page 1, so the rows added right after replace the rows
		// already shown.
		if(pageNo==1){
			datasList.clear();
		}
		// Once the last page is reached pull-up is turned off, so the list stops at 30 rows until
		// a pull-down resets paging.
		if(pageNo < pageCount){
			pageNo++;
			orderListView.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	private void initListView(){
		datasList = new ArrayList<HashMap<String,String>>();
		orderListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);
		adapter = new MyAdapter(getActivity(), datasList);
		orderListView.setAdapter(adapter);
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down ends the refresh indicator at once and refreshes the adapter with the
				// old rows; the reload runs 2000 ms later on mHandler.
				orderListView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				// Each pull-down goes back to page 1: the list is cleared, 10 rows are added and
				// pull-up is enabled again.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pageNo = 1;
						LoadMode();
						setDatas();
						adapter.notifyDataSetChanged();
					}
				}, 2000);				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Unlike pull-down, the indicator stays until the delayed runnable has appended
				// the rows.
				adapter.notifyDataSetChanged();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						LoadMode();
						setDatas();						
						adapter.notifyDataSetChanged();
						orderListView.onRefreshComplete();
					}
				}, 2000);
			}
		});
	}
	
	/**
	 * Always appends exactly 10 empty maps; getView never reads them, so every row shows the
	 * layout as inflated.
	 */
	private void setDatas(){
		for(int i=0;i<10;i++){
			HashMap<String, String> maps = new HashMap<String, String>();
			datasList.add(maps);
		}
	}
	
	private void setListeners(){
       allOrder.setOnClickListener(this); 
       payOrder.setOnClickListener(this);
       sendOrder.setOnClickListener(this);
       getOrder.setOnClickListener(this);
       evaluateOrder.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_all_order:
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();	
			lp1.width = screenWidth/5;//设置下划线的宽度
			lp1.leftMargin = lp1.width/10;//设置下划线的边距为宽度的十分之一
			ivTabLine.setLayoutParams(lp1);
			break;
		case R.id.tv_pay_order:
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();	
			lp2.width = screenWidth/5;
			// Tabs after the first use a multiple of the integer screenWidth/5, without the
			// width/10 offset the first tab gets; a 1080 px screen gives 216, 432, 648 and 864 for
			// the second to fifth tabs.
			lp2.leftMargin = screenWidth/5;
			ivTabLine.setLayoutParams(lp2);
			break;
		case R.id.tv_send_order:
			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();	
			lp3.width = screenWidth/5;//设置下划线的宽度
			lp3.leftMargin = screenWidth/5*2;
			ivTabLine.setLayoutParams(lp3);
			break;
		case R.id.tv_get_order:
			LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();	
			lp4.width = screenWidth/5;//设置下划线的宽度
			lp4.leftMargin = screenWidth/5*3;
			ivTabLine.setLayoutParams(lp4);
			break;
		case R.id.tv_evaluate_order:
			LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) ivTabLine.getLayoutParams();	
			lp5.width = screenWidth/5;//设置下划线的宽度
			lp5.leftMargin = screenWidth/5*4;
			ivTabLine.setLayoutParams(lp5);
			break;
		}
	}
	
	/**
	 * Keeps the same list object as datasList, so rows the activity adds or clears show up after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<HashMap<String, String>> datasList;
		
		public MyAdapter(Context context,ArrayList<HashMap<String, String>> datasList){
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.datasList = datasList;
			
		}
		
		@Override
		public int getCount() {
			return datasList.size();
		}

		@Override
		public Object getItem(int position) {
			return datasList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Listeners are attached only when a row is first inflated; recycled rows keep
				// them, so nothing depends on position.
				convertView = getLayoutInflater().inflate(R.layout.myorder_listview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		
		private class ViewHolder{
			private TextView deleteOrder;
			private TextView evaluteOrder;
			private LinearLayout layoutOrder;
			
			private void initView(View v){
				deleteOrder=(TextView) v.findViewById(R.id.tv_delete);
				evaluteOrder=(TextView) v.findViewById(R.id.tv_evaluate);
				layoutOrder=(LinearLayout) v.findViewById(R.id.layout_order);
				// Each of the three views gets its own MyOnclick, and with it its own Intent
				// field.
				deleteOrder.setOnClickListener(new MyOnclick());
				evaluteOrder.setOnClickListener(new MyOnclick());
				layoutOrder.setOnClickListener(new MyOnclick());
			}
			
			private class MyOnclick implements View.OnClickListener{
				/**
				 * Made once per listener and reused on every click; setClass replaces the target
				 * each time, and no extras are added.
				 */
				Intent intent =new Intent();
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.tv_delete://删除订单
						// Both buttons only dismiss the dialog, and nothing is removed from
						// datasList.
						final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定删除订单？");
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
					case R.id.layout_order:
						intent.setClass(getActivity(), OrderDetailActivity.class);
						startActivity(intent);
						break;
					case R.id.tv_evaluate:
						intent.setClass(getActivity(), EvaluateOrderActivity.class);
						startActivity(intent);
						break;
					}
				}
				
			}
		}
		
	}
}
