/*
 * Shows the main account and its family members, lets the user pick which one becomes current, and
 * deletes members. In guide mode it only opens the login screen and closes itself when a
 * login-failure broadcast arrives. Otherwise it registers on EventBus, builds the list, sets up
 * the query and delete requests, and loads. The persons list is shared with the adapter and
 * rebuilt by each query reply. A successful delete posts RefreshMember, which this activity
 * receives and answers by querying again.
 */
package com.hk1949.jkhypat.familymember.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.event.RefreshMember;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.ui.adapter.FamilyMemberAdapter;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeMemberActivity extends BaseActivity {
    private ListView listview;
    private UserManager mUserManager;
    /**
     * Two reusable request proxies. rq_query reloads the member list, and rq_delete is pointed at
     * a new URL before each delete.
     */
    private JsonRequestProxy rq_query,rq_delete;
    private IntentFilter loginReceiverFilter;
    private BroadcastReceiver loginReceiver;

    private DataParser dataParser = DataParserFactory.getDataParser();

    /**
     * This is the same list instance the adapter displays, so it is cleared and refilled in place
     * and then followed by notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<Person> persons = new ArrayList<>();
    private FamilyMemberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_member);

        // In guide mode mUserManager, adapter and both request proxies stay null.
        if (AppConfig.isGuideMode()) {
            //跳转至登录页面
            Intent intent = new Intent(this, VerifyCodeLoginActivity.class);
            startActivity(intent);

            // The receiver is created only on this branch, which is why onDestroy checks it for
            // null before unregistering.
            loginReceiver = new LoginReceiver();
            loginReceiverFilter = new IntentFilter("action_login_fail");
            registerReceiver(loginReceiver, loginReceiverFilter);

        } else {
            // Registration comes before the first load, so a RefreshMember posted later reaches
            // onRefreshMember.
            EventBus.getDefault().register(this);

            mUserManager = UserManager.getInstance(getActivity());

            // The order matters: initEvent needs the adapter from initView, and
            // requestFamilyMembers needs rq_query from initRQs.
            initView();
            initEvent();
            initRQs();

            requestFamilyMembers();
        }

    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("家庭成员");
        listview = (ListView) findViewById(R.id.listview);

        adapter = new FamilyMemberAdapter(getActivity(), persons);
        listview.setAdapter(adapter);
    }

    private void initRQs() {
        // The query URL is fixed at setup time to the main user's person id and the token read
        // then.
        rq_query = new JsonRequestProxy(URL.queryFamilyMember(mUserManager.getMainUserCached().getPersonIdNo(),
                mUserManager.getToken()));
        rq_query.setCache(true);
        rq_query.setCacheName("cache_family_member");
        // The cache lifetime is in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, one week,
        // which still fits in an int.
        rq_query.setCacheTime(7 * 24 * 60 * 60 * 1000);
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String string) {

            }

            @Override
            public void onResponseLocal(String string) {

            }

            @Override
            public void onResponseError(String string) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), string);
            }

            @Override
            public void onResult(String string) {
                queryResponse(string);
            }

            // Both this path and onResponseError hide the progress dialog that
            // requestFamilyMembers shows.
            private void queryResponse(String string) {
                hideProgressDialog();
                persons.clear();
                // The main user is always row 0, added before the server list, so it appears even
                // when the reply has no members.
                persons.add(mUserManager.getMainUserCached());

                BusinessResponse r = dataParser.parseObject(string, BusinessResponse.class);
                // r.getData() holds the member array as text and is parsed a second time into
                // Person objects. A null result leaves only the main user in the list.
                List<Person> members = dataParser.parseList(r.getData(), Person.class);

                if (members != null) {
                    persons.addAll(members);
                }

                Person current = mUserManager.getCurrentUser();

                // Marks each row whose memberIdNo equals the current user's. With current
                // memberIdNo 7, only rows holding 7 get the flag. This loop only sets flags and
                // never clears them.
                for (int i = 0; i < persons.size(); i++) {
                    if (current != null && persons.get(i).getMemberIdNo() == current.getMemberIdNo()) {
                        persons.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // rqDelete sets the URL for the chosen member before each post.
        rq_delete = new JsonRequestProxy(URL.deleteFamilyMember(0 , ""));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String string) {

            }

            @Override
            public void onResponseLocal(String string) {

            }

            @Override
            public void onResponseError(String string) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "删除失败！");
            }

            @Override
            public void onResult(String string) {
                deleteResponse(string);
            }

            private void deleteResponse(String response) {
                hideProgressDialog();

                // Only a non-null result from JsonUtil.getSuccess counts as success here; on null
                // nothing further happens.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    ToastFactory.showToast(getActivity(), "删除家庭成员成功");

                    // Posting RefreshMember triggers onRefreshMember in this activity, which
                    // reloads the list without the deleted row.
                    EventBus.getDefault().post(new RefreshMember());
                }
            }
        });
    }

    /**
     * Shows the progress dialog that both rq_query reply paths hide, then posts the main user's
     * personIdNo.
     */
    private void requestFamilyMembers() {
        showProgressDialog("请稍后...");
        rq_query.cancel();

        HashMap<String, String> maps = new HashMap<>();
        maps.put("personIdNo", "" + mUserManager.getMainUserCached().getPersonIdNo());

        rq_query.post(maps);
    }

    /**
     * familyId selects the URL. personIdNo receives the member's memberIdNo and is compared with
     * the user manager's person id to tell whether the current member is being deleted.
     */
    private void rqDelete(final int familyId, final int personIdNo) {
        Logger.e("rose", "--delete member familyId--" + familyId);
        rq_delete.setURL(URL.deleteFamilyMember(familyId, mUserManager.getToken()));
        rq_delete.cancel();

        // When it is, the main user becomes current before the request is sent, and an
        // UpdateDoctorsListRequest is run through rqContacts.
        if(personIdNo == mUserManager.getPersonId()){       //若删除了当前的成员，再设为主角色
            mUserManager.setCurrentUser(mUserManager.getMainUserCached());
            adapter.notifyDataSetChanged();

            if(!AppConfig.isGuideMode()){
                if (AppConfig.isGuideMode()) {
                    return;
                }

                UpdateDoctorsListRequest updateDoctorsListRequest = new UpdateDoctorsListRequest(getActivity());

                try {
                    updateDoctorsListRequest.rqContacts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The delete carries an empty body; the URL alone identifies the member.
        HashMap<String, String> maps = new HashMap<>();
        rq_delete.post(maps);
    }

    /**
     * 清除所有成员的选中状态
     */
    private void clearSelectStatus() {
        for (int i = 0; i < persons.size(); i++) {
            persons.get(i).setSelect(false);
        }
    }

    /**
     * Wires the two adapter callbacks. A delete request goes through the check below and a
     * confirmation dialog, and a tap on a row chooses the current member.
     */
    private void initEvent() {
        // 当前选中的成员以及与主账号家庭编号相同的成员不能删除
        adapter.setDeleteItemListener(new FamilyMemberAdapter.ItemListener() {
            @Override
            public void deleteMemeber(Person person, int position) {
                // The check reads the passed Person's own flag and familyIdNo, so the result does
                // not depend on position.
                if (person.isSelect() ||
                        person.getFamilyIdNo() ==
                                mUserManager.getMainUserCached().getFamilyIdNo()) {
                    ToastUtil.showToast(getActivity(), "该账号不能删除");
                } else {
                    deleteMemberDialog(position);
                }
            }

            @Override
            public void jumpPage(int position) {
                // When the activity is opened with extra "from" equal to "MineFragment", the list
                // is view-only and taps do nothing.
                String from = getIntent().getStringExtra("from");
                if (from != null && from.equals("MineFragment")) {
                    return;
                }

                Person currentUser = persons.get(position);
                // Clearing every flag first leaves exactly one selected row. No
                // notifyDataSetChanged follows because the activity finishes right after.
                clearSelectStatus();
                currentUser.setSelect(true);
                mUserManager.setCurrentUser(currentUser);

                Intent intent = new Intent();
                intent.putExtra("person", currentUser);
                intent.putExtra("personName", currentUser.getPersonName());
                // The extra named personIdNo carries the member's memberIdNo, the same id used to
                // match rows against the current user.
                intent.putExtra("personIdNo", currentUser.getMemberIdNo());
                intent.putExtra("personSex", currentUser.getSex());

                // Age falls back to 0 when no birth date is stored, so personAge is always set.
                if (currentUser.getDateOfBirth() != null) {
                    intent.putExtra("personAge", AgeUtil.getAge(currentUser.getDateOfBirth()));
                } else {
                    intent.putExtra("personAge", 0);
                }

                // The picked member goes back to the caller as RESULT_OK data; it was already
                // stored as the current user above.
                setResult(RESULT_OK, intent);
                finish();

            }
        });

    }

    /**
     * Nothing is deleted unless the confirm choice is pressed.
     */
    private void deleteMemberDialog(final int position) {
        final Person person = persons.get(position);
        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "是否删除?");
        dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The row is looked up when the dialog opened, so a reload in between does not
                // change which person is deleted.
                rqDelete(person.getFamilyIdNo(), person.getMemberIdNo());
            }
        });
        dialog.show();
    }

    /**
     * Runs on the main thread because requestFamilyMembers shows the progress dialog and posts
     * rq_query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember member) {
        requestFamilyMembers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the guide-mode screen when the login page broadcasts "action_login_fail".
            if ("action_login_fail".equals(intent.getAction())) {
                ExchangeMemberActivity.this.finish();
            }
        }
    }
}
