/*
 * Drives the comment screen end to end against the local test server. An order is booked through
 * the app's own requester, and its stored record is then forced to status 5 so it counts as
 * served. The screen is opened with that order under "bean". A click with no rating must show a
 * toast and leave the screen open. After a four-star rating, the second click must finish with
 * RESULT_OK and leave status 6 plus an appraisal record holding the rating, the recommend degree
 * and the text.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetOrderListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy comment screen, which nothing in the app opens, started as a caller would
 * with a served order under "bean": it refuses an unrated comment, then posts the star rating and
 * text, the order moves from served (5) to evaluated (6) and the screen returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExamCommentActivityTest {

    @Test
    public void evaluatesAServedOrder() throws Exception {
        LoggedIn.as("13800000965", "pass965");
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals; the success callback writes the order into slot 0.
        final NewPhysicalExamOrder[] booked = new NewPhysicalExamOrder[1];
        NewPhysicalExamOrder appoint = new NewPhysicalExamOrder();
        appoint.setPersonName("吴刚");
        appoint.setMobilephone("13800000965");
        appoint.setIdNo("330100199001011234");
        // The appointment is set 86400000 ms (24 hours) from now, one day ahead.
        appoint.setAppointPhysicalDate(System.currentTimeMillis() + 86400000L);
        PhysicalExamService service = new PhysicalExamService();
        service.setServiceIdNo(1);
        appoint.setPhysicalInfo(service);
        new PhysicalExamOrderRequester().commitOrder(UserManager.getInstance().getToken(), appoint, new OnGetOrderListener() {
            @Override
            public void onGetOrderSuccess(NewPhysicalExamOrder order) {
                booked[0] = order;
            }

            @Override
            public void onGetOrderFail(Exception e) {
                // A failed booking is raised as an AssertionError from the callback rather than
                // being passed over silently.
                throw new AssertionError(e);
            }
        });
        // The requester answers asynchronously, so the test waits until the callback has stored
        // the order.
        VolleyWait.until(() -> booked[0] != null);
        // The order id comes back as a string, while the store is keyed by an int.
        int orderId = Integer.parseInt(booked[0].getOrderIdNo());
        Store.get("physicalOrder", orderId).addProperty("currentStatus", 5); // the hospital served it

        // setup() runs the activity through create, start and resume, so its views are filled from
        // the extra before the assertions.
        final PhysicalExamCommentActivity comment = Robolectric.buildActivity(PhysicalExamCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhysicalExamCommentActivity.class).putExtra("bean", booked[0]))
                .setup().get();
        assertEquals(booked[0].getPackageName(), ((TextView) comment.findViewById(R.id.tv_package_name)).getText().toString());
        ((EditText) comment.findViewById(R.id.et_comment_content)).setText("服务周到");
        // The rating is still zero here, so the click must be refused: the toast asks for a rating
        // and the screen stays open.
        comment.findViewById(R.id.btn_comment).performClick();
        assertEquals("请评价订单", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        ((RatingBar) comment.findViewById(R.id.doctor_ratingBar)).setRating(4);
        // The label follows the rating bar at once, so 4 stars reads "4分 满意" without waiting.
        assertEquals("4分 满意", ((TextView) comment.findViewById(R.id.tv_rating)).getText().toString());
        comment.findViewById(R.id.btn_comment).performClick();
        // Posting the comment is asynchronous; the screen finishes only after the server has
        // answered.
        VolleyWait.until(comment::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        JsonObject order = Store.get("physicalOrder", orderId);
        assertEquals(6, order.get("currentStatus").getAsInt());
        // The appraisal is found through the appraiseIdNo the server wrote onto the order.
        JsonObject appraisal = Store.get("physicalAppraise", order.get("appraiseIdNo").getAsInt());
        assertEquals(4, appraisal.get("satisfactionDegree").getAsInt());
        // Four stars are stored as a recommend degree of 80.
        assertEquals(80, appraisal.get("recommendDegree").getAsInt());
        assertEquals("服务周到", appraisal.get("appraiseContent").getAsString());
    }
}
