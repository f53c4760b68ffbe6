/*
 * Builds the message tab: a notice entry with an unread dot, then one list row per conversation,
 * with the customer-service entry first and the doctors from the user's qualifying orders after
 * it. updateConversations clears and rebuilds four parallel collections in place: conversations,
 * doctors, and last messages and unread counts keyed by doctor id. The adapter shares those
 * collections, so it redraws after notifyDataSetChanged. The rows are rebuilt on resume, on being
 * shown, on every IM receive broadcast and after each orders answer. A row's position indexes
 * conversations, and openChat uses it to choose a customer-service, single or group chat.
 */
package com.hk1949.jkhypat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.home.message.business.request.MessageNoticeRequester;
import com.hk1949.jkhypat.home.message.business.response.OnGetMessageUnReadListener;
import com.hk1949.jkhypat.home.message.ui.activity.UserMessageNotifyActivity;
import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.im.MessageQuery;
import com.hk1949.jkhypat.im.ui.adapter.ContactAdapter;
import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息: the system notices, the customer-service chat and the chats with my doctors (the private
 * doctor orders in service), each with its last message and unread count from the IM.
 */
public class MessageFragment extends Fragment {

    /**
     * The customer-service contact; the order screens open its chat through the first entry.
     */
    private static final List<PrivateDoctorOrderBean> customerServices = new ArrayList<>();

    static {
        // A single placeholder order whose doctor is only given the name 客服; it stands for the
        // customer-service conversation in the row lists.
        DoctorBean customerService = new DoctorBean();
        customerService.personName = "客服";
        PrivateDoctorOrderBean order = new PrivateDoctorOrderBean();
        order.setDoctorInfo(customerService);
        customerServices.add(order);
    }

    /**
     * Returns the static list itself, so every caller and every fragment instance share the same
     * entry.
     */
    public static List<PrivateDoctorOrderBean> getCustomerServices() {
        return customerServices;
    }

    private UserManager mUserManager = UserManager.getInstance();
    private View layNotice;
    private View ivNoticeDot;
    private ListView lvMessages;

    /** customer services first, then my doctors; the rows of the list in the same order */
    private final List<PrivateDoctorOrderBean> conversations = new ArrayList<>();
    /**
     * Parallel to conversations: doctors.get(i) is the doctor of conversations.get(i) and feeds
     * row i of the adapter.
     */
    private final List<DoctorBean> doctors = new ArrayList<>();
    /**
     * Keyed by doctor id, so two rows whose doctors share an id also share one last message and
     * one unread count.
     */
    private final Map<Integer, HKMessage> lastMessages = new HashMap<>();
    private final Map<Integer, Integer> unreadNumbers = new HashMap<>();
    /**
     * Filled only by the orders answer; it survives each rebuild of the rows and is the source of
     * the doctor rows.
     */
    private final List<PrivateDoctorOrderBean> myDoctors = new ArrayList<>();
    private ContactAdapter adapter;

    private JsonRequestProxy rqOrders;
    private MessageNoticeRequester messageNoticeRequester = new MessageNoticeRequester();

    /**
     * Each IM receive broadcast rebuilds all the rows, so their last messages and unread counts
     * follow new messages.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConversations();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        layNotice = rootView.findViewById(R.id.layout_notice);
        ivNoticeDot = rootView.findViewById(R.id.iv_notice_dot);
        lvMessages = (ListView) rootView.findViewById(R.id.lv_messages);
        // The adapter receives the same list and map objects that updateConversations clears and
        // refills, so those fields are final and are never reassigned.
        adapter = new ContactAdapter(getActivity(), doctors, lastMessages, unreadNumbers);
        lvMessages.setAdapter(adapter);
        layNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice screen opens only when refuseGuide returns false.
                if (!((BaseActivity) getActivity()).refuseGuide()) {
                    startActivity(new Intent(getActivity(), UserMessageNotifyActivity.class));
                }
            }
        });
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!((BaseActivity) getActivity()).refuseGuide()) {
                    openChat(position);
                }
            }
        });
        // rqOrders must exist before the first refresh in onResume reuses it, and onCreateView
        // runs before onResume.
        initRequest();
        // This registration is undone in onDestroyView, so the receiver only runs while the view
        // exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver,
                new IntentFilter(IM.ACTION_RECEIVE_MESSAGE));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A fragment switched with show and hide gets no onResume, so it refreshes here when
            // it is shown again.
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        rqOrders.cancel();
    }

    private void refresh() {
        // Local IM data is shown first, even in guide mode or with no token; only the network
        // calls below are skipped then.
        updateConversations();
        if (AppConfig.isGuideMode() || mUserManager.getToken() == null) {
            return;
        }
        messageNoticeRequester.getDoctorUnReadMessage(mUserManager.getToken(), new OnGetMessageUnReadListener() {
            @Override
            public void onGetMessageUnReadSuccess(boolean hasNewMessage) {
                ivNoticeDot.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onGetMessageUnReadFail(Exception e) {
                ivNoticeDot.setVisibility(View.GONE);
            }
        });
        try {
            // The URL is rebuilt with the token current at this refresh, not the one read in
            // initRequest.
            rqOrders.setURL(URL.queryPrivateOder(mUserManager.getToken()));
            JSONObject params = new JSONObject();
            params.put("personIdNo", mUserManager.getPersonId());
            params.put("pageNo", 1);
            // Page 1 with a page size of 100000 fetches the orders in one answer.
            params.put("pageCount", 100000);
            params.put("serviceEndSign", 1);
            // Any request still running is cancelled before the new post.
            rqOrders.cancel();
            rqOrders.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * My doctors are the orders in service or waiting for it that serve the main user, as on the
     * home tab.
     */
    private void initRequest() {
        rqOrders = new JsonRequestProxy(URL.queryPrivateOder(mUserManager.getToken()));
        rqOrders.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity(), false) {
            @Override
            public void onResponse(JSONObject res) {
                // A null answer leaves myDoctors and the rows as they were.
                if (res == null) {
                    return;
                }
                try {
                    // If "data" or "objectList" is missing, the exception is thrown before
                    // myDoctors is cleared, so the earlier doctors stay listed.
                    JSONArray objectList = res.getJSONObject("data").getJSONArray("objectList");
                    Gson gson = new Gson();
                    myDoctors.clear();
                    for (int i = 0; i < objectList.length(); i++) {
                        PrivateDoctorOrderBean bean = gson.fromJson(objectList.getJSONObject(i).toString(), PrivateDoctorOrderBean.class);
                        int status = bean.getCurrentStatus();
                        // Keeps orders with status 2, 4 or 20 that serve the logged-in person and
                        // carry doctor info; updateConversations and openChat read the doctor
                        // info, so orders without it are dropped.
                        if ((status == 2 || status == 4 || status == 20)
                                && bean.getServiceToPersonId() == mUserManager.getPersonId()
                                && bean.getDoctorInfo() != null) {
                            myDoctors.add(bean);
                        }
                    }
                    updateConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateConversations() {
        // A broadcast or an answer can come before onCreateView has created the adapter or after
        // the fragment has left its activity; both cases are ignored.
        if (getActivity() == null || adapter == null) {
            return;
        }
        MessageQuery query = IMFactoryProxy.getInstance().getMessageQuery();
        conversations.clear();
        doctors.clear();
        lastMessages.clear();
        unreadNumbers.clear();
        // Customer services go in first, so openChat treats every position below
        // customerServices.size() as a customer-service chat.
        for (PrivateDoctorOrderBean customerService : customerServices) {
            DoctorBean doctor = customerService.getDoctorInfo();
            conversations.add(customerService);
            doctors.add(doctor);
            HKMessage last = query.getCustomerServiceLastMessage(getActivity());
            // A null last message adds no map entry, so the adapter finds nothing for that id.
            if (last != null) {
                lastMessages.put(doctor.getDoctorIdNo(), last);
            }
            putUnread(doctor.getDoctorIdNo(), query.getCustomerServiceUnreadMessageNum(getActivity()));
        }
        for (PrivateDoctorOrderBean order : myDoctors) {
            DoctorBean doctor = order.getDoctorInfo();
            conversations.add(order);
            doctors.add(doctor);
            HKMessage last = order.getLastMessage(getActivity());
            if (last != null) {
                lastMessages.put(doctor.getDoctorIdNo(), last);
            }
            // With a Huanxin group id the unread count is looked up by that group; otherwise it is
            // looked up by the doctor id as text, for example "37" with group false.
            boolean group = !StringUtil.isNull(order.getHuanxinGroupid());
            putUnread(doctor.getDoctorIdNo(), query.getUnreadMessageNum(getActivity(),
                    group ? order.getHuanxinGroupid() : String.valueOf(doctor.getDoctorIdNo()), group));
        }
        adapter.notifyDataSetChanged();
    }

    private void putUnread(int doctorIdNo, int unread) {
        // Zero or negative counts add no entry, so the map only holds rows that have unread
        // messages.
        if (unread > 0) {
            unreadNumbers.put(doctorIdNo, unread);
        }
    }

    private void openChat(int position) {
        IM im = IMFactoryProxy.getInstance().getIMProxy(getActivity());
        PrivateDoctorOrderBean order = conversations.get(position);
        DoctorBean doctor = order.getDoctorInfo();
        // With the one entry added in the static block, only position 0 opens the customer-service
        // chat.
        if (position < customerServices.size()) {
            im.startCustomerServiceTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),
                    IMUtil.getChatPersonInfo(doctor));
        } else if (StringUtil.isNull(order.getHuanxinGroupid())) {
            im.startTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(String.valueOf(doctor.getDoctorIdNo())),
                    IMUtil.getChatPersonInfo(doctor), true);
        } else {
            // The group id is set on the doctor object first, so it is already there when
            // getChatPersonInfo receives that doctor.
            doctor.setGroupIdNo(order.getHuanxinGroupid());
            im.startTextGroupChat(IMUtil.getChatPersonInfo(doctor),
                    IMFactoryProxy.getInstance().getIDConvertor().hkToIMofGroup(order.getHuanxinGroupid()), true,
                    IMUtil.getChatGroupInfo(order.getTeamDoctors()), order.getDoctorName());
        }
    }
}
