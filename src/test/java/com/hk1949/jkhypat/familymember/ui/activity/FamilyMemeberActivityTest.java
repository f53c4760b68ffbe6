/*
 * Covers the family member screens opened from the mine tab. The first test opens the list, checks
 * that the rules link passes the family-member type, and adds a member through
 * AddFamilyMemeberActivity. On the add screen, the relation comes from a picker filled by the
 * server and the date and height are typed in as the pickers would write them. The test then waits
 * for the list to show the new member and deletes them through the confirmation dialog. The second
 * test opens the add screen in edit mode with a prepared member and checks how the birth date is
 * shown.
 */
package com.hk1949.jkhypat.familymember.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.OneColumnPickDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the "mine" tab: the family members list, adding a member (relation from the
 * server's dictionary), the rules text, and deleting a member.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemeberActivityTest {

    @Test
    public void addsListsAndDeletesAMember() throws Exception {
        LoggedIn.as("13900000081", "secret81");
        // The intent comes from tapping the mine tab's layout_exchange entry and is used to build
        // the family list.
        final FamilyMemeberActivity family = Robolectric.buildActivity(FamilyMemeberActivity.class,
                MineTab.tap(R.id.layout_exchange, FamilyMemeberActivity.class)).setup().get();
        final ListView list = (ListView) family.findViewById(R.id.lv_family_member);
        // Runs the tasks queued on the main looper so that the screen's initial work has run
        // before any clicks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        family.findViewById(R.id.tv_member_info).performClick();
        // The rules screen is told which text to show through key_type; 0 would mean the extra was
        // missing.
        assertEquals(TypeRuleDetailActivity.TYPE_FAMILY_MEMBER,
                shadowOf(family).getNextStartedActivity().getIntExtra("key_type", 0));

        family.findViewById(R.id.btnMeasure1).performClick();
        final AddFamilyMemeberActivity add = Robolectric.buildActivity(AddFamilyMemeberActivity.class,
                shadowOf(family).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_input_name)).setText("李四");
        add.findViewById(R.id.layout_relation).performClick();
        // The relation picker opens only after the relation dictionary has loaded, hence the wait
        // for that dialog type.
        VolleyWait.until(() -> ShadowDialog.getLatestDialog() instanceof OneColumnPickDialog);
        // Confirming without moving the picker takes its first entry, which the next line expects
        // to be 父亲.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals("父亲", ((TextView) add.findViewById(R.id.tv_relation)).getText().toString());
        // what the date and height pickers would write
        ((TextView) add.findViewById(R.id.tv_date)).setText("1960-5-1");
        ((TextView) add.findViewById(R.id.tv_height)).setText("170cm");
        // lay_right_text saves the member; the add screen finishing is taken as the sign that the
        // save succeeded.
        add.findViewById(R.id.lay_right_text).performClick();
        VolleyWait.until(add::isFinishing);

        // The list refreshes to show exactly the one member just added.
        VolleyWait.until(() -> list.getAdapter().getCount() == 1);
        Person member = (Person) list.getAdapter().getItem(0);
        assertEquals("李四", member.getPersonName());
        assertEquals("父亲", member.getRelation());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((NormalDialog) confirm).getBtn_choice2().performClick();
        VolleyWait.until(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void editingAMemberShowsTheirBirthDate() throws Exception {
        LoggedIn.as("13900000082", "secret82");
        Person member = new Person();
        member.setPersonName("李四");
        member.setRelation("父亲");
        member.setSex("男");
        member.setHeight(170);
        // Parsed in the default time zone, giving the milliseconds of local midnight on
        // 1960-05-01.
        member.setDateOfBirth(new SimpleDateFormat("yyyy-MM-dd").parse("1960-05-01").getTime());
        AddFamilyMemeberActivity edit = Robolectric.buildActivity(AddFamilyMemeberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFamilyMemeberActivity.class)
                        .putExtra(AddFamilyMemeberActivity.KEY_FAMILY_MEMBER, member)).setup().get();
        // The edit screen formats the date with two-digit month and day, unlike the unpadded text
        // the add test typed.
        assertEquals("1960-05-01", ((TextView) edit.findViewById(R.id.tv_date)).getText().toString());
    }
}
