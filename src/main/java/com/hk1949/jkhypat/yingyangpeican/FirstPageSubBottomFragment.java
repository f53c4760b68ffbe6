/*
 * Fragment that shows a seven-day list, Monday first, and the breakfast, lunch and dinner dishes
 * of the chosen day. On start, and on refreshData, it reads a per-user week object through
 * CacheUtil and treats it as stale after seven days. If there is no usable cache, it builds a
 * fresh week and requests a week recommendation, whose array fills the days in order. Choosing a
 * day copies that day's group into three shared lists that the meal adapters display. When auto
 * mode is off, the user can add dishes through a search screen, swipe to delete, open a dish's
 * detail page and edit weights. Each such edit is written back into the day's group and the whole
 * week object is saved again under the same key.
 */
package com.hk1949.jkhypat.yingyangpeican;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.NutritionDate;
import com.hk1949.jkhypat.bean.NutritionDietGroupBean;
import com.hk1949.jkhypat.bean.NutritionDietItemBean;
import com.hk1949.jkhypat.bean.OneWeekCachedRecipe;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.pub.CommonViewHolder;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.InputQualityDialog;
import com.hk1949.jkhypat.widget.InputQualityDialog.CallBack;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageSubBottomFragment extends BaseFragment {
    /**
     * Read from the "isAutoMode" argument in onActivityCreated, defaulting to true when the
     * argument is absent. When true, the add buttons are not shown or wired, and there is no swipe
     * menu, item click or weight editing. Each DietAdapter takes its own copy through setAutoMode,
     * so changing this field later does not reach adapters already built.
     */
    boolean isAutoMode = true;

    SwipeMenuListView layBreakfast, layLunch, layDinner;
    ListView lvWeekDays;
    ImageButton ibAddBreakfast, ibAddLunch, ibAddDinner;

    DietAdapter breakfastAdapter, lunchAdapter, dinnerAdapter;

    /**
     * Seven days, Monday first, each holding a group of meals. WeekAdapter keeps this same list
     * object, so it is only cleared and refilled, never reassigned.
     */
    ArrayList<NutritionDate> nDates = new ArrayList<>();
    /**
     * The three meal lists are the very lists handed to the DietAdapters. setGroupData, deletes
     * and additions only clear, fill, remove from or add to them, so notifyDataSetChanged is
     * enough to redraw.
     */
    ArrayList<NutritionDietItemBean> breakfastArray = new ArrayList<>();
    ArrayList<NutritionDietItemBean> lunchArray = new ArrayList<>();
    ArrayList<NutritionDietItemBean> dinnerArray = new ArrayList<>();

    /**
     * Group of the day on display, set by setGroupData. Edits to the meal lists are copied back
     * into it before the week is saved.
     */
    NutritionDietGroupBean mNutritionDietGroupBean;

    WeekAdapter mWeekAdapter;

    /**
     * Built in initRQs; their URLs are set again before each post in rqOneDayRec and rqOneWeekRec.
     */
    JsonRequestProxy rqWeekRecommend, rqDayRecommed;

    /**
     * Week object kept by CacheUtil under "cache_one_week_recipte_" plus the person id, or "-1" in
     * guide mode. It holds the days and the time it was saved. A new one is created only when a
     * week response arrives.
     */
    OneWeekCachedRecipe mOneWeekCachedRecipe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the mode, tries the cached week, then builds the day list and the meal panels before
     * either showing the cached groups or asking the server for a new week. initWeekDaysListView
     * must run before the cache branch reads mWeekAdapter.selectedPosition. initDietPannel must
     * run before refreshDietViews, because both depend on the adapters those methods create.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            isAutoMode = getArguments().getBoolean("isAutoMode", true);
        }

        boolean isCache = true;
        // The key suffix is "-1" in guide mode, so guide data and each signed-in person's data
        // live under separate keys.
        String id = "-1";
        if (!AppConfig.isGuideMode()) {
            id = "" + mUserManager.getPersonId();
        }
        Logger.e("读取缓存 cache_one_week_recipte_" + id);
        mOneWeekCachedRecipe = (OneWeekCachedRecipe) CacheUtil.getInstance(
                getActivity()).readObject("cache_one_week_recipte_" + id);
        if (mOneWeekCachedRecipe != null) {
            isCache = true;
        } else {
            isCache = false;
        }
        if (isCache) {
            // A week saved at time T is used until T + 604,800,000 ms (7*24*60*60*1000) and is
            // rebuilt from then on.
            long cacheTime = mOneWeekCachedRecipe.getCachedTime();
            // 缓存一周后过期
            if (System.currentTimeMillis() - cacheTime >= 7 * 24 * 60 * 60 * 1000L) {
                isCache = false;
            }
        }
        if (isCache) {
            // Cached days replace the contents in place, so the list object that WeekAdapter will
            // hold stays the same.
            nDates.clear();
            nDates.addAll(mOneWeekCachedRecipe.getnDates());
        } else {
            //每周第一天显示 周一
            initWeekData();
        }

        // The order matters: the day list creates mWeekAdapter, which chooses today's slot, and
        // the diet panel creates the meal adapters used below.
        initWeekDaysListView();
        initDietPannel();

        if (!isCache) {
            // Without a usable cache the days have no server groups yet. The week response fills
            // them and then shows the selected day.
            rqOneWeekRec();
        } else {
            // Shows the day that WeekAdapter preselected (today's slot) instead of the first day
            // that initDietPannel loaded.
            setGroupData(nDates.get(mWeekAdapter.selectedPosition).getGroup());
            refreshDietViews();
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Repeats the cache check of onActivityCreated without rebuilding views. It reads
        // mWeekAdapter and the meal adapters, so it only works after onActivityCreated has run,
        // and the currently highlighted day is kept.
        Logger.e("refreshData");

        boolean isCache = true;
        String id = "-1";
        if (!AppConfig.isGuideMode()) {
            id = "" + mUserManager.getPersonId();
        }
        Logger.e("读取缓存 cache_one_week_recipte_" + id);
        mOneWeekCachedRecipe = (OneWeekCachedRecipe) CacheUtil.getInstance(
                getActivity()).readObject("cache_one_week_recipte_" + id);
        if (mOneWeekCachedRecipe != null) {
            isCache = true;
        } else {
            isCache = false;
        }
        if (isCache) {
            long cacheTime = mOneWeekCachedRecipe.getCachedTime();
            if (System.currentTimeMillis() - cacheTime >= 7 * 24 * 60 * 60 * 1000L) {
                isCache = false;
            }
        }
        if (isCache) {
            nDates.clear();
            nDates.addAll(mOneWeekCachedRecipe.getnDates());
        } else {
            initWeekData();
        }
        if (!isCache) {
            rqOneWeekRec();
        } else {
            setGroupData(nDates.get(mWeekAdapter.selectedPosition).getGroup());
            refreshDietViews();
        }
    }

    /**
     * Builds seven consecutive days starting today, notes where Monday falls, then rotates the
     * list so Monday comes first. Example on a Wednesday: the days built are Wed to Tue, with
     * Monday at index 5. The rotation reads indexes 5, 6, 0, 1, 2, 3, 4, giving Mon and Tue of the
     * coming week, then Wed (today), Thu, Fri, Sat, Sun.
     */
    private void initWeekData() {
        nDates.clear();
        Calendar c = Calendar.getInstance();
        int selectPosition = 0;//周一所在位置
        int maxCirculte = 7;
        for (int i = 1; i <= maxCirculte; i++) {
            if (i > 1) {
                // Steps forward only after the first entry, so index 0 is today.
                c.add(Calendar.DAY_OF_YEAR, 1);
            }

            NutritionDate nDate = new NutritionDate();
            nDate.setDate(c.getTimeInMillis());
            nDates.add(nDate);
            // Exactly one of seven consecutive days is a Monday, so selectPosition is always set
            // by the end of the loop.
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                selectPosition = i - 1;
            }
        }
        //调整星期排列顺序,保证周一在第一个
        ArrayList<NutritionDate> temp = new ArrayList<NutritionDate>();
        for (int i = 0; i < maxCirculte; i++) {
            temp.add(nDates.get(selectPosition));
            // Wraps index 6 back to 0, so the walk takes all seven entries exactly once.
            if (selectPosition == 6) {
                selectPosition = 0;
            } else {
                selectPosition += 1;
            }
        }
        // Refills in place instead of assigning temp, keeping the list object that the adapters
        // share.
        nDates.clear();
        nDates.addAll(temp);
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_nutrition_diet_firstpage_sub);
    }

    /**
     * Returns the group last passed to setGroupData, which already carries the meal edits copied
     * back into it.
     */
    public NutritionDietGroupBean getGroupData() {
        return mNutritionDietGroupBean;
    }

    /**
     * 设置数据
     */
    private void setGroupData(NutritionDietGroupBean group) {
        // Keeps the group for write-back and copies its three lists into the shared meal lists.
        // The adapters never hold the group's own lists, which is why each edit copies a list back
        // with the group's setters.
        this.mNutritionDietGroupBean = group;

        breakfastArray.clear();
        breakfastArray.addAll(group.getBreakfastList());
        lunchArray.clear();
        lunchArray.addAll(group.getLunchList());
        dinnerArray.clear();
        dinnerArray.addAll(group.getDinnerList());
    }

    /**
     * 更新每日推荐
     */
    public void updateOneDayRecommend() {

    }

    /**
     * Uses the adapters made in initDietPannel, so it must not run before that.
     */
    private void refreshDietViews() {
        breakfastAdapter.notifyDataSetChanged();
        lunchAdapter.notifyDataSetChanged();
        dinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the meal views, shows and wires the add buttons only when auto mode is off, fills the
     * shared lists from the first day, and attaches one DietAdapter per meal.
     */
    private void initDietPannel() {
        ibAddBreakfast = (ImageButton) findViewById(R.id.ibAddBreakfast);
        ibAddLunch = (ImageButton) findViewById(R.id.ibAddLunch);
        ibAddDinner = (ImageButton) findViewById(R.id.ibAddDinner);

        layLunch = (SwipeMenuListView) findViewById(R.id.layLunch);
        layBreakfast = (SwipeMenuListView) findViewById(R.id.layBreakfast);
        layDinner = (SwipeMenuListView) findViewById(R.id.layDinner);

        if (!isAutoMode) {
            ibAddBreakfast.setVisibility(View.VISIBLE);
            ibAddLunch.setVisibility(View.VISIBLE);
            ibAddDinner.setVisibility(View.VISIBLE);

            ibAddBreakfast.setOnClickListener(addDiet);
            ibAddLunch.setOnClickListener(addDiet);
            ibAddDinner.setOnClickListener(addDiet);
        }

        // Loads the first day before the adapters exist. Callers then switch to the selected day
        // once data is ready.
        setGroupData(nDates.get(0).getGroup());

        breakfastAdapter = new DietAdapter(getActivity(), breakfastArray);
        lunchAdapter = new DietAdapter(getActivity(), lunchArray);
        dinnerAdapter = new DietAdapter(getActivity(), dinnerArray);

        // Each adapter keeps its own flag, which decides whether the weight field is editable.
        breakfastAdapter.setAutoMode(isAutoMode);
        lunchAdapter.setAutoMode(isAutoMode);
        dinnerAdapter.setAutoMode(isAutoMode);

        layBreakfast.setAdapter(breakfastAdapter);
        layLunch.setAdapter(lunchAdapter);
        layDinner.setAdapter(dinnerAdapter);

        initSwipeListView();
    }

    /**
     * Only when auto mode is off, gives each meal list a one-item swipe menu for deleting and an
     * item click that opens the dish's detail page. In auto mode the lists get neither.
     */
    private void initSwipeListView() {
        if (!isAutoMode) {
            // One creator is shared by all three lists. Each menu gets a single item, so index 0
            // is the only menu index handled below.
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {// create "delete" item
                    SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                    openItem.setWidth((int) DensityUtil.fromDpToPx(100));
                    openItem.setTitle("删除");
                    openItem.setTitleSize(14);

                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.red_corner_retangle);
                    openItem.setBackground(drawable);
                    openItem.setTitleColor(Color.RED);
                    menu.addMenuItem(openItem);
                }
            };
            layBreakfast.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0://delete
                            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                                    "是否删除?");
                            dialog.setChoiceTwoListener("确认", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the item from the shared list and gives the day's
                                    // group a copy of that list. It then re-saves the whole week
                                    // object under the same key.
                                    breakfastArray.remove(position);
                                    mNutritionDietGroupBean.setBreakfastList(new ArrayList<NutritionDietItemBean>(breakfastArray));
                                    String id = "-1";
                                    if (!AppConfig.isGuideMode()) {
                                        id = "" + mUserManager.getPersonId();
                                    }
                                    Logger.e("保存缓存 cache_one_week_recipte_" + id);
                                    CacheUtil.getInstance(getActivity()).saveObject(mOneWeekCachedRecipe, "cache_one_week_recipte_" + id);

                                    breakfastAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            break;
                    }
                    // Returning false lets the swipe menu close after the tap, whatever the
                    // dialog's outcome.
                    return false;
                }
            });
            layBreakfast.setMenuCreator(creator);

            layLunch.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0://delete
                            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                                    "是否删除?");
                            dialog.setChoiceTwoListener("确认", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lunchArray.remove(position);
                                    // The group gets a fresh copy, so later changes to lunchArray
                                    // do not touch it until the next copy is made.
                                    mNutritionDietGroupBean.setLunchList(new ArrayList<NutritionDietItemBean>(lunchArray));
                                    String id = "-1";
                                    if (!AppConfig.isGuideMode()) {
                                        id = "" + mUserManager.getPersonId();
                                    }
                                    Logger.e("保存缓存 cache_one_week_recipte_" + id);
                                    CacheUtil.getInstance(getActivity()).saveObject(mOneWeekCachedRecipe, "cache_one_week_recipte_" + id);

                                    lunchAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            break;
                    }
                    return false;
                }
            });
            layLunch.setMenuCreator(creator);

            layDinner.setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0://delete
                            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                                    "是否删除?");
                            dialog.setChoiceTwoListener("确认", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dinnerArray.remove(position);
                                    mNutritionDietGroupBean.setDinnerList(new ArrayList<NutritionDietItemBean>(dinnerArray));
                                    // The key must match the one used when reading, so the same
                                    // guide-mode rule picks "-1" or the person id.
                                    String id = "-1";
                                    if (!AppConfig.isGuideMode()) {
                                        id = "" + mUserManager.getPersonId();
                                    }
                                    Logger.e("保存缓存 cache_one_week_recipte_" + id);
                                    CacheUtil.getInstance(getActivity()).saveObject(mOneWeekCachedRecipe, "cache_one_week_recipte_" + id);

                                    dinnerAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            break;
                    }
                    return false;
                }
            });
            layDinner.setMenuCreator(creator);

            // Item clicks open SharedWebViewer for the tapped dish. They pass its name, the food
            // collection type, its recipe id and the detail URL built from that id.
            layBreakfast.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("title", breakfastArray.get(position).getFoodName());
                    intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
                    intent.putExtra("id", breakfastArray.get(position).getRecipeIdNo());
                    intent.putExtra("URL", URL.queryRecipeDetail(breakfastArray.get(position).getRecipeIdNo()));
                    startActivity(intent);
                }
            });
            layLunch.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("title", lunchArray.get(position).getFoodName());
                    intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
                    intent.putExtra("id", lunchArray.get(position).getRecipeIdNo());
                    intent.putExtra("URL", URL.queryRecipeDetail(lunchArray.get(position).getRecipeIdNo()));
                    startActivity(intent);
                }
            });
            // position indexes dinnerArray directly, which matches the rows because the adapter
            // shows that same list.
            layDinner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("title", dinnerArray.get(position).getFoodName());
                    intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
                    intent.putExtra("id", dinnerArray.get(position).getRecipeIdNo());
                    intent.putExtra("URL", URL.queryRecipeDetail(dinnerArray.get(position).getRecipeIdNo()));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Receives the dish picked on the search screen. Request codes 4, 5 and 6 are the ones addDiet
     * uses for breakfast, lunch and dinner. The bean is appended to that meal's list, and a copy
     * of the list is stored in the day's group. A result that is not OK, or that has no "bean"
     * extra, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("onActivityResult " + requestCode + " " + resultCode + " " + (data == null));
        if (resultCode == Activity.RESULT_OK && data != null) {
            NutritionDietItemBean bean = (NutritionDietItemBean) data.getSerializableExtra("bean");
            if (bean != null) {
                Logger.e("onActivityResult " + (bean == null));
                switch (requestCode) {
                    case 4:
                        breakfastArray.add(bean);
                        mNutritionDietGroupBean.setBreakfastList(new ArrayList<NutritionDietItemBean>(breakfastArray));
                        break;
                    case 5:
                        lunchArray.add(bean);
                        mNutritionDietGroupBean.setLunchList(new ArrayList<NutritionDietItemBean>(lunchArray));
                        break;
                    case 6:
                        dinnerArray.add(bean);
                        mNutritionDietGroupBean.setDinnerList(new ArrayList<NutritionDietItemBean>(dinnerArray));
                        break;

                    // Any other request code adds nothing, but the week is still saved and the
                    // lists are still redrawn below.
                    default:
                        break;
                }
                String id = "-1";
                if (!AppConfig.isGuideMode()) {
                    id = "" + mUserManager.getPersonId();
                }
                Logger.e("保存缓存 cache_one_week_recipte_" + id);
                CacheUtil.getInstance(getActivity()).saveObject(mOneWeekCachedRecipe, "cache_one_week_recipte_" + id);
                refreshDietViews();
            }
        }
    }

    /**
     * Builds the day list over nDates. Tapping a day moves the highlight and loads that day's
     * group into the meal lists.
     */
    private void initWeekDaysListView() {
        lvWeekDays = (ListView) findViewById(R.id.lvWeekDays);
        mWeekAdapter = new WeekAdapter(getActivity(), nDates);
        lvWeekDays.setAdapter(mWeekAdapter);
        lvWeekDays.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is set before notifying, so the redraw colours the new day.
                mWeekAdapter.selectedPosition = position;
                mWeekAdapter.notifyDataSetChanged();
                setGroupData(nDates.get(position).getGroup());
                refreshDietViews();
            }
        });
    }

    /**
     * Opens the food search screen with request code 4, 5 or 6, depending on which add button was
     * pressed. onActivityResult maps the same codes back to meals.
     */
    private OnClickListener addDiet = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent toSearch = new Intent(getActivity(), SearchFoodActivity.class);
            switch (v.getId()) {
                case R.id.ibAddBreakfast:
                    startActivityForResult(toSearch, 4);
                    break;
                case R.id.ibAddLunch:
                    startActivityForResult(toSearch, 5);
                    break;
                case R.id.ibAddDinner:
                    startActivityForResult(toSearch, 6);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the one-day and one-week request proxies with their listeners. The URLs given here
     * are replaced in rqOneDayRec and rqOneWeekRec before each post.
     */
    @Override
    public void initRQs() {
        rqDayRecommed = new JsonRequestProxy(URL.queryRecommendOneDayRecipe(""
                + mUserManager.getPersonId(), mUserManager.getToken()));
        rqDayRecommed.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                // The progress dialog is hidden first, so it closes whether or not the body
                // parses. The error callback below hides it too.
                FirstPageSubBottomFragment.this.hideProgressDialog();
                if (res != null) {
                    try {
                        JSONObject data = res.getJSONObject("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            // The day's "data" object is parsed into a group and set on the
                            // selected day. The existing week object is then saved and the new
                            // group is shown.
                            NutritionDietGroupBean weekReseiptBean = gson.fromJson(data.toString(), NutritionDietGroupBean.class);
                            nDates.get(mWeekAdapter.selectedPosition).setGroup(weekReseiptBean);

                            String id = "-1";
                            if (!AppConfig.isGuideMode()) {
                                id = "" + mUserManager.getPersonId();
                            }
                            Logger.e("保存缓存 cache_one_week_recipte_" + id);
                            CacheUtil.getInstance(getActivity()).saveObject(mOneWeekCachedRecipe, "cache_one_week_recipte_" + id);

                            // Reading back from nDates picks up the group just set on that day.
                            setGroupData(nDates.get(mWeekAdapter.selectedPosition).getGroup());
                            refreshDietViews();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析错误");
                    }
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                FirstPageSubBottomFragment.this.hideProgressDialog();
            }
        });

        rqWeekRecommend = new JsonRequestProxy(getActivity(),
                URL.queryRecommendOneWeekRecipe(""
                        + mUserManager.getPersonId(), mUserManager.getToken()));
        rqWeekRecommend.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                FirstPageSubBottomFragment.this.hideProgressDialog();
                if (res != null) {
                    try {
                        // "data" must be an array. Element i becomes the group of nDates index i,
                        // so the server's order is taken as Monday first, matching initWeekData.
                        JSONArray data = res.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            NutritionDietGroupBean weekReseiptBean = gson.fromJson(data.getJSONObject(i).toString(), NutritionDietGroupBean.class);
                            nDates.get(i).setGroup(weekReseiptBean);
                        }

                        String id = "-1";
                        if (!AppConfig.isGuideMode()) {
                            id = "" + mUserManager.getPersonId();
                        }

                        Logger.e("保存缓存 cache_one_week_recipte_" + id);
                        // A new week object is stamped with the current time, which restarts the
                        // seven-day expiry, and is given nDates before saving.
                        mOneWeekCachedRecipe = new OneWeekCachedRecipe();
                        mOneWeekCachedRecipe.setCachedTime(System.currentTimeMillis());
                        mOneWeekCachedRecipe.setnDates(nDates);
                        CacheUtil.getInstance(getActivity()).saveObject(mOneWeekCachedRecipe, "cache_one_week_recipte_" + id);

                        setGroupData(nDates.get(mWeekAdapter.selectedPosition).getGroup());
                        refreshDietViews();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析错误");
                    }
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                FirstPageSubBottomFragment.this.hideProgressDialog();
            }
        });
    }

    /**
     * Rebuilds the URL with the guide-mode id rule and the current token, then calls cancel and
     * post. The listener from initRQs applies the result to the selected day.
     */
    public void rqOneDayRec() {
        showProgressDialog();
        String id = "-1";
        if (!AppConfig.isGuideMode()) {
            id = "" + mUserManager.getPersonId();
        }
        rqDayRecommed.setURL(URL.queryRecommendOneDayRecipe(id,
                mUserManager.getToken()));
        rqDayRecommed.cancel();
        rqDayRecommed.post();
    }

    /**
     * Same steps for the week request. Its listener fills all seven days, then saves and stamps a
     * new week object.
     */
    private void rqOneWeekRec() {
        showProgressDialog();
        String id = "-1";
        if (!AppConfig.isGuideMode()) {
            id = "" + mUserManager.getPersonId();
        }
        rqWeekRecommend.setURL(URL.queryRecommendOneWeekRecipe(id,
                mUserManager.getToken()));
        rqWeekRecommend.cancel();
        rqWeekRecommend.post();
    }

    /**
     * Shows each day's getWeekDay text and marks the selected one. Its list is the fragment's
     * nDates object itself.
     */
    class WeekAdapter extends BaseAdapter {
        public int selectedPosition = 0;

        ArrayList<NutritionDate> nDates;
        Context context;

        public WeekAdapter(Context context, ArrayList<NutritionDate> nDates) {
            this.nDates = nDates;
            this.context = context;

            // 周一为第一天,默认选中今天
            Calendar c = Calendar.getInstance();
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. The mapping makes Monday 1 and Sunday
            // 7, so selectedPosition ends as 0 for Monday through 6 for Sunday. Example: Wednesday
            // is 4, which becomes 3 and then position 2, where initWeekData placed today.
            int week_of_day = c.get(Calendar.DAY_OF_WEEK);
            if (week_of_day == 1) {
                week_of_day = 7;
            } else {
                week_of_day = week_of_day - 1;
            }
            selectedPosition = week_of_day - 1;
        }

        @Override
        public int getCount() {
            return nDates.size();
        }

        @Override
        public NutritionDate getItem(int position) {
            return nDates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder mHolder = null;

            if (convertView == null) {
                // A new row is inflated only when none is recycled. The holder caches its TextView
                // under the key "tv_name".
                convertView = LayoutInflater.from(context).inflate(R.layout.single_textview, null);
                TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder = new CommonViewHolder();
                mHolder.addView("tv_name", tv_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (CommonViewHolder) convertView.getTag();
            }

            String weekDay = getItem(position).getWeekDay();
            mHolder.getTextView("tv_name").setGravity(Gravity.CENTER);
            mHolder.getTextView("tv_name").setText(weekDay);
            // Both branches set a colour, because a recycled row otherwise keeps the colour of the
            // day it showed before.
            if(selectedPosition==position){
                mHolder.getTextView("tv_name").setTextColor(getResources().getColor(R.color.blue_1));
            }else{
                mHolder.getTextView("tv_name").setTextColor(getResources().getColor(R.color.black_text));
            }


            return convertView;

        }
    }

    /**
     * Shows a meal list's dishes with picture, name, weight and overview. When auto mode is off,
     * tapping the weight opens a dialog to edit it.
     */
    class DietAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<NutritionDietItemBean> mData;
        boolean isAutoMode = true;

        public DietAdapter(Context context, ArrayList<NutritionDietItemBean> array) {
            // Keeps the list reference it is given, so the fragment's in-place changes show after
            // notifyDataSetChanged.
            this.mData = array;
            this.mContext = context;
        }

        public void setAutoMode(boolean isAutoMode) {
            this.isAutoMode = isAutoMode;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public NutritionDietItemBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.nutrition_diet_item, null);
                mHolder = new ViewHolder();

                mHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                mHolder.tvWeight = (TextView) convertView
                        .findViewById(R.id.tvWeight);
                mHolder.tvDes = (TextView) convertView.findViewById(R.id.tvDes);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // final so that the weight dialog's callback edits this row's bean.
            final NutritionDietItemBean bean = getItem(position);
            ImageLoader
                    .displayImage(bean.getFoodPicPath(), mHolder.ivPic,
                            ImageLoader.getCommon(R.drawable.default_shangpin));
            mHolder.tvName.setText(bean.getFoodName());
            mHolder.tvWeight.setText(bean.getWeight());
            mHolder.tvDes.setText(bean.getOverview());

            if (!isAutoMode) {
                mHolder.tvWeight.setBackgroundDrawable(DrawableFactory
                        .makeNoStrokeGradientDrawable(
                                mContext.getResources().getColor(R.color.gray_1),
                                5));
                mHolder.tvWeight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputQualityDialog dialog = new InputQualityDialog(getActivity(), R.style.dialog_warn);
                        dialog.setWeight(bean.getWeight());
                        dialog.setCallBack(new CallBack() {

                            @Override
                            public void getWeight(String weight) {
                                // Empty input is stored as "0".
                                if (TextUtils.isEmpty(weight)) {
                                    weight = "0";
                                }
                                // The bean is the same object held in the day's group list,
                                // because the list copies in this fragment copy only references.
                                // The new weight therefore reaches the group without a list copy.
                                bean.setWeight(weight);
                                notifyDataSetChanged();
                                // Points the week object at nDates again before saving it under
                                // the user's key.
                                mOneWeekCachedRecipe.setnDates(nDates);
                                String id = "-1";
                                if (!AppConfig.isGuideMode()) {
                                    id = "" + mUserManager.getPersonId();
                                }
                                Logger.e("保存缓存 cache_one_week_recipte_" + id);
                                CacheUtil.getInstance(getActivity()).saveObject(mOneWeekCachedRecipe, "cache_one_week_recipte_" + id);
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // In auto mode the weight has no background and no click listener is attached.
                mHolder.tvWeight.setBackgroundDrawable(null);
            }
            return convertView;
        }

        /**
         * Caches the row's four views so that getView skips findViewById on reused rows.
         */
        class ViewHolder {
            public ImageView ivPic;
            public TextView tvName, tvWeight, tvDes;
        }

    }
}
