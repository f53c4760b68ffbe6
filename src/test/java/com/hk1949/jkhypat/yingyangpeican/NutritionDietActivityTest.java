/*
 * Logs in a different account in each test and opens NutritionDietActivity. It waits on the main
 * looper for the server's answers and then reads the breakfast list, the member's cached week,
 * shown dialogs and started activities. The helpers add a found dish through SearchFoodActivity
 * and write a cached week straight to CacheUtil.
 */
package com.hk1949.jkhypat.yingyangpeican;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.NutritionDate;
import com.hk1949.jkhypat.bean.NutritionDietItemBean;
import com.hk1949.jkhypat.bean.OneWeekCachedRecipe;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.widget.NutritionDietAssessReportDialog;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meal plan shows the week's recommended menu (kept for the member for seven days),
 * gives another group on request, takes dishes found by search, opens a dish's recipe page (where
 * it is collected) and assesses the day's nutrients.
 */
@RunWith(RobolectricTestRunner.class)
public class NutritionDietActivityTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void theWeekIsRecommendedRegroupedAndAssessed() throws Exception {
        // Each test logs in with its own account, so cache keys and server data never carry over
        // between tests.
        int me = LoggedIn.as("13900001306", "secret1306").getPersonIdNo();
        NutritionDietActivity plan = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        VolleyWait.until(() -> breakfast(plan) != null);
        // The week is cached under "cache_one_week_recipte_" plus the member's personIdNo.
        OneWeekCachedRecipe cached = (OneWeekCachedRecipe) CacheUtil.getInstance(plan).readObject("cache_one_week_recipte_" + me);
        assertEquals(7, cached.getnDates().size());
        // The cache time is the time of this fetch, within the last minute.
        assertTrue(System.currentTimeMillis() - cached.getCachedTime() < 60000);

        // Asking for another group replaces the breakfast; the wait ends once its first dish is
        // 全麦馒头.
        plan.findViewById(R.id.layNextGroup).performClick();
        VolleyWait.until(() -> "全麦馒头".equals(breakfast(plan)));
        plan.findViewById(R.id.layAssess).performClick();
        View report = null;
        // Keeps the decor view of the last assessment dialog shown; other shown dialogs are
        // skipped.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            report = shown instanceof NutritionDietAssessReportDialog ? shown.getWindow().getDecorView() : report;
        }
        // A final copy lets the lambda below read the dialog's view.
        View assessed = report;
        // The wait ends when the assessed protein reads 15.4, the sign that the assessment answer
        // has been shown.
        VolleyWait.until(() -> "15.4".equals(((TextView) assessed.findViewById(R.id.tvDietProtein)).getText().toString()));
    }

    @Test
    public void aDishWeighedWithADecimalLeavesNoProgressShownOnAssessing() throws Exception {
        LoggedIn.as("13900001315", "secret1315");
        NutritionDietActivity plan = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        VolleyWait.until(() -> breakfast(plan) != null);
        ListView list = (ListView) plan.findViewById(R.id.layBreakfast);
        // Tapping the weight of the first breakfast dish opens the weight dialog, the latest
        // dialog shown.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvWeight).performClick();
        Dialog weigh = ShadowDialog.getLatestDialog();
        ((TextView) weigh.findViewById(R.id.etName)).setText("150.5");
        weigh.findViewById(R.id.btn_choice1).performClick();

        plan.findViewById(R.id.layAssess).performClick();
        // With a weight of 150.5 entered, assessing must leave no progress dialog on screen.
        assertTrue(plan.getProressDialog() == null || !plan.getProressDialog().isShowing());
    }

    @Test
    public void aWeekCachedLessThanSevenDaysAgoIsShownWithoutAsking() throws Exception {
        int me = LoggedIn.as("13900001307", "secret1307").getPersonIdNo();
        // A week cached six days ago is still inside the seven days.
        cacheWeek(me, System.currentTimeMillis() - 6 * DAY);
        NutritionDietActivity plan = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        // No wait here: the cached breakfast shows as soon as setup returns.
        assertEquals("缓存早餐", breakfast(plan));
    }

    @Test
    public void aWeekCachedSevenDaysAgoIsAskedForAgain() throws Exception {
        int me = LoggedIn.as("13900001308", "secret1308").getPersonIdNo();
        // Exactly seven days counts as expired, so the week is fetched anew.
        cacheWeek(me, System.currentTimeMillis() - 7 * DAY);
        NutritionDietActivity plan = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        // The fetched breakfast replaces the cached 缓存早餐.
        VolleyWait.until(() -> breakfast(plan) != null && !"缓存早餐".equals(breakfast(plan)));
    }

    @Test
    public void aDishFoundBySearchIsAddedToBreakfast() throws Exception {
        int me = LoggedIn.as("13900001312", "secret1312").getPersonIdNo();
        NutritionDietActivity plan = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        VolleyWait.until(() -> breakfast(plan) != null);
        addFoundBitterGourdToBreakfast(plan);

        ListView list = (ListView) plan.findViewById(R.id.layBreakfast);
        // The recommended breakfast dish plus the added 凉拌苦瓜 make two rows, with the found dish
        // second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("凉拌苦瓜", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void aDishAddedToADayStaysWithItWhenAnotherDayIsShown() throws Exception {
        LoggedIn.as("13900001314", "secret1314");
        NutritionDietActivity plan = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        VolleyWait.until(() -> breakfast(plan) != null);
        ListView days = (ListView) plan.findViewById(R.id.lvWeekDays);
        // Picking day 0 first makes sure the dish is added to that day.
        days.performItemClick(null, 0, 0);
        ListView list = (ListView) plan.findViewById(R.id.layBreakfast);
        int before = list.getAdapter().getCount();
        addFoundBitterGourdToBreakfast(plan);

        // Showing day 1 and then day 0 again must keep the added dish with day 0.
        days.performItemClick(null, 1, 1);
        days.performItemClick(null, 0, 0);
        assertEquals(before + 1, list.getAdapter().getCount());
    }

    @Test
    public void aDishOpensItsRecipePageWhereItIsCollected() throws Exception {
        int me = LoggedIn.as("13900001313", "secret1313").getPersonIdNo();
        NutritionDietActivity plan = Robolectric.buildActivity(NutritionDietActivity.class).setup().get();
        VolleyWait.until(() -> breakfast(plan) != null);
        ListView list = (ListView) plan.findViewById(R.id.layBreakfast);
        // Clicking the dish starts SharedWebViewer with the recipe id and its detail URL as
        // extras.
        list.performItemClick(null, 0, 0);
        Intent toPage = shadowOf(plan).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), toPage.getComponent().getClassName());
        int recipe = toPage.getIntExtra("id", -1);
        assertEquals(URL.queryRecipeDetail(recipe), toPage.getStringExtra("URL"));

        SharedWebViewer page = Robolectric.buildActivity(SharedWebViewer.class, toPage).setup().get();
        View collect = page.findViewById(R.id.iv_top_right2);
        // The collect button gets its click listener only later, so the test waits for it.
        VolleyWait.until(collect::hasOnClickListeners);
        collect.performClick();
        // The wait ends once the server holds one favorite for this person; its dataIdNo must be
        // the recipe opened.
        VolleyWait.until(() -> Store.where("favorite", "personIdNo", me).size() == 1);
        assertEquals(recipe, Store.where("favorite", "personIdNo", me).get(0).get("dataIdNo").getAsInt());
    }

    /**
     * Writes seven days from today under the member's cache key, each with one breakfast dish 缓存早餐
     * and the given cache time, so a test controls how old the week looks.
     */
    private static void cacheWeek(int personIdNo, long cachedTime) {
        ArrayList<NutritionDate> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            NutritionDate date = new NutritionDate();
            date.setDate(System.currentTimeMillis() + i * DAY);
            NutritionDietItemBean item = new NutritionDietItemBean();
            item.setFoodName("缓存早餐");
            date.getGroup().getBreakfastList().add(item);
            week.add(date);
        }
        OneWeekCachedRecipe cached = new OneWeekCachedRecipe();
        cached.setCachedTime(cachedTime);
        cached.setnDates(week);
        CacheUtil.getInstance(RuntimeEnvironment.getApplication()).saveObject(cached, "cache_one_week_recipte_" + personIdNo);
    }

    /** The name of the first breakfast dish shown, or null when there is none. */
    private static String breakfast(NutritionDietActivity plan) {
        ListView list = (ListView) plan.findViewById(R.id.layBreakfast);
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return null;
        }
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvName)).getText().toString();
    }

    /** Adds the dish that a search for 苦瓜 finds to the shown day's breakfast, through the search screen. */
    private static void addFoundBitterGourdToBreakfast(NutritionDietActivity plan) throws Exception {
        plan.findViewById(R.id.ibAddBreakfast).performClick();
        // The intent sent for a result starts the search screen and later carries the result back.
        Intent toSearch = shadowOf(plan).getNextStartedActivityForResult().intent;
        SearchFoodActivity search = Robolectric.buildActivity(SearchFoodActivity.class, toSearch).setup().get();
        ((TextView) search.findViewById(R.id.etSearch)).setText("苦瓜");
        search.findViewById(R.id.btnSearch).performClick();
        ListAdapter found = ((HeaderViewListAdapter) ((PullToRefreshListView) search.findViewById(R.id.ptrListView))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
        // The search answer arrives on the main looper; the wait ends when exactly one dish is
        // found.
        VolleyWait.until(() -> found.getCount() == 1);
        // Clicking the found row sets the search screen's result intent.
        found.getView(0, null, null).performClick();
        // Hands that result to the plan as RESULT_OK, the way a finishing search screen would.
        shadowOf(plan).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }
}
