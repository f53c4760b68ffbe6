/*
 * Walks through the "my information" screen opened from the mine tab, checking each step against
 * the fake server's account data. Changing the name starts UpdatePerInfoActivity for a result. The
 * test builds that screen, confirms a new name, and feeds its result back so MyInfoActivity shows
 * it. Changing the avatar opens IconShowActivity. The test then answers the image picker's request
 * with the path of a small file in the cache directory and waits for the upload toast. Finally it
 * checks that the account on the server has a head picture and belongs to the logged-in user.
 */
package com.hk1949.jkhypat.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.account.StartedScreens;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.Accounts;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the "mine" tab's "my information": the name is changed on the server and shown,
 * and a picked picture is uploaded as the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Test
    public void changesTheNameAndUploadsTheAvatar() throws Exception {
        LoggedIn.as("13900000061", "secret61");
        // The intent comes from tapping the personal-info row of the mine tab, so the screen is
        // opened the way a user reaches it.
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class,
                MineTab.tap(R.id.layout_person_info, MyInfoActivity.class)).setup().get();
        // The phone shown is the login phone.
        assertEquals("13900000061", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());

        info.findViewById(R.id.layout_name).performClick();
        // Takes the request that the name row started for a result; its intent is needed both to
        // build the edit screen and to return the result to the same request.
        ShadowActivity.IntentForResult nameRequest = StartedScreens.forResult(info, UpdatePerInfoActivity.class);
        final UpdatePerInfoActivity name = Robolectric.buildActivity(UpdatePerInfoActivity.class, nameRequest.intent).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText("张三");
        name.findViewById(R.id.btn_confirm).performClick();
        // The edit screen finishes only after the server has accepted the name.
        VolleyWait.until(name::isFinishing);
        assertEquals("张三", Accounts.byPhone("13900000061").get("personName").getAsString());
        // Passes the edit screen's result intent back to MyInfoActivity, as the system does when
        // the screen closes; without this, tv_name would not update.
        shadowOf(info).receiveResult(nameRequest.intent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("张三", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

        info.findViewById(R.id.layout_icon).performClick();
        IconShowActivity icon = Robolectric.buildActivity(IconShowActivity.class,
                StartedScreens.forResult(info, IconShowActivity.class).intent).setup().get();
        // Writes an eight-byte PNG file header, with no image data, to the cache directory, to
        // serve as the selected picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        out.close();
        icon.findViewById(R.id.layout_touxiang).performClick();
        // The avatar option starts the image picker for a result, and the result is answered with
        // the file's path under "select_result".
        ShadowActivity.IntentForResult pick = StartedScreens.forResult(icon, MultiImageSelectorActivity.class);
        ArrayList<String> selected = new ArrayList<>();
        selected.add(picture.getPath());
        shadowOf(icon).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        // The toast appears once the upload and the avatar update have both returned.
        VolleyWait.until(() -> "已更新头像".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Accounts.byPhone("13900000061").has("headPicFileId"));
        // The account that received the avatar is the same person the app holds as logged in.
        assertEquals(UserManager.getInstance().getPersonId(), Accounts.byPhone("13900000061").get("personIdNo").getAsInt());
    }
}
