/*
 * Exercises the order centre over the order states, using the store's status codes. An unpaid
 * order (1 on the list as 等待支付) is cancelled with a reason and becomes 7, then is deleted by a
 * long press. A paid order (2) is refunded to 3, and a served order (5) is evaluated to 6. Each
 * order is booked over HTTP by book(), and its state is then set directly in the store. The rows()
 * helper unwraps the header adapter so that counts and positions cover orders only. The last test
 * checks that paging and a reload on resume never list an order twice.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.data.net.ServiceHost;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.OrderCancelReason;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay screen's "order centre" lists the user's exam orders; an unpaid one is
 * cancelled with a reason and, once closed, deleted; a paid one (the order detail shows its codes)
 * is refunded; a served one is evaluated. Each state shows its own detail layout.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExamOrderManagerActivityTest {

    @Test
    public void cancelsAnUnpaidOrderWithAReasonAndDeletesIt() throws Exception {
        LoggedIn.as("13800000906", "pass906");
        // The order is booked unpaid, so it shows as waiting for payment in the order centre.
        String orderId = book();
        // The pay screen is opened as the booking flow would open it for this order; its
        // right-hand title text leads to the order centre.
        Intent payIntent = new Intent(RuntimeEnvironment.getApplication(), PhysicalOrderPayActivity.class)
                .putExtra("type", 2).putExtra("orderIdNo", orderId).putExtra("finalTotalPrice", 100.0)
                .putExtra("hint", true).putExtra("key_exam_order_id", orderId);
        PhysicalOrderPayActivity pay = Robolectric.buildActivity(PhysicalOrderPayActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.lay_right_text).performClick();
        PhysicalExamOrderManagerActivity orders = Robolectric.buildActivity(PhysicalExamOrderManagerActivity.class,
                started(pay, PhysicalExamOrderManagerActivity.class)).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.physical_orders);
        // The order list loads asynchronously, and rows() leaves out the list's header views from
        // the count.
        VolleyWait.until(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("等待支付", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        // Cancelling first asks for confirmation; btn_choice2 in the latest dialog confirms and
        // opens the reason screen.
        row.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        final OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class,
                started(orders, OrderCancelActivity.class)).setup().get();
        final ListView reasons = (ListView) cancel.findViewById(R.id.lv_cancel_reason);
        // More than one reason means the server's list has arrived on top of whatever the screen
        // starts with.
        VolleyWait.until(() -> reasons.getAdapter().getCount() > 1);
        // "其他原因" must be listed exactly once, so the screen's own entry and the server's must not
        // both show.
        assertEquals(1, timesListed(reasons, "其他原因"));
        // Clicking row 0 picks the first reason before committing.
        reasons.getAdapter().getView(0, null, reasons).performClick();
        cancel.findViewById(R.id.btn_commit).performClick();
        VolleyWait.until(cancel::isFinishing);
        JsonObject stored = Store.get("physicalOrder", Integer.parseInt(orderId));
        // Status 7 is the closed (cancelled) state, and the chosen reason is saved with the order.
        assertEquals(7, stored.get("currentStatus").getAsInt());
        assertNotNull(stored.get("cancelReason"));

        // After the cancel screen finishes, the order list reloads; the wait ends when the first
        // row's data carries status 7.
        VolleyWait.until(() -> ((NewPhysicalExamOrder) rows(list).getItem(0)).getCurrentStatus() == 7);
        // Running the main looper lets the ListView lay out its children again, so getChildAt
        // returns the refreshed row.
        shadowOf(Looper.getMainLooper()).idle();
        // Child positions count header views, so the first order row sits right after them.
        View closed = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("订单关闭", ((TextView) closed.findViewById(R.id.tv_status)).getText().toString());
        // A long press on a closed order offers deletion, and btn_choice2 confirms it.
        closed.findViewById(R.id.lay_exam_order_pub).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        VolleyWait.until(() -> rows(list).getCount() == 0);
        // Deletion removes the record from the store, so the lookup returns null.
        assertNull(Store.get("physicalOrder", Integer.parseInt(orderId)));
    }

    @Test
    public void refundsAPaidOrderAndEvaluatesAServedOne() throws Exception {
        LoggedIn.as("13800000907", "pass907");
        String paid = book();
        String served = book();
        // the payment and the hospital's service move the orders on
        Store.get("physicalOrder", Integer.parseInt(paid)).addProperty("currentStatus", 2);
        Store.get("physicalOrder", Integer.parseInt(served)).addProperty("currentStatus", 5);

        PhysicalExamOrderManagerActivity orders = Robolectric.buildActivity(PhysicalExamOrderManagerActivity.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.physical_orders);
        // With no filter, both orders are listed.
        VolleyWait.until(() -> rows(list).getCount() == 2);
        // The waiting-for-service tab leaves only the paid order, synchronously, so no wait is
        // needed.
        orders.findViewById(R.id.tv_noservice).performClick();
        assertEquals(1, rows(list).getCount());
        rows(list).getView(0, null, list).findViewById(R.id.lay_exam_order_pub).performClick();
        final ExamOrderDetailActivity detail = Robolectric.buildActivity(ExamOrderDetailActivity.class,
                started(orders, ExamOrderDetailActivity.class)).setup().get();
        // The detail layout depends on the order's state and appears only after the detail has
        // loaded, hence the wait for its status view.
        VolleyWait.until(() -> detail.findViewById(R.id.tv_order_conditon) != null);
        assertEquals("等待服务", ((TextView) detail.findViewById(R.id.tv_order_conditon)).getText().toString());
        // The service id shown for a paid order is the order id itself, and a QR code image is
        // drawn beside it.
        assertEquals(paid, ((TextView) detail.findViewById(R.id.tv_serviceId)).getText().toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.two_dimensional_code)).getDrawable());
        // Refunding asks for confirmation first, then opens the refund reason screen.
        detail.findViewById(R.id.tv_refund_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        final ApplyRefundActivity refund = Robolectric.buildActivity(ApplyRefundActivity.class,
                started(detail, ApplyRefundActivity.class)).setup().get();
        final ListView reasons = (ListView) refund.findViewById(R.id.lv_cancel_reason);
        VolleyWait.until(() -> reasons.getAdapter().getCount() > 1);
        assertEquals(1, timesListed(reasons, "其他原因"));
        reasons.getAdapter().getView(0, null, reasons).performClick();
        refund.findViewById(R.id.tv_commit).performClick();
        VolleyWait.until(refund::isFinishing);
        // Status 3 marks the refunded order.
        assertEquals(3, Store.get("physicalOrder", Integer.parseInt(paid)).get("currentStatus").getAsInt());

        // The not-yet-commented tab leaves only the served order.
        orders.findViewById(R.id.tv_nocomment).performClick();
        assertEquals(1, rows(list).getCount());
        // On a served row the tv_pay button opens the evaluation screen.
        rows(list).getView(0, null, list).findViewById(R.id.tv_pay).performClick();
        OrderServiceEvaluateActivity evaluate = Robolectric.buildActivity(OrderServiceEvaluateActivity.class,
                started(orders, OrderServiceEvaluateActivity.class)).setup().get();
        ListView degrees = (ListView) evaluate.findViewById(R.id.lv_evaluate_info);
        // Committing before any rating is set must change nothing: the order stays at 5.
        evaluate.findViewById(R.id.btn_commit_evaluate).performClick();
        assertEquals(5, Store.get("physicalOrder", Integer.parseInt(served)).get("currentStatus").getAsInt());
        // Every rating row is built and rated 4, so all degrees have a value before the real
        // commit.
        for (int i = 0; i < degrees.getAdapter().getCount(); i++) {
            ((RatingBar) degrees.getAdapter().getView(i, null, degrees).findViewById(R.id.rbar_composite)).setRating(4);
        }
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("环境整洁, 服务周到");
        evaluate.findViewById(R.id.btn_commit_evaluate).performClick();
        VolleyWait.until(evaluate::isFinishing);
        // The successful evaluation moves the served order to 6.
        assertEquals(6, Store.get("physicalOrder", Integer.parseInt(served)).get("currentStatus").getAsInt());
    }

    @Test
    public void listsEachOrderOnceOnReturnAfterASecondPage() throws Exception {
        LoggedIn.as("13800000916", "pass916");
        for (int i = 0; i < 21; i++) {
            book();
        }
        // Only create() runs here, so the first page is loaded before resume fires its own query.
        ActivityController<PhysicalExamOrderManagerActivity> screen = Robolectric.buildActivity(PhysicalExamOrderManagerActivity.class).create();
        final ListView list = (ListView) screen.get().findViewById(R.id.physical_orders);
        VolleyWait.until(() -> rows(list).getCount() == 20);
        // onResume queries again: its answer is waited for, so that no first page arrives after the second
        final int[] answers = {0};
        // The observer counts changes to the order adapter, so the test can tell when the query
        // from resume has been answered.
        rows(list).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        // Completing the lifecycle makes resume query the first page again.
        screen.start().postCreate(null).resume().visible();
        // One change after the observer is registered means the resume-time first page has
        // arrived.
        VolleyWait.until(() -> answers[0] == 1);
        // Selecting the last of the 20 rows makes the list load the next page, which holds the
        // 21st order.
        list.setSelection(19);
        VolleyWait.until(() -> rows(list).getCount() == 21);
        // Leaving and coming back runs onResume again, which queries anew.
        screen.pause().stop().restart().start().resume();
        // The wait ends once the reload has replaced the 21-row list.
        VolleyWait.until(() -> rows(list).getCount() != 21);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // HashSet.add returns false for an id already present, so any order listed twice fails
            // here.
            assertTrue(ids.add(((NewPhysicalExamOrder) rows(list).getItem(i)).getOrderIdNo()));
        }
    }

    /**
     * Counts the reasons whose label equals the given one; the label passed in is never null, so a
     * reason with no label just does not match.
     */
    private static int timesListed(ListView reasons, String label) {
        int times = 0;
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            if (label.equals(((OrderCancelReason) reasons.getAdapter().getItem(i)).getLabel())) {
                times++;
            }
        }
        return times;
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // unwrapping gives counts and positions of the orders alone.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Books the first catalogue package as the booking screen does, unpaid; returns the order id. */
    private static String book() throws Exception {
        // The token is the one for the user logged in by the test, so the order belongs to that
        // user.
        String token = UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
        // Posts straight to the order save endpoint of the configured API host, with the token as
        // a query parameter.
        HttpURLConnection connection = (HttpURLConnection) new URL(ServiceHost.getApiHostAddress()
                + "/HealthManagerAPI/v2/physicalOrder/save?token=" + token).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        // The JSON body books service 1 for an appointment one day (86400000 ms) ahead.
        out.write(("{\"personName\":\"吴刚\",\"mobilephone\":\"13800000906\",\"idNo\":\"330100199001011234\","
                + "\"appointPhysicalDate\":" + (System.currentTimeMillis() + 86400000L) + ",\"physicalInfo\":{\"serviceIdNo\":1}}").getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        // With "\A" as the delimiter, the Scanner returns the whole response as one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Runs the main looper's pending tasks before returning, so the test goes on from an idle
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The new order's id is read from data.orderIdNo of the response.
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("data").get("orderIdNo").getAsString();
    }
}
