/*
 * Shows a paged, pull-to-refresh list of recipes fetched for a food-class code, and for the code
 * "05" adds two popup pickers that narrow the query to a subcategory. onCreateView wires the
 * views, builds the fixed category and subcategory tables, creates the request proxy, and posts
 * the first page. Each post sends the current code, pageNo and pageCount. The response handler
 * clears or appends to dataLists, moves pageNo forward and switches the pull mode. MyAdapter reads
 * dataLists directly and opens a web page for the tapped recipe. Picking a category rebuilds
 * childLists and opens the subcategory popup, and picking a subcategory replaces code and reloads
 * from page 1.
 */
package com.hk1949.jkhypat.food.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.ParRecipeAdapter;
import com.hk1949.jkhypat.adapter.SubRecipeAdapter;
import com.hk1949.jkhypat.bean.CategoryBean;
import com.hk1949.jkhypat.bean.CategoryBean.ChildBean;
import com.hk1949.jkhypat.bean.RecipeBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper.CollectEnum;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.request.JsonRequestProxy.JsonResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FatFoodFragment extends Fragment implements OnClickListener {

    /**
     * Next page to request: it starts at 1, is reset to 1 by pull-down and by a subcategory pick,
     * and is only advanced by the response handler when more pages remain.
     */
    private int pageNo = 1;
    /**
     * Page size, sent to the server and also used to work out how many pages exist.
     */
    private int pageCount = 10;
    private PullToRefreshListView pullListView;

    private MyAdapter mAdapter;
    /**
     * The same list object is given to MyAdapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<RecipeBean> dataLists = new ArrayList<>();

    private JsonRequestProxy rq_food;
    /**
     * Subcategories of the current category, rebuilt by initDatas; it also backs the subcategory
     * popup.
     */
    private ArrayList<ChildBean> childLists = new ArrayList<>();
    /**
     * Top-level categories; filled only when the argument code is "05" and empty otherwise.
     */
    private ArrayList<CategoryBean> cateLists = new ArrayList<>();

    private TextView tvTypeName, tvMonthName;
    private LinearLayout layoutSub, layoutType;
    /**
     * The current selections, handed to the picker adapters when each popup is built.
     */
    private CategoryBean parCate;
    private ChildBean subCate;
    private View layoutRoot;

    /**
     * Order matters: initView must run first because initTypeDatas uses layoutRoot, and initRQs
     * must run before rqRecipe, which posts through rq_food.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.public_pull_listview, container,
                false);
        initView(view);
        initTypeDatas();
        initRQs();
        rqRecipe();
        // Preloads subcategories for the first category so the subcategory popup has entries
        // before any category is chosen.
        initDatas(0);
        setListeners();
        return view;
    }

    /**
     * The foodClass value sent with every request; it starts as the fragment argument and is
     * replaced by the code of each picked subcategory.
     */
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle set by newInstance; getString is called on it without a
        // null check.
        Bundle bundle = getArguments();
        code = bundle.getString("code");
    }

    public static FatFoodFragment newInstance(String code) {
        FatFoodFragment pageFragment = new FatFoodFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    private void initView(View v) {
        tvTypeName = (TextView) v.findViewById(R.id.tv_type);
        tvMonthName = (TextView) v.findViewById(R.id.tv_month);
        layoutSub = (LinearLayout) v.findViewById(R.id.layout_sub);
        layoutType = (LinearLayout) v.findViewById(R.id.layout_type);
        layoutRoot = v.findViewById(R.id.layout_root);

        pullListView = (PullToRefreshListView) v.findViewById(R.id.listview);
        mAdapter = new MyAdapter(dataLists, getActivity());
        pullListView.setAdapter(mAdapter);
        // Pull-down restarts from page 1; pull-up requests whatever pageNo the last response left,
        // which is already the next page.
        pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqRecipe();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqRecipe();
            }
        });
    }

    /**
     * Builds the single request proxy reused for every page; its listener drives the whole refresh
     * cycle.
     */
    private void initRQs() {
        rq_food = new JsonRequestProxy(URL.queryRecipeLists());
        rq_food.setCache(false);
        rq_food.setCacheTime(604800000L);
        rq_food.setCacheName("cache_recipe_lists");
        rq_food.setJsonResponseListener(new JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            // Ends the refresh spinner so the list can be pulled again, then shows the error
            // message.
            @Override
            public void onResponseError(String erroMessage) {
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResult(String response) {
                OnResponse(response);
            }

            // Every response first ends the refresh animation. JsonUtil.getSuccess returns null
            // for responses it does not accept, and in that case nothing else changes.
            private void OnResponse(String response) {
                pullListView.onRefreshComplete();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        JSONObject datas = json.getJSONObject("data");
                        int totalRecord = datas.getInt("totalRecord");
                        // Pages are rounded up: totalRecord 25 with pageCount 10 gives ceil(2.5) =
                        // 3 pages, and totalRecord 0 gives 0 pages.
                        int totalPage = (int) Math.ceil(totalRecord
                                / (double) pageCount);
                        // Page 1 replaces the list, and any later page appends to it.
                        if (pageNo == 1) {
                            dataLists.clear();
                        }
                        // Example with 3 pages: after page 1, pageNo becomes 2 and mode BOTH
                        // allows pull-up. After page 3, 3 < 3 fails, so only pull-down remains and
                        // pageNo stays at 3.
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // getString and getInt throw JSONException when a key is missing, which
                        // abandons the rest of the page and shows the parse-failure toast.
                        // overview uses optString, so a missing value becomes an empty string.
                        JSONArray objectList = datas.getJSONArray("objectList");
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject jo = objectList.getJSONObject(i);
                            String foodName = jo.getString("foodName");
                            String foodPicPath = jo.getString("foodPicPath");
                            jo.getString("careType");
                            int recipeIdNo = jo.getInt("recipeIdNo");
                            String overview = jo.optString("overview");
                            RecipeBean recipe = new RecipeBean();
                            recipe.setFoodName(foodName);
                            recipe.setFoodPicPath(foodPicPath);
                            recipe.setRecipeIdNo(recipeIdNo);
                            recipe.setOverview(overview);
                            dataLists.add(recipe);
                        }
                        if (!dataLists.isEmpty()) {
                            dataLists.get(0);
                        }


                        // When nothing has been chosen yet, the remembered selections default to
                        // the first category and the first subcategory. The pickers then highlight
                        // those selections.
                        if (parCate == null && !cateLists.isEmpty()) {
                            parCate = cateLists.get(0);
                        }

                        if (subCate == null && !childLists.isEmpty()) {
                            subCate = childLists.get(0);
                        }

                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Reached when the data object, its totals, or any recipe entry lacks a
                        // required key.
                        ToastFactory.showToast(getActivity(), "\u89e3\u6790\u5931\u8d25");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Both pickers are anchored beneath their own layout inside the shown popup methods, not at
     * layoutRoot.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_type:
                chooseType(layoutRoot);
                break;
            case R.id.layout_sub:
                chooseDetailType(layoutRoot);
                break;
        }
    }

    private void setListeners() {
        layoutType.setOnClickListener(this);
        layoutSub.setOnClickListener(this);
    }

    /**
     * Only the argument code "05" shows the picker bar and gets the three categories; they pair by
     * index with codes 0501, 0502 and 0503. Any other code hides the bar and leaves cateLists
     * empty.
     */
    private void initTypeDatas() {
        if (getArguments().getString("code").equals("05")) {
            layoutRoot.setVisibility(View.VISIBLE);
        } else {
            layoutRoot.setVisibility(View.GONE);
            return;
        }
        cateLists.clear();
        String[] sTypes = {"\u6309\u6708\u5206\u7c7b", "\u8425\u517b\u8fdb\u8865", "\u5065\u5eb7\u98df\u7597"};
        String[] sCodes = {"0501", "0502", "0503",};
        for (int i = 0; i < sTypes.length; i++) {
            CategoryBean cate = new CategoryBean();
            cate.healthTypeName = sTypes[i];
            cate.healthTypeCode = sCodes[i];
            cateLists.add(cate);
        }
    }

    private void chooseType(View v) {
        View content = getActivity().getLayoutInflater().inflate(
                R.layout.recipe_type_listview, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Half the screen width, e.g. 540 px on a 1080 px wide display, sized to its content
        // vertically.
        PopupWindow mPopupWindow = new PopupWindow(content, dm.widthPixels / 2,
                LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setContentView(content);
        initTypes(mPopupWindow, content);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup, or the back key, close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(layoutRoot);
    }

    /**
     * Shows the subcategories of the current category in a second popup under layoutSub.
     */
    private void chooseDetailType(View v) {
        View content = getActivity().getLayoutInflater().inflate(
                R.layout.recipe_child_detail, null);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Fixed at a third of the screen height, e.g. 640 px on a 1920 px tall display, so long
        // lists scroll inside it.
        PopupWindow mPopupWindow = new PopupWindow(content, dm.widthPixels / 2,
                dm.heightPixels / 3, false);
        mPopupWindow.setContentView(content);
        initDetailTypes(mPopupWindow, content);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(layoutSub);
    }

    /**
     * A pick stores the subcategory, shows its name, and restarts the query from page 1 with the
     * subcategory's code.
     */
    private void initDetailTypes(final PopupWindow mPopupWindow, View content) {
        final ListView subListView = (ListView) content
                .findViewById(R.id.lv_sub_zone);
        SubRecipeAdapter subAdapter = new SubRecipeAdapter(subCate,
                childLists, getActivity());
        subListView.setAdapter(subAdapter);
        subAdapter.setCallBack(new SubRecipeAdapter.CallBack() {
            @Override
            public void select(int pos, ChildBean bean) {
                subCate = bean;
                subListView.setSelection(pos);

                tvMonthName.setText(subCate.healthTypeName);
                // The selected subcategory's code, e.g. "050103", becomes the foodClass of this
                // and every later request.
                code = subCate.healthTypeCode;
                Logger.e("select", " health code value =" + code);
                pageNo = 1;
                rqRecipe();
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * A category pick does not query by itself. It rebuilds the subcategory table, selects that
     * table's first entry, and immediately opens the subcategory popup; the list reloads only
     * after a subcategory is chosen there.
     */
    private void initTypes(final PopupWindow mPopupWindow, View content) {
        final ListView parListView = (ListView) content
                .findViewById(R.id.lv_par_zone); // 父标题
        ParRecipeAdapter parAdapter = new ParRecipeAdapter(parCate, cateLists,
                getActivity());
        parListView.setAdapter(parAdapter);
        parAdapter.setCallBack(new ParRecipeAdapter.CallBack() {

            @Override
            public void select(int pos, CategoryBean bean) {
                parCate = bean;

                // The category's list position selects the table: position 1 gives the ten entries
                // with codes 050201 to 050210.
                initDatas(pos);

                if (!childLists.isEmpty()) {
                    subCate = childLists.get(0);
                }

                tvTypeName.setText(parCate.healthTypeName);

                parListView.setSelection(pos);

                mPopupWindow.dismiss();

                // Opened only after the first popup is dismissed.
                chooseDetailType(layoutSub);
            }
        });
    }

    /**
     * Sends the current code, pageNo and pageCount as strings; code can be null if the argument
     * was missing.
     */
    private void rqRecipe() {
        // Cancels whatever the shared proxy has pending before posting again, since each refresh
        // and each pick goes through this one object.
        rq_food.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("foodClass", code);
        maps.put("pageNo", "" + pageNo);
        maps.put("pageCount", "" + pageCount);
        rq_food.post(maps);
    }

    /**
     * The parameter is a category position and hides the field of the same name. Positions 0, 1
     * and 2 load 13, 10 and 15 entries; any other value leaves childLists empty. Codes and labels
     * are parallel arrays matched by index.
     */
    private void initDatas(int code) {
        childLists.clear();
        String[] sMonthCodes = {"050101", "050102", "050103", "050104",
                "050105", "050106", "050107", "050108", "050109", "050110",
                "050111", "050112", "050113",};
        String[] sMonth = {"4\u6708", "5\u6708", "6\u6708", "7\u6708", "8\u6708", "9\u6708", "10\u6708",
                "11\u6708", "12\u6708", "18\u6708", "24\u6708", "3\u5c81", "3-6\u5c81",};
        String[] sNutriCodes = {"050201", "050202", "050203", "050204",
                "050205", "050206", "050207", "050208", "050209", "050210",};
        String[] sNutri = {"\u5065\u8111\u76ca\u667a", "\u8865\u86cb\u767d\u8d28", "\u5f00\u80c3\u6d88\u98df",
                "\u6d88\u5316\u4e0d\u826f", "\u8865\u9499", "\u8865\u950c",
                "\u589e\u9ad8", "\u8865\u7ef4\u751f\u7d20", "\u5065\u9f7f", "\u6e05\u70ed\u89e3\u6bd2",};
        String[] sDietCodes = {"050301", "050302", "050303", "050304",
                "050305", "050306", "050307", "050308", "050309", "050310",
                "050311", "050312", "050313", "050314", "050315",};
        String[] sDiet = {"\u4fbf\u79d8", "\u6241\u6843\u4f53\u708e", "\u79ef\u98df", "\u54b3\u55fd",
                "\u6c34\u75d8", "\u5455\u5410", "\u9e45\u53e3\u75ae",
                "\u53e3\u89d2\u708e", "\u86d4\u866b\u75c5", "\u611f\u5192", "\u80ba\u708e",
                "\u4e2d\u6691", "\u8179\u6cfb", "\u8d2b\u8840", "\u53d1\u70ed",};
        switch (code) {
            case 0:
                for (int i = 0; i < sMonth.length; i++) {
                    ChildBean child = new ChildBean();
                    child.healthTypeCode = sMonthCodes[i];
                    child.healthTypeName = sMonth[i];
                    childLists.add(child);
                }
                break;
            case 1:
                for (int i = 0; i < sNutri.length; i++) {
                    ChildBean child = new ChildBean();
                    child.healthTypeCode = sNutriCodes[i];
                    child.healthTypeName = sNutri[i];
                    childLists.add(child);
                }
                break;
            case 2:
                for (int i = 0; i < sDiet.length; i++) {
                    ChildBean child = new ChildBean();
                    child.healthTypeCode = sDietCodes[i];
                    child.healthTypeName = sDiet[i];
                    childLists.add(child);
                }
                break;
        }

    }

    /**
     * List adapter over the fragment's recipe list; each row shows name, overview and picture and
     * opens the recipe detail page on tap.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<RecipeBean> dataLists = new ArrayList<>();
        private Context context;

        public MyAdapter(ArrayList<RecipeBean> dataLists, Context context) {
            // Keeps the caller's list reference, replacing the empty list from the field
            // initializer.
            this.dataLists = dataLists;
            this.context = context;

        }

        @Override
        public int getCount() {
            return dataLists.size();
        }

        @Override
        public RecipeBean getItem(int position) {
            return dataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are reused, so every field is rewritten below.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.recipe_listview, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RecipeBean bean = dataLists.get(position);

            holder.tvTitle.setText(bean.getFoodName());

            // The overview is cleared when empty so a reused row does not keep another recipe's
            // text.
            if (!StringUtil.isNull(bean.getOverview())) {
                holder.tvOverview.setText(bean.getOverview());
            } else {
                holder.tvOverview.setText("");
            }
            // The picture path is appended to the assistant API base with a single slash; the
            // default drawable covers loading, empty and failed images.
            String imgUrl = URL.getAssistantWebAPI() + "/" + bean.getFoodPicPath();
            ImageLoader.displayImage(imgUrl, holder.ivFood, ImageLoader
                    .getCommon(R.drawable.default_liebiao_fuwu,
                            R.drawable.default_liebiao_fuwu,
                            R.drawable.default_liebiao_fuwu));

            // The detail page is opened with the recipe's name, id, detail URL and the Food
            // collection type, so SharedWebViewer can display and collect it.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            SharedWebViewer.class);
                    intent.putExtra("title", bean.getFoodName());
                    intent.putExtra("type", CollectionHelper
                            .getEnumValue(CollectEnum.Food));
                    intent.putExtra("id", bean.getRecipeIdNo());
                    intent.putExtra("URL",
                            URL.queryRecipeDetail(bean.getRecipeIdNo()));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's subviews, found once when the row is inflated and reused afterwards.
         */
        public class ViewHolder {

            public View layoutRecipe;
            public TextView tvTitle;
            public TextView tvOverview;
            public ImageView ivFood;

            public void initView(View v) {
                layoutRecipe = v.findViewById(R.id.layout_recipe);
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
                tvOverview = (TextView) v.findViewById(R.id.tv_overview);
                ivFood = (ImageView) v.findViewById(R.id.iv_food);
            }
        }
    }

}
