/*
 * Builds a product pre-selection page with a rotating ad banner, search and category shortcuts, a
 * shopping-cart button with a count badge, and a list where each row is a top-level product class
 * with up to six child tiles. When the activity is created, the fragment registers with EventBus,
 * asks ProductClassDictionary for every class and requests the banner ads. The class callback
 * refills the shared catalogs list, which the row adapter, the popup chooser adapters and the
 * pager adapter all read. UpdateHomeShoppingCart events drive the badge. In guide mode, a cart tap
 * first sends the user to login, and a broadcast receiver then opens the cart once login succeeds.
 */
package com.hk1949.jkhypat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.AdvertisementBean;
import com.hk1949.jkhypat.bean.ProductClassBean;
import com.hk1949.jkhypat.event.UpdateHomeShoppingCart;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.home.business.process.AdvertisementProcessor;
import com.hk1949.jkhypat.home.business.request.AdvertisementRequester;
import com.hk1949.jkhypat.home.business.response.OnGetAdvertisementListener;
import com.hk1949.jkhypat.product.ProductClassDictionary;
import com.hk1949.jkhypat.product.ProductCount;
import com.hk1949.jkhypat.product.ProductDetailActivity;
import com.hk1949.jkhypat.product.ProductPageFragment;
import com.hk1949.jkhypat.product.ProductSubCatogeryActivity;
import com.hk1949.jkhypat.product.ProductTypeChooserActivity;
import com.hk1949.jkhypat.product.SearchProductActivity;
import com.hk1949.jkhypat.product.ShoppingCartActivity;
import com.hk1949.jkhypat.pub.CommonViewHolder;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.utils.ViewUtil;
import com.hk1949.jkhypat.widget.Banner;
import com.hk1949.jkhypat.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks for the search field, the search button, the type button and the cart
 * area through one shared onClick, which tells them apart by view id.
 */
public class PreselectFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created in onActivityCreated and kept in a field so that its class-list callback stays
     * attached until the data arrives.
     */
    ProductClassDictionary dic;
    /**
     * 轮播图
     */
    private Banner banner;
    /**
     * Kept in the same order as the banner image URLs built in rqAds, so a banner click position
     * indexes straight into this list.
     */
    private List<AdvertisementBean> advertisements = new ArrayList<>();
    private AdvertisementRequester advertisementRequester = new AdvertisementRequester();
    TextView et_search;
    ImageButton ib_search;
    ImageButton ib_type;
    View lay_shoppingcart;
    TextView tv_count;

    ListView listView;
    View layTop;

    ProductCount mProductCount;

    /**
     * Top-level product classes. This list object is only cleared and refilled, never replaced, so
     * every adapter holding a reference to it sees the new data.
     */
    ArrayList<ProductClassBean> catalogs = new ArrayList<>();
    /**
     * Tab holders that setMarker walks; setMarker reads the first entry, so it needs at least one
     * holder here.
     */
    ArrayList<TabViewHolder> holders = new ArrayList<>();
    /**
     * Row adapter for the main list: one row per entry in catalogs, each showing the class name,
     * two "more" links and six child image slots.
     */
    private BaseAdapter listViewAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public ProductClassBean getItem(int position) {
            return catalogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the tag of a recycled row, so findViewById runs only
            // once per inflated row.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_preselect_listview, null, false);
                viewHolder = new ViewHolder();

                viewHolder.tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
                viewHolder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
                viewHolder.tvMore2 = (TextView) convertView.findViewById(R.id.tvMore2);

                viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                viewHolder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
                viewHolder.imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);
                viewHolder.imageView5 = (ImageView) convertView.findViewById(R.id.imageView5);
                viewHolder.imageView6 = (ImageView) convertView.findViewById(R.id.imageView6);

                viewHolder.imageViews.add(viewHolder.imageView1);
                viewHolder.imageViews.add(viewHolder.imageView2);
                viewHolder.imageViews.add(viewHolder.imageView3);
                viewHolder.imageViews.add(viewHolder.imageView4);
                viewHolder.imageViews.add(viewHolder.imageView5);
                viewHolder.imageViews.add(viewHolder.imageView6);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            /*
            * 组装数据
            * */
            final ProductClassBean bean = getItem(position);
            viewHolder.tvClassName.setText(bean.getClassName());

            // Both "more" links open the sub-category screen with only the parent class, so no
            // sub-class is preselected.
            View.OnClickListener gotoSub = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
                    intent.putExtra("parentBean", bean);
                    startActivity(intent);
                }
            };
            viewHolder.tvMore.setOnClickListener(gotoSub);
            viewHolder.tvMore2.setOnClickListener(gotoSub);

            // Always walks exactly six slots. Each slot is reset before its child is looked up, so
            // a recycled row never keeps the previous row's image or click target.
            for (int i = 0; i < 6; i++) {
                try {
                    viewHolder.imageViews.get(i).setOnClickListener(null);
                    viewHolder.imageViews.get(i).setImageResource(R.drawable.default_baogao_tupian);

                    // When the row has fewer children, this get throws. Example: with 4 children,
                    // slots at indexes 4 and 5 throw, are skipped by the catch, and keep the
                    // placeholder with no listener.
                    final ProductClassBean subBean = bean.getChildList().get(i);
                    ImageLoader.displayImage(subBean.getAppHomepagePic(), viewHolder.imageViews.get(i), R.drawable.default_baogao_tupian);
                    viewHolder.imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A child that carries product info is a single product and opens its
                            // detail page. Otherwise it opens the sub-category screen with both
                            // the child and its parent.
                            if (subBean.getProductInfo() != null) {//跳到详情,没有子集
                                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                                intent.putExtra("bean", subBean.getProductInfo());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
                                intent.putExtra("subBean", subBean);
                                intent.putExtra("parentBean", bean);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }
                    });
                } catch (IndexOutOfBoundsException e) {
                    continue;
                }
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tvClassName;
            public TextView tvMore;
            public TextView tvMore2;
            public ImageView imageView1;
            public ImageView imageView2;
            public ImageView imageView3;
            public ImageView imageView4;
            public ImageView imageView5;
            public ImageView imageView6;

            /**
             * Holds the six image views in slot order, so index i matches child i of the bound
             * class.
             */
            public ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        }
    };

    @Override
    public void initRQs() {

    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_preselect);

        //banner相关处理
        banner = (Banner) rootView.findViewById(R.id.banner);
        // Sizes the banner from the current screen width, so it scales across devices.
        ViewUtil.setViewSize(banner,
                ScreenUtil.getScreenWidth(getActivity()),
                1, (float) (1.0 / 3.0));

        //设置轮播时间
        banner.autoPlay(5000);

        layTop = findViewById(R.id.layTop);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(listViewAdapter);

        et_search = (TextView) rootView.findViewById(R.id.et_search);
        et_search.setOnClickListener(this);

        ib_search = (ImageButton) rootView.findViewById(R.id.ib_search);
        ib_type = (ImageButton) rootView.findViewById(R.id.ib_type);

        lay_shoppingcart = rootView.findViewById(R.id.lay_shoppingcart);
        lay_shoppingcart.setOnClickListener(this);

        tv_count = (TextView) rootView.findViewById(R.id.tv_count);

        // Gives the cart count badge a white fill with a light gray stroke, then makes it partly
        // transparent.
        Drawable tvBg = DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, Color.parseColor("#E0E0E0"));
        tv_count.setBackgroundDrawable(tvBg);

        tv_count.setAlpha(0.7f);

        ib_search.setOnClickListener(this);
        ib_type.setOnClickListener(this);

        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // Only ads with a non-empty item id lead anywhere; tapping any other banner image
                // does nothing.
                if (!StringUtil.isEmpty(advertisements.get(position).getItemId())) {
                    AdvertisementProcessor.jumpFromAdvertisement(getActivity(), advertisements.get(position));
                }
            }
        });
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver loginSuccessReceiver;
    /**
     * Filter for the login-success action. It is rebuilt each time the receiver is registered.
     */
    private IntentFilter loginReceiverFilter;

    @Override
    public void onClick(View v) {
        // The search text field and the search button lead to the same search screen.
        if (v.getId() == R.id.et_search || v.getId() == R.id.ib_search) {
            Intent intent = new Intent(getActivity(), SearchProductActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ib_type) {
            Intent intent = new Intent(getActivity(), ProductTypeChooserActivity.class);
            getBaseActivity().startActivity(intent);
            getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (v.getId() == R.id.lay_shoppingcart) {
            // In guide mode the cart is not opened directly. A one-button dialog appears, and
            // choice one is hidden so the only action is to acknowledge.
            if (AppConfig.isGuideMode()) {
                final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                        "登录后可使用完整功能！");
                dialog.getBtn_choice1().setVisibility(View.GONE);
                dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();

                        //注册登录成功广播接收器
                        if (loginSuccessReceiver != null) {
                            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
                        }
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        // Registered on the application context rather than the activity, and
                        // unregistered in onDestroy through the same context.
                        getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);

                        // Login starts with request code 10001. Opening the cart afterwards is
                        // driven by the login-success broadcast, not by a result.
                        startActivityForResult(intent, 10001);
                    }
                });
            } else {
                // Not in guide mode, so the user counts as logged in and goes straight to the
                // cart.
                jumpWithLoginSuccess();
            }
        }
    }

    //登录成功后跳转
    private void jumpWithLoginSuccess() {
        // Shared by the non-guide cart tap and LoginReceiver, so both paths open the same cart
        // screen.
        Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
        startActivity(intent);
    }

    /**
     * 显示产品分类PopupWindow
     */
    private void showTypeChooserPopupWindow(View v) {
        // Inflates the two-column chooser layout and wraps it in a full-screen popup anchored
        // below the given view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_product_type_choose, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        initTypeChooserView(view, mPopupWindow);
        //设置弹出窗口的内容
        mPopupWindow.setContentView(view);

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);

        // Alpha 80 out of 255 gives a translucent black overlay behind the chooser content.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        colorDrawable.setAlpha(80);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        // Outside touches are allowed and focus is enabled, then update() applies these flags to
        // the popup before it is shown.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        //设置显示动画
        mPopupWindow.setAnimationStyle(android.R.anim.fade_in);
        mPopupWindow.showAsDropDown(v);
    }

    /**
     * Needs catalogs to be non-empty, because the right-hand list starts on the children of
     * catalogs.get(0). That matches the left adapter's default selection of 0.
     */
    private void initTypeChooserView(View view, final PopupWindow window) {
        final FirstTypeAdapter mFirstTypeAdapter = new FirstTypeAdapter(catalogs);
        final SecondTypeAdapter mSecondTypeAdapter = new SecondTypeAdapter(catalogs.get(0));
        ListView listview1 = (ListView) view.findViewById(R.id.listview1);
        ListView listview2 = (ListView) view.findViewById(R.id.listview2);

        View layRoot = view.findViewById(R.id.layRoot);

        // Any touch that reaches the root dismisses the popup. Returning false leaves the event
        // unconsumed.
        layRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window != null)
                    window.dismiss();
                return false;
            }
        });
        listview1.setAdapter(mFirstTypeAdapter);
        listview2.setAdapter(mSecondTypeAdapter);
        // Picking a top-level class highlights it on the left and swaps the right list to that
        // class's children. Both adapters are redrawn.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFirstTypeAdapter.setSelected(position);
                mFirstTypeAdapter.notifyDataSetChanged();

                mSecondTypeAdapter.update(catalogs.get(position));
                mSecondTypeAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so badge events arrive only while the
        // fragment exists.
        EventBus.getDefault().register(this);

        // The callback dismisses the progress dialog, copies the received classes into catalogs
        // and redraws the main list.
        dic = new ProductClassDictionary(getBaseActivity());
        dic.setOnGetClassListener(new ProductClassDictionary.OnGetClass() {
            @Override
            public void get(ArrayList<ProductClassBean> datas) {
                hideProgressDialog();
                updateTabs(datas);
                listViewAdapter.notifyDataSetChanged();
            }
        });
        // Both requests start before the progress dialog is shown. Only the class callback hides
        // the dialog; the ad request does not touch it.
        dic.rqAll();
        rqAds();

        getBaseActivity().showProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels pending ad requests so their callbacks cannot touch the banner after the
        // fragment is gone.
        if (advertisementRequester != null) {
            advertisementRequester.cancelAllRequest();
        }
        // Unregisters through the application context it was registered on and clears the field,
        // so no later unregister runs twice.
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHomeShoppingCart(UpdateHomeShoppingCart obj) {
        // A positive count shows the badge with the number, for example 3 shows "3". Zero or a
        // negative count hides the badge and clears its text.
        if (obj.getCount() > 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + obj.getCount());
        } else {
            tv_count.setVisibility(View.GONE);
            tv_count.setText("");
        }
    }

    /**
     * Refills catalogs in place instead of assigning a new list, which keeps the references held
     * by FirstTypeAdapter and the row adapter valid.
     */
    private void updateTabs(ArrayList<ProductClassBean> datas) {
        catalogs.clear();
        catalogs.addAll(datas);
    }

    /**
     * Views and data for one category tab. pos stays -1 until getTabViewHolder assigns the tab's
     * index.
     */
    class TabViewHolder {
        ImageView imageview;
        TextView textview;
        View v_marker;
        View tab;
        int pos = -1;
        ProductClassBean bean;
    }

    /**
     * Inflates one tab, loads its image and name, and hides its marker. The holder is stored as
     * the tab's tag so the click handler can get it back.
     */
    private TabViewHolder getTabViewHolder(int i, ProductClassBean bean) {
        View tab = getActivity().getLayoutInflater().inflate(R.layout.product_class_item, null);
        ImageView imageview = (ImageView) tab.findViewById(R.id.imageview);
        TextView textview = (TextView) tab.findViewById(R.id.textview);
        View v_marker = tab.findViewById(R.id.v_marker);
        ImageLoader.displayImage(bean.getPicPath(), imageview, ImageLoader.getCommon());
        textview.setText(bean.getClassName());
        v_marker.setVisibility(View.INVISIBLE);

        TabViewHolder holder = new TabViewHolder();
        holder.imageview = imageview;
        holder.textview = textview;
        holder.v_marker = v_marker;
        holder.tab = tab;
        holder.pos = i;
        holder.bean = bean;
        tab.setTag(holder);

        // Reads the holder from the clicked view's tag and highlights that tab through setMarker.
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabViewHolder holder = (TabViewHolder) v.getTag();
                Logger.e("点击了 " + holder.bean.getClassName());
                setMarker(holder.pos);
            }
        });
        return holder;
    }

    /**
     * Highlights the tab at pos with blue text and a visible marker, and shows every other tab in
     * gray with its marker hidden. Example: pos 2 with four holders highlights only the third tab.
     */
    private void setMarker(int pos) {
        for (int i = 0; i < holders.size(); i++) {
            TabViewHolder holder = holders.get(i);
            if (pos == i) {
                holder.textview.setTextColor(getResources().getColor(R.color.blue_1));
                holder.v_marker.setVisibility(View.VISIBLE);
            } else {
                holder.textview.setTextColor(getResources().getColor(R.color.gray_4));
                holder.v_marker.setVisibility(View.INVISIBLE);
            }
        }

        // Needs at least one holder and reads the first tab's width. Before layout this width is
        // 0.
        int tab_width = holders.get(0).tab.getWidth();
        Logger.e("tab width " + tab_width);

        int destination = tab_width * (pos - 1);

    }

    @Override
    public void onResume() {
        super.onResume();

        // ProductCount is created once and reused on later resumes.
        if (mProductCount == null) {
            mProductCount = new ProductCount(getBaseActivity());
        }
        // The default count request is sent only outside guide mode, so guests never trigger it.
        if (!AppConfig.isGuideMode()) {
            mProductCount.sendDefaultRQ();
        }
    }

    /**
     * 获取广告图片
     */
    private void rqAds() {
        advertisementRequester.queryPreSelectAdvertisement(new OnGetAdvertisementListener() {
            @Override
            public void onGetAdvertisementSuccess(List<AdvertisementBean> advertisementBeen) {
                // Replaces the stored ads before building the URL list, so banner positions and
                // this list stay aligned.
                advertisements.clear();
                advertisements.addAll(advertisementBeen);

                // Builds one image URL per ad, in the same order the ads arrived.
                List<String> imageUrls = new ArrayList<String>();
                for (int i = 0; i < advertisementBeen.size(); i++) {
                    imageUrls.add(advertisementBeen.get(i).getAdPathPic());
                }
                banner.setImageUrls(imageUrls);
            }

            @Override
            public void onGetAdvertisementFail(Exception exception) {
                // A failed ad load only shows the exception message as a toast; the banner keeps
                // whatever images it already had.
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pager adapter that creates one ProductPageFragment per top-level class and passes the class
     * as the serializable "bean" argument.
     */
    class ProductViewAdapter extends FragmentPagerAdapter {

        public ProductViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item = new ProductPageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", catalogs.get(position));
            item.setArguments(bundle);
            return item;
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }
    }

    /**
     * Grid of third-level classes inside one second-level row. Every cell opens the sub-category
     * screen with the row's subBean and parentBean, not with the tapped cell's own bean.
     */
    class GridViewAdapter extends BaseAdapter {
        ArrayList<ProductClassBean> mBeans = new ArrayList<ProductClassBean>();
        ProductClassBean subBean;
        ProductClassBean parentBean;

        GridViewAdapter(ArrayList<ProductClassBean> beans, ProductClassBean subBean, ProductClassBean parentBean) {
            this.parentBean = parentBean;
            this.subBean = subBean;

            // Copies the given beans into this adapter's own list, so later changes to the
            // caller's list do not reach the grid.
            update(beans);
        }

        public void update(ArrayList<ProductClassBean> beans) {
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
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_product_class_second_gridview_item, null);
                holder = new CommonViewHolder();
                holder.addView("imageview", convertView.findViewById(R.id.imageview));
                holder.addView("textview", convertView.findViewById(R.id.textview));

                convertView.setTag(holder);
            } else {
                holder = (CommonViewHolder) convertView.getTag();
            }

            ProductClassBean bean = getItem(position);
            ImageLoader.displayImage(bean.getPicPath(), holder.getImageView("imageview"), ImageLoader.getCommon());

            holder.getTextView("textview").setText(bean.getClassName());

            // A new listener is set on every bind, so a recycled cell uses the adapter's current
            // subBean and parentBean.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
                    intent.putExtra("subBean", subBean);
                    intent.putExtra("parentBean", parentBean);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * SecondTypeAdapter calls these setters on every bind, because a recycled row keeps its
         * old grid adapter.
         */
        public void setParentBean(ProductClassBean parentBean) {
            this.parentBean = parentBean;
        }

        public void setSubBean(ProductClassBean bean){
            subBean = bean;
        }
    }

    /**
     * Left column of the chooser. It holds the list it was given, not a copy, and marks one
     * position as selected.
     */
    private class FirstTypeAdapter extends BaseAdapter {

        ArrayList<ProductClassBean> mbeans;
        /**
         * Starts at 0 to match the right column, which begins on catalogs.get(0).
         */
        private int selected = 0;

        public FirstTypeAdapter(ArrayList<ProductClassBean> beans) {
            mbeans = beans;
        }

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
            // Inflates a fresh row on every call and ignores convertView.
            View view = inflate(R.layout.item_product_class_selected);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            ProductClassBean bean = getItem(position);
            tv_name.setText(bean.getClassName());

            // The selected class gets red text on white; all others get gray text on a gray
            // background.
            if (position == getSelected()) {
                tv_name.setTextColor(getResources().getColor(R.color.red_1));
                view.setBackgroundColor(Color.WHITE);
            } else {
                tv_name.setTextColor(getResources().getColor(R.color.gray_4));
                view.setBackgroundColor(getResources().getColor(R.color.gray_1));
            }

            return view;
        }
    }

    /**
     * Right column of the chooser. Each row is a second-level class, with a heading and a grid of
     * its own children.
     */
    private class SecondTypeAdapter extends BaseAdapter {
        ArrayList<ProductClassBean> mBeans = new ArrayList<ProductClassBean>();
        ProductClassBean parentBean;

        SecondTypeAdapter(ProductClassBean beans) {
            update(beans);
        }

        /**
         * Records the new parent and copies its children, so the next redraw lists the newly
         * selected class.
         */
        public void update(ProductClassBean bean) {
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
            ProductClassBean bean = getItem(position);

            final CommonViewHolder mHolder;
            if (convertView == null) {
                convertView = inflate(R.layout.item_product_class_second);
                mHolder = new CommonViewHolder();
                mHolder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                mHolder.addView("gridview", convertView.findViewById(R.id.gridview));
                convertView.setTag(mHolder);
            } else {
                mHolder = (CommonViewHolder) convertView.getTag();
            }
            /*
				 * 布局
				 */
            GridView mGridView = (GridView) mHolder.getView("gridview");
            GridViewAdapter adapter;
            // Each row's grid keeps the adapter made on first bind, and later binds reuse it.
            if (mGridView.getAdapter() == null) {
                adapter = new GridViewAdapter(bean.getChildList(), bean,parentBean);
                mGridView.setAdapter(adapter);
            } else {
                adapter = (GridViewAdapter) mGridView.getAdapter();
            }

            // Resets both beans on each bind so that grid clicks point at this row's classes, not
            // at the recycled row's earlier ones.
            adapter.setParentBean(parentBean);
            adapter.setSubBean(bean);

            // A second-level class with no children hides its heading and shows itself as the only
            // grid cell. Example: an empty child list gives a grid of one cell with that class's
            // name and image.
            if (bean.getChildList() == null || bean.getChildList().isEmpty()) {
                mHolder.getTextView("tv_name").setText("");
                mHolder.getTextView("tv_name").setVisibility(View.GONE);
                Logger.test(" " + bean.getClassName() + " 没有子项");
                ArrayList<ProductClassBean> beans = new ArrayList<>();
                beans.add(bean);
                adapter.update(beans);
            } else {
                mHolder.getTextView("tv_name").setText(bean.getClassName());
                mHolder.getTextView("tv_name").setVisibility(View.VISIBLE);
                adapter.update(bean.getChildList());
            }

            adapter.notifyDataSetChanged();


            return convertView;
        }
    }

    /**
     * Reacts only to the login-success action, and then opens the cart the same way a logged-in
     * cart tap does.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                jumpWithLoginSuccess();
            }
        }
    }
}
