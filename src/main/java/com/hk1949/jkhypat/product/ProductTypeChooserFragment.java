/*
 * Shows a two-level product category chooser: a list of top-level categories on the left and a
 * grid of the selected category's children beside it. onActivityCreated builds a
 * ProductClassDictionary, registers a callback and then calls rqAll, and each delivery of
 * categories fills the shared catalogs list. The first delivery creates both adapters, and later
 * deliveries only refresh them. Tapping a grid cell opens either a product detail screen or a
 * sub-category screen. SecondTypeAdapter and GridViewAdapter together lay out one titled nested
 * grid per child category.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.ProductClassBean;
import com.hk1949.jkhypat.pub.CommonViewHolder;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;

import java.util.ArrayList;

public class ProductTypeChooserFragment extends BaseFragment {
    /**
     * Both views are looked up in initViews, so they are only usable once the root view has been
     * set there.
     */
    ListView listview1;
    GridView gridview;

    ProductClassDictionary dic;
    /**
     * The same list instance is handed to FirstTypeAdapter, so clearing and refilling it in the
     * callback is what changes the left list's data.
     */
    ArrayList<ProductClassBean> catalogs = new ArrayList<ProductClassBean>();

    FirstTypeAdapter    mFirstTypeAdapter;
    MyGridViewAdapter   mMyGridViewAdapter;

    @Override
    public void initViews() {
        // The root view has to be set before the findViewById calls below can resolve anything.
        setRootView(R.layout.fragment_product_type_choose);

        listview1 = (ListView) findViewById(R.id.listview1);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dictionary needs the hosting activity, so it is built here rather than in initViews;
        // the listener is registered before rqAll so that a result can reach the callback.
        dic = new ProductClassDictionary((BaseActivity)getActivity());
        dic.setOnGetClassListener(new ProductClassDictionary.OnGetClass() {
            @Override
            public void get(ArrayList<ProductClassBean> datas) {
                // The list is cleared and refilled in place rather than replaced, because
                // FirstTypeAdapter keeps a reference to this exact instance.
                catalogs.clear();
                catalogs.addAll(datas);
                // Only the first delivery creates the adapter and its click listener; later
                // deliveries just tell the existing adapter that the shared list changed.
                if(mFirstTypeAdapter==null){
                    mFirstTypeAdapter = new FirstTypeAdapter(catalogs);
                    listview1.setAdapter(mFirstTypeAdapter);
                    listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Marks the tapped row as selected and redraws, so the highlight
                            // colours move. The grid adapter exists by now, because a row can only
                            // be tapped once catalogs holds items, and the grid adapter is created
                            // in that same case.
                            mFirstTypeAdapter.setSelected(position);
                            mFirstTypeAdapter.notifyDataSetChanged();

                            mMyGridViewAdapter.update(catalogs.get(position));
                            mMyGridViewAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    mFirstTypeAdapter.notifyDataSetChanged();
                }
                // An empty delivery leaves the grid untouched. Otherwise the grid shows the first
                // category's children, which matches FirstTypeAdapter's default selection of 0.
                if(catalogs.size()>0){
                    if(mMyGridViewAdapter==null){
                        mMyGridViewAdapter = new MyGridViewAdapter(catalogs.get(0));
                        gridview.setAdapter(mMyGridViewAdapter);
                    }else{
                        mMyGridViewAdapter.update(catalogs.get(0));
                        mMyGridViewAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
        dic.rqAll();
    }

    @Override
    public void initRQs() {

    }

    /**
     * Grid of the direct children of one category. update stores the parent and copies its child
     * list into mBeans, but getCount and getItem read parentBean's child list directly.
     */
    private class MyGridViewAdapter extends BaseAdapter{
        ProductClassBean parentBean;
        ArrayList<ProductClassBean> mBeans = new ArrayList<ProductClassBean>();

        /**
         * A null argument leaves parentBean unset until update is called.
         */
        MyGridViewAdapter(ProductClassBean beans){
            if(beans!=null){
                update(beans);
            }
        }

        public void update(ProductClassBean bean){
            this.parentBean = bean;
            mBeans.clear();
            mBeans.addAll(bean.getChildList());
        }

        @Override
        public int getCount() {
            return parentBean.getChildList().size();
        }

        @Override
        public ProductClassBean getItem(int position) {
            return parentBean.getChildList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder holder;
            if(convertView==null){
                // The holder caches the two child views under string keys, so a recycled cell is
                // filled without another findViewById.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_product_class_second_gridview_item, null);
                holder = new CommonViewHolder();
                holder.addView("imageview", convertView.findViewById(R.id.imageview));
                holder.addView("textview", convertView.findViewById(R.id.textview));
                convertView.setTag(holder);
            }else{
                holder = (CommonViewHolder) convertView.getTag();
            }

            final ProductClassBean bean = getItem(position);
            // The drawable passed in is the placeholder used by ImageLoader for this cell.
            ImageLoader.displayImage(bean.getPicPath(), holder.getImageView("imageview"), ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
            holder.getTextView("textview").setText(bean.getClassName());

            // The listener is rebound on every getView, so a recycled cell always opens the bean
            // now shown in it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A child that carries product info opens that product's detail. Any other
                    // child opens the sub-category screen with both the child and its parent,
                    // using a fade transition.
                    if(bean.getProductInfo()!=null){
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("bean", bean.getProductInfo());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
                        intent.putExtra("subBean", bean);
                        intent.putExtra("parentBean", parentBean);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });

            return convertView;
        }
    }


    /**
     * One row per child of parentBean; each row has a title and a nested GridView whose content
     * comes from a GridViewAdapter.
     */
    private class SecondTypeAdapter extends BaseAdapter{
        ProductClassBean parentBean;
        ArrayList<ProductClassBean> mBeans = new ArrayList<ProductClassBean>();

        SecondTypeAdapter(ProductClassBean beans){
            if(beans!=null){
                update(beans);
            }
        }

        public void update(ProductClassBean bean){
            parentBean = bean;
            mBeans.clear();
            mBeans.addAll(bean.getChildList());
        }

        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public ProductClassBean getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder mHolder;
            final ProductClassBean bean = getItem(position);

            if(convertView==null){
                convertView = inflate(R.layout.item_product_class_second);
                mHolder = new CommonViewHolder();
                mHolder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                mHolder.addView("gridview", convertView.findViewById(R.id.gridview));
                convertView.setTag(mHolder);
            }else{
                mHolder = (CommonViewHolder) convertView.getTag();
            }
            // The nested adapter is created once per row view and reused when the row is recycled.
            // Parent and sub bean are therefore reset on every call, so the nested cells open the
            // category now shown in the row.
            GridView mGridView = (GridView) mHolder.getView("gridview");
            GridViewAdapter adapter;
            if(mGridView.getAdapter()==null){
                adapter = new GridViewAdapter(bean.getChildList(), bean, parentBean);
                mGridView.setAdapter(adapter);
            }else{
                adapter = ((GridViewAdapter) mGridView.getAdapter());
            }
            adapter.setParentBean(parentBean);
            adapter.setSubBean(bean);

            // A child with its own children shows its title and those children. A childless child
            // hides the title and appears as the single cell of its own grid.
            if(bean.getChildList()!=null && !bean.getChildList().isEmpty()){
                mHolder.getTextView("tv_name").setText(bean.getClassName());
                mHolder.getTextView("tv_name").setVisibility(View.VISIBLE);
                adapter.update(bean.getChildList());
            }else{
                mHolder.getTextView("tv_name").setText("");
                mHolder.getTextView("tv_name").setVisibility(View.GONE);
                Logger.test(" "+bean.getClassName()+" 没有子项");
                ArrayList<ProductClassBean> beans = new ArrayList<>();
                beans.add(bean);
                adapter.update(beans);
            }
            adapter.notifyDataSetChanged();

            return convertView;
        }
    }

    /**
     * Grid cells for one second-level category. Every cell opens the sub-category screen with the
     * same subBean and parentBean, whichever cell is tapped.
     */
    class GridViewAdapter extends BaseAdapter{
        ArrayList<ProductClassBean> mBeans = new ArrayList<ProductClassBean>();

        ProductClassBean parentBean;
        ProductClassBean subBean;

        GridViewAdapter(ArrayList<ProductClassBean> beans, ProductClassBean subBean, ProductClassBean parentBean){
            this.parentBean = parentBean;
            this.subBean = subBean;
            update(beans);
        }

        public void update(ArrayList<ProductClassBean> beans){
            mBeans.clear();
            mBeans.addAll(beans);
        }

        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public ProductClassBean getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder holder;
            if(convertView==null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_product_class_second_gridview_item, null);
                holder = new CommonViewHolder();
                holder.addView("imageview", convertView.findViewById(R.id.imageview));
                holder.addView("textview", convertView.findViewById(R.id.textview));
                convertView.setTag(holder);
            }else{
                holder = (CommonViewHolder) convertView.getTag();
            }
            ProductClassBean bean = getItem(position);
            ImageLoader.displayImage(bean.getPicPath(), holder.getImageView("imageview"), ImageLoader.getCommon());
            holder.getTextView("textview").setText(bean.getClassName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
                    intent.putExtra("subBean", subBean);        // 二级分类
                    intent.putExtra("parentBean", parentBean);  // 一级分类
                    getBaseActivity().startActivity(intent);
                    // The hosting activity is finished right after starting the new screen, so
                    // back navigation does not return to this chooser.
                    getBaseActivity().finish();
                    getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            return convertView;
        }

        public void setParentBean(ProductClassBean parentBean){
            this.parentBean = parentBean;
        }

        public void setSubBean(ProductClassBean bean){
            this.subBean = bean;
        }
    }

    /**
     * Holds the fragment's catalogs list by reference; selected starts at 0 so the first row is
     * highlighted before any tap.
     */
    private class FirstTypeAdapter extends BaseAdapter{
        ArrayList<ProductClassBean> mbeans;

        public FirstTypeAdapter(ArrayList<ProductClassBean> beans) {
            this.mbeans = beans;
        }

        private int selected = 0;

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return mbeans.size();
        }

        @Override
        public ProductClassBean getItem(int position) {
            return mbeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call instead of reusing convertView, so each
            // row's colours are set from scratch.
            View view = inflate(R.layout.item_product_class_selected);

            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            ProductClassBean bean = getItem(position);
            tv_name.setText(bean.getClassName());

            // The selected row gets red text on a white background, and all other rows get gray
            // text on a light gray background.
            if (position==getSelected()){
                tv_name.setTextColor(getResources().getColor(R.color.red_1));
                view.setBackgroundColor(Color.WHITE);
            }else{
                tv_name.setTextColor(getResources().getColor(R.color.gray_4));
                view.setBackgroundColor(getResources().getColor(R.color.gray_1));
            }
            return view;
        }
    }
}
