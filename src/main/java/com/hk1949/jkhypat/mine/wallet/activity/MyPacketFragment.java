/*
 * Shows the user's red packets (Bonus objects) in a list split into three tabs: unused, expired
 * and used. initRQs builds the query request, and rqQuery posts it with the person id. The success
 * callback parses the data array into coupons, keeping only use types "1" and "2", sets the three
 * tab counts and then filters. coupons holds every kept bonus, while perCoupons holds the subset
 * for the current type, which the ListView's BonusAdapter displays. Tab clicks change type through
 * setType, which refilters from coupons without sending a new request.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.CouponBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.wealth.data.model.Bonus;
import com.hk1949.jkhypat.wealth.ui.adapter.BonusAdapter;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的红包
 */

public class MyPacketFragment extends BaseFragment implements View.OnClickListener{
    TextView tvUnUsed;
    TextView tvOverDue;
    TextView tvUsed;
    /**
     * Despite its name this is a ListView; the empty layout is attached to it, so the hint shows
     * whenever the adapter has no rows.
     */
    ListView swipeRefreshLayout;
    BonusAdapter mPacketAdapter;
    JsonRequestProxy rq_query;
    private TextView tvTitle,tvContent;//空布局标题
    private ImageView ivShow;//空布局图片
    private View layEmpty;//空布局
    //全部的优惠劵
    ArrayList<Bonus> coupons = new ArrayList<>();
    /**
     * Subset of coupons for the current tab; it is only cleared and refilled in place, never
     * reassigned, so it stays the same list object that initRecyclerView hands to BonusAdapter.
     */
    ArrayList<Bonus> perCoupons = new ArrayList<>();
    /**
     * 0 is unused, 1 is expired and 2 is used.
     */
    int type = 0;//当前类型
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query is sent from here, so rq_query must already have been built by initRQs.
        rqQuery();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_my_packet));
        tvUnUsed = (TextView) findViewById(R.id.tvUnUsed);
        tvOverDue= (TextView) findViewById(R.id.tvOverDue);
        tvUsed= (TextView) findViewById(R.id.tvUsed);
        swipeRefreshLayout = (ListView) findViewById(R.id.swipeRefreshLayout);
        layEmpty = findViewById(R.id.layEmpty);
        tvTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow= (ImageView) layEmpty.findViewById(R.id.ivShowImg);

        swipeRefreshLayout.setEmptyView(layEmpty);
        tvTitle.setText("暂无可用红包");
        tvContent.setText("");
        ivShow.setImageResource(R.drawable.iv_package);
        initRecyclerView();
        //初始化已选
        setType(0);
        tvUnUsed.setOnClickListener(this);
        tvOverDue.setOnClickListener(this);
        tvUsed.setOnClickListener(this);
    }

    /**
     * 过滤优惠劵
     */
    private void filterDatas() {
        perCoupons.clear();
        //获得当前 时间
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting now with the same fixed-width, zero-padded pattern lets a plain string
        // compareTo stand in for a time comparison, provided useEndDate uses that pattern too,
        // since fields run from year down to second.
        String curTime = sdf.format(cal.getTimeInMillis());
        for(Bonus bean : coupons){
            boolean add = false;
            switch (type){
                // Unused means status "0" and the end time not yet passed; a current time equal to
                // the end time still counts as unused.
                case 0://未使用
                    if(bean.getCurrentStatus().equals("0")){
                        //  当前时间小于等于使用的结束时间时未过期
                        if(curTime.compareTo(bean.getUseEndDate())<=0){
                            add = true;
                        }
                    }
                    break;
                case 1://已过期
                        // Expired looks only at the end time, not the status, so a used bonus
                        // whose end time has passed lands in both the expired and the used lists.
                        if(curTime.compareTo(bean.getUseEndDate())>0){
                            add = true;
                        }
                    break;
                case 2://已使用
                    // Used means status "1", whatever the dates.
                    if(bean.getCurrentStatus().equals("1")){
                        add = true;
                    }
                    break;
            }
            if(add){
                perCoupons.add(bean);
            }
        }
    }

    /**
     * 初始化网络请求
     */
    @Override
    public void initRQs() {
        //查询
        rq_query = new JsonRequestProxy(URL.queryProductBonus(mUserManager.getToken()));
        rq_query.setJsonResponseListener(new CommonJsonResponseListener(getBaseActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // A null result from JsonUtil.getSuccess leads to the same parse-failure toast as
                // a JSONException below.
                JSONObject josn = JsonUtil.getSuccess(getActivity(),response);
                if(josn!=null){
                    try {
                        //全部数据
                        coupons.clear();
                        perCoupons.clear();
                        Gson gson = new Gson();
                        //当前时间
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String curTime = sdf.format(cal.getTimeInMillis());
                        JSONArray array = josn.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Bonus bean = gson.fromJson(object.toString(),Bonus.class);
                            //只保留类型为1和2的红包
                            if(bean.getUseBonusType().equals("1")||bean.getUseBonusType().equals("2")){

                            }else {
                                continue;
                            }
                            coupons.add(bean);
                        }
                        Log.i("O_O","coupons.size() "+coupons.size());
                        //统计未使用、已过期、已使用的个数
                        int unusedCount = 0;
                        int overdueCount = 0;
                        int usedCount = 0;
                        // One pass counts each tab with the same rules as filterDatas and rewrites
                        // the labels after every bonus. For example, bonuses with status "0"
                        // before its end, "0" past its end and "1" before its end give 未使用(1),
                        // 已过期(1) and 已使用(1). With an empty coupons list the labels keep their
                        // previous text.
                        for(Bonus bean : coupons){
                            if(bean.getCurrentStatus().equals("0")){
                                if(curTime.compareTo(bean.getUseEndDate())<=0){
                                    unusedCount++;
                                    tvUnUsed.setText("未使用("+ unusedCount +")");
                                }else {
                                    tvUnUsed.setText("未使用("+ unusedCount +")");
                                }
                            }else {
                                tvUnUsed.setText("未使用("+ unusedCount +")");
                            }


                            if(curTime.compareTo(bean.getUseEndDate())>0){
                                overdueCount++;
                                tvOverDue.setText("已过期("+ overdueCount +")");
                            }else {
                                tvOverDue.setText("已过期("+ overdueCount +")");
                            }

                            if(bean.getCurrentStatus().equals("1")){
                                usedCount++;
                                tvUsed.setText("已使用("+ usedCount +")");
                            }else {
                                tvUsed.setText("已使用("+ usedCount +")");
                            }
                        }
                        // Filtering runs after the counts and uses the current type, so a refresh
                        // keeps the tab the user was on.
                        filterDatas();
                        Log.i("O_O","perCoupons.size() "+perCoupons.size());
                        mPacketAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(),"解析失败");
                        e.printStackTrace();
                    }
                }else {
                    ToastFactory.showToast(getActivity(),"解析失败");
                }
            }
            @Override
            public void onResponseLocal(String response) {
            }
        });
    }


    /**
     * 请求查询数据
     */
    private void rqQuery() {
        // Any earlier request on this proxy is cancelled before the new post.
        rq_query.cancel();
        try {
            JSONObject object = new JSONObject();
            // The body carries only the person id; the token goes in the URL built in initRQs.
            object.put("personIdNo",mUserManager.getPersonId());
            rq_query.post(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改类型
     * @param type
     */
    private void setType(int type) {
        // Clicking the tab that is already selected does no refiltering.
        if(this.type!=type){
            this.type = type;
            filterDatas();
            mPacketAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 适配器
     */
    private void initRecyclerView() {
        mPacketAdapter = new BonusAdapter(getActivity(), perCoupons);
        swipeRefreshLayout.setAdapter(mPacketAdapter);
    }

    /**
     * 重置颜色
     */
    private void resetTextColor() {
        // All three tabs go back to black_2, so onClick can then paint just the chosen one blue_1.
        tvUnUsed.setTextColor(getResources().getColor(R.color.black_2));
        tvOverDue.setTextColor(getResources().getColor(R.color.black_2));
        tvUsed.setTextColor(getResources().getColor(R.color.black_2));
    }

    /**
     * 绑定事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        resetTextColor();
        switch (v.getId()){
            case R.id.tvUnUsed:
                tvUnUsed.setTextColor(getResources().getColor(R.color.blue_1));
                setType(0);
                break;
            case R.id.tvOverDue:
                tvOverDue.setTextColor(getResources().getColor(R.color.blue_1));
                setType(1);
                break;
            case R.id.tvUsed:
                tvUsed.setTextColor(getResources().getColor(R.color.blue_1));
                setType(2);
                break;
        }
    }


    /**
     * 内部类  适配器
     */
    private class  PacketAdapter extends RecyclerView.Adapter{

        private ArrayList<CouponBean> beans = new ArrayList<>();
        private Context context;
        private LayoutInflater mInflater;
        public PacketAdapter(Context context,
                             ArrayList<CouponBean> datas) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.beans = datas;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            private TextView tvIcon;
            private TextView tvRed;//红包
            private TextView tvPrice;
            private TextView tvContent;//内容描述
            private TextView tvMoney;//使用金额
            private TextView tvDate;//使用的时间段
            public ViewHolder(View itemView) {
                super(itemView);
                tvIcon = (TextView) itemView.findViewById(R.id.tvIcon);
                tvRed = (TextView) itemView.findViewById(R.id.tvRed);
                tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
                tvContent = (TextView) itemView.findViewById(R.id.tvContent);
                tvMoney = (TextView) itemView.findViewById(R.id.tvMoney);
                tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflating with a null parent means the item root's layout parameters from XML are
            // not applied.
            View view = mInflater.inflate(R.layout.fragment_packet_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder mholder = (ViewHolder) holder;
            CouponBean bean = beans.get(position);
            // Use types other than "1" and "2" leave tvContent as it was, so a reused holder keeps
            // its earlier text.
            if(bean.getUseBonusType().equals("1")){
                mholder.tvContent.setText("仅可购买体检套餐");
            }else if(bean.getUseBonusType().equals("2")){
                mholder.tvContent.setText("仅可购买商品");
            }
            //未使用
            if(type==0){
                mholder.tvRed.setTextColor(getResources().getColor(R.color.red_1));
                mholder.tvPrice.setTextColor(getResources().getColor(R.color.red_1));
                mholder.tvIcon.setTextColor(getResources().getColor(R.color.red_1));
            }else {//其他
                mholder.tvRed.setTextColor(getResources().getColor(R.color.gray_text));
                mholder.tvPrice.setTextColor(getResources().getColor(R.color.gray_text));
                mholder.tvIcon.setTextColor(getResources().getColor(R.color.gray_text));
            }
            mholder.tvMoney.setText("满"+bean.getMinGoodsAmount()+"元可用");
            mholder.tvPrice.setText(""+bean.getBonusMoney());
            //使用时间的开始和结束
            String startDate = bean.getUseStartDate().substring(0,10);
            String endData = bean.getUseEndDate().substring(0,10);
            startDate = startDate.substring(0,4)+"/"+startDate.substring(5,7)+"/"+startDate.substring(8,10);
            endData = endData.substring(0,4)+"/"+endData.substring(5,7)+"/"+endData.substring(8,10);
            mholder.tvDate.setText("有效期:"+startDate+"至"+endData);
            mholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row only sets its background to the list item selector; no
                    // navigation follows.
                    mholder.itemView.setBackgroundResource(R.drawable.selector_listview_item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return beans.size();
        }

    }
}
