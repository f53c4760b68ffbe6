/*
 * Shows the user's family members, friends and doctors as rows to pick from, and returns the
 * picked person to the calling activity as a result Intent before finishing it. onCreate reads the
 * launch extras and registers with EventBus. initViews then builds the three JsonRequestProxy
 * requests and fires the family query, and it fires the friend and doctor queries only when no
 * doctor id was passed. Each response is parsed into a list (datas, friendLists or the static
 * MyContacts.persons) and its LinearLayout section is rebuilt, with a check icon on any row whose
 * id matches the preselected memberIdNo. RefreshMember and RefreshFriendBean events re-run the
 * family and friend queries.
 */
package com.hk1949.jkhypat.mine.member.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.bean.UserFriendBean;
import com.hk1949.jkhypat.event.RefreshFriendBean;
import com.hk1949.jkhypat.event.RefreshMember;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.im.data.MyContacts;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker screen body; every section is drawn by inflating one row per entry into a LinearLayout
 * rather than through an adapter-backed list.
 */
public class ChooseMemberFragment extends BaseFragment {

    /**
     * When false, family entries whose memberIdNo equals the logged-in person id are dropped, and
     * so is the cached main user when its own memberIdNo equals that id.
     */
    private boolean selfEnable = true;
    /**
     * Preselected id from the launch intent (0 when absent); compared with family memberIdNo,
     * friend friIdNo and doctor doctorIdNo to decide which rows start checked.
     */
    private int memberIdNo;
    /**
     * Paired with memberIdNo so that a friend row is preselected only when both ids match.
     */
    int linkmanIdNo;
    String mobilephone;

    private UserManager mUserManager;
    private FamilyAdapter adapter;
    /**
     * Family rows in display order; cleared and refilled on every successful family response.
     */
    private ArrayList<Person> datas = new ArrayList<Person>();
    private TextView tvContent;
    private JsonRequestProxy rq_friend;
    /**
     * Cleared at the start of every friend response, even one that getSuccess rejects.
     */
    private ArrayList<UserFriendBean> friendLists = new ArrayList<>();
    /**
     * Nonzero hides the friend and doctor headers and skips both of their requests, so only family
     * rows appear.
     */
    private int doctorIdNo;
    private View layoutTextDoctor;
    private View layoutTextFriend;
    private JsonRequestProxy rq_doctor;
    private JsonRequestProxy rq_query;
    private LinearLayout layoutFamily;
    /**
     * Intent extra key read into doctorIdNo.
     */
    public static final String KEY_DOCTOR_ID = "key_doctor_id";
    private LinearLayout layoutFriend;
     private LinearLayout layoutDoctor;
    /**
     * Holders are appended each time a section is rebuilt; the rows themselves live in the section
     * layouts.
     */
    ArrayList<FamilyViewHolder> mItemViewHolders = new ArrayList<>();
    ArrayList<FriendViewHolder> mFriendViewHolder = new ArrayList<>();
    ArrayList<DoctorViewHolder> mDoctorViewHolder = new ArrayList<>();

    @Override
    public void initViews() {
        // The header views are looked up first because setViewVisibility toggles them.
        layoutTextDoctor = findViewById(R.id.layout_text_doctor);
        layoutTextFriend = findViewById(R.id.layout_text_friend);

        tvContent = (TextView) findViewById(R.id.tv_content);
        // Must run before rqQuery and setViewVisibility, which call cancel and post on the proxies
        // created here.
        initRQs();
        rqQuery();
        setViewVisibility();
    }
    /**
     * Read from the launch intent on every call; when true, friend rows with no registered id
     * (friIdNo 0) can still be picked.
     */
    public boolean noRegister() {
        return getActivity().getIntent().getBooleanExtra("noRegister", false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Balanced by the unregister in onDestroy, so the two @Subscribe handlers only run while
        // the fragment exists.
        EventBus.getDefault().register(this);
        mUserManager = UserManager.getInstance(getActivity());
        // Each extra falls back to a default when absent: true for selfEnable, 0 for the ids, null
        // for mobilephone.
        selfEnable = getActivity().getIntent().getBooleanExtra("selfEnable", true);
        memberIdNo = getActivity().getIntent().getIntExtra("memberIdNo", 0);
        mobilephone = getActivity().getIntent().getStringExtra("mobilephone");
        doctorIdNo = getActivity().getIntent().getIntExtra(KEY_DOCTOR_ID, 0);
        linkmanIdNo = getActivity().getIntent().getIntExtra("linkmanIdNo", 0);
        setRootView(inflate(R.layout.activity_choose_member));
    }

    private void setViewVisibility() {
        // No doctor id passed: show the friend and doctor sections and load both lists alongside
        // the family query.
        if (doctorIdNo == 0) {
            layoutTextDoctor.setVisibility(View.VISIBLE);
            layoutTextFriend.setVisibility(View.VISIBLE);
            rqFriend();
            rqDoctor();
        } else {
            layoutTextDoctor.setVisibility(View.GONE);
            layoutTextFriend.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three proxies are always created in initRQs(), so none is null here. Clearing the
        // listeners keeps late responses away from this fragment's views after destruction.
        rq_query.setJsonResponseListener(null);
        rq_friend.setJsonResponseListener(null);
        rq_doctor.setJsonResponseListener(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the friend section can be rebuilt directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFriendBean(RefreshFriendBean friend) {
        rqFriend();
    }
    /**
     * Re-runs the family query, which redraws the family section.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember refreshMember) {
        rqQuery();
    }
    @Override
    public void initRQs() {
        // The URL is built from the cached main user's person id and the token, while rqQuery also
        // sends getPersonId() in the post body.
        rq_query = new JsonRequestProxy(URL.queryFamilyMember(mUserManager.getMainUserCached().getPersonIdNo(),
                mUserManager.getToken()));
        // Responses are cached under a fixed name, and the result arrives in onResult.
        rq_query.setCache(true);
        rq_query.setCacheName("cache_family_member");
        rq_query.setCacheTime(604800000L);
        // Only onResult and onResponseError act; the success and local callbacks are empty.
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                queryResponse(response);
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
        // The person id and token go in the URL, which is why rqFriend posts an empty map.
        rq_friend = new JsonRequestProxy(URL.queryAllFriends(mUserManager.getPersonId(),
                mUserManager.getToken()));

        rq_friend.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                friendResponse(response);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });

        rq_doctor = new JsonRequestProxy(URL.getDoctors(mUserManager.getToken()));
        rq_doctor.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // getSuccess returns null for a response it rejects, and then the doctor section
                // is left as it was.
                JSONObject resultOBJ = JsonUtil.getSuccess(getActivity(),
                        response);
                if (resultOBJ != null) {
                    try {
                        // Doctors are read from data.objectList, one Gson-mapped DoctorBean per
                        // element.
                        JSONArray PRIVATE_DOCTOR = resultOBJ.getJSONObject(
                                "data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        // MyContacts.persons is a static list, so clearing and refilling it
                        // replaces the doctor list for any other code that reads it.
                        MyContacts.persons.clear();
                        for (int i = 0; i < PRIVATE_DOCTOR.length(); i++) {
                            JSONObject personJson = PRIVATE_DOCTOR
                                    .getJSONObject(i);
                            DoctorBean person = gson.fromJson(
                                    personJson.toString(), DoctorBean.class);
                            MyContacts.persons.add(person);
                        }
                        // Rebuilt only after the whole array parses; a JSONException partway
                        // leaves MyContacts.persons partly filled and the section undrawn.
                        initDoctorContent();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析数据失败");
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {

            }
        });
    }

    /**
     * Shows the progress dialog and cancels any earlier query on the same proxy before posting;
     * onResult hides the dialog again.
     */
    private void rqQuery() {
        showProgressDialog();
        rq_query.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("personIdNo", mUserManager.getPersonId() + "");
        rq_query.post(maps);
    }

    /**
     * Parses data as an array of friend objects into friendLists and redraws the friend section.
     */
    private void friendResponse(String response) {
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
        friendLists.clear();
        if (jo != null) {
            try {
                JSONArray data = jo.getJSONArray("data");
                // An empty array shows the hint text and removes existing friend rows.
                if (data.length() == 0) {
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText("您还没有好友，请新增好友。");
                    initFriendContent();
                } else {

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        String personName = json.optString("personName");
                        String mobilePhone = json.optString("mobilePhone");
                        String idNo = json.optString("idNo");

                        UserFriendBean bean = new UserFriendBean();
                        bean.friPhone = mobilePhone;
                        bean.friName = personName;
                        bean.friID = idNo;
                        // A missing friendIdNo becomes 0; the row click treats 0 as an
                        // unregistered friend.
                        bean.friIdNo = json.optInt("friendIdNo",0);
                        // getInt throws when linkmanIdNo is absent, which aborts the whole loop,
                        // shows the parse-failure toast and leaves the section undrawn.
                        bean.linkmanIdNo = json.getInt("linkmanIdNo");
                        friendLists.add(bean);
                    }
                    initFriendContent();
                }
            } catch (JSONException e) {
                ToastFactory.showToast(getActivity(), "解析失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps data into Person objects, filters out the logged-in user when selfEnable is false,
     * appends the main user and redraws the family section.
     */
    private void queryResponse(String response) {
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);

        if (jo != null) {
            try {
                datas.clear();
                Gson gson = new Gson();
                JSONArray json = jo.getJSONArray("data");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);
                    Person user = gson.fromJson(object.toString(), Person.class);
                    Logger.e("tag", " member id " + user.getMemberIdNo() + "--person id " + mUserManager.getPersonId());
                    // Example: selfEnable false and person id 12: an entry with memberIdNo 12 is
                    // skipped and every other entry is kept.
                    if (selfEnable || user.getMemberIdNo() != mUserManager.getPersonId()) {
                        datas.add(user);
                    }
                }

                // The cached main user is always added last, after the server entries, unless the
                // same self-filter excludes it.
                if (selfEnable || mUserManager.getMainUserCached().getMemberIdNo() != mUserManager.getPersonId()) {
                    datas.add(mUserManager.getMainUserCached());
                }
                initFamilyContent();
            } catch (JSONException e) {
                // datas was already cleared, so a parse failure leaves the list empty but does not
                // redraw the family section.
                e.printStackTrace();
            }
        }
    }

    private void rqFriend() {
        showProgressDialog();
        rq_friend.cancel();

        HashMap<String, String> params = new HashMap<String, String>();
        rq_friend.post(params);
    }

    /**
     * Public entry point; the null check rebuilds all three proxies if it is called before
     * initViews.
     */
    public void rqDoctor() {
        showProgressDialog();
        if (rq_doctor == null) {
            initRQs();
        }
        rq_doctor.cancel();
        // Asks for page 1 with a large pageCount, so that one request returns the whole doctor
        // list for this person.
        JSONObject params = new JSONObject();
        try {
            params.put("pageNo", 1);
            params.put("pageCount", 100000);
            params.put("personIdNo", mUserManager.getPersonId());
            rq_doctor.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout is looked up and emptied on every call, so repeated responses replace the rows
     * instead of appending to them.
     */
    private void initFamilyContent() {
        layoutFamily = (LinearLayout) findViewById(R.id.layout_family);
        layoutFamily.removeAllViews();

        for (int i = 0; i < datas.size(); i++) {
            final Person user = datas.get(i);
            final FamilyViewHolder holder = getItemViewHolder(
                    getContentItem(), user);
            mItemViewHolders.add(holder);
            layoutFamily.addView(holder.itemView);

            // Every row whose memberIdNo matches is checked; rows that do not match keep the icon
            // set in the item layout.
            if (memberIdNo == user.getMemberIdNo()) {
                holder.ivChoose
                        .setImageResource(R.drawable.choose_fukuan_danxuan01);
            }
        }
    }

    private View getContentItem() {
        return inflate(R.layout.family_detail_info);
    }

    private class FamilyViewHolder {
        private ImageView ivChoose;
        private TextView tv_name;
        private TextView tv_sex;
        private TextView tv_age;
        private View itemView;
        private View layoutChoose;
    }

    /**
     * Binds one Person to an inflated family row and wires the choose area to return that person.
     */
    private FamilyViewHolder getItemViewHolder(final View mView,
                                               final Person user) {
        final FamilyViewHolder holder = new FamilyViewHolder();
        holder.itemView = mView;
        holder.tv_name = (TextView) mView.findViewById(R.id.tv_name);
        holder.tv_sex = (TextView) mView.findViewById(R.id.tv_sex);
        holder.tv_age = (TextView) mView.findViewById(R.id.tv_age);
        holder.ivChoose = (ImageView) mView.findViewById(R.id.iv_choose);
        holder.layoutChoose = mView.findViewById(R.id.layout_choose);

        holder.tv_name.setText(user.getPersonName());
        holder.tv_sex.setText("性别：" + user.getSex());
        // Age is computed only when a birth date is present; otherwise the age text is blanked.
        if (user.getDateOfBirth() != null) {
            holder.tv_age.setText("年龄："
                    + AgeUtil.getAge(user.getDateOfBirth()));
        } else {
            holder.tv_age.setText("");
        }

        holder.layoutChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.ivChoose
                        .setImageResource(R.drawable.choose_fukuan_danxuan01);
                Intent intent = new Intent();
                intent.putExtra("name", user.getPersonName());
                intent.putExtra("sex", user.getSex());
                intent.putExtra("phone", user.getMobilephone());
                // Dispatch type 0 marks family and friend results, and the doctor rows send 1.
                intent.putExtra("key_dispatch_person_type", 0);
                if (user.getDateOfBirth() != null) {
                    intent.putExtra("age",
                            AgeUtil.getAge(user.getDateOfBirth()));
                }
                intent.putExtra("memberIdNo", user.getMemberIdNo());
                intent.putExtra("idcardno", user.getIdNo());
                intent.putExtra("address", user.getAddress());
                getActivity().setResult(Activity.RESULT_OK, intent);
                intent.putExtra("person",user);
                getActivity().finish();

            }
        });

        return holder;
    }

    /**
     * Adapter for swipe-to-reveal rows: each row is a HorizontalScrollView whose content is as
     * wide as the screen, so the action buttons sit just past the right edge.
     */
    private class FamilyAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<Person> datas = new ArrayList<Person>();
        private Context mContext;
        /**
         * Width given to each row's content view, so the content fills the screen before the row
         * is scrolled.
         */
        private int mScreentWidth;
        /**
         * Last row touched, remembered so the next ACTION_DOWN can close it.
         */
        private View view;

        public FamilyAdapter(Context context, int mScreentWidth,
                             ArrayList<Person> datas) {
            super();
            this.datas = datas;
            this.mContext = context;
            this.mScreentWidth = mScreentWidth;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Person getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once and their holder is kept in the view tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.public_horizontal_scroll_delete_, parent,
                        false);
                holder = new ViewHolder();
                holder.hSView = (HorizontalScrollView) convertView
                        .findViewById(R.id.hsv);
                holder.action = convertView.findViewById(R.id.ll_action);
                holder.btnDelete = (Button) convertView
                        .findViewById(R.id.btn_delete);
                holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv);
                holder.content = convertView.findViewById(R.id.ll_content);
                ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
                lp.width = mScreentWidth;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Buttons carry their row position in the tag, which onClick reads back.
            holder.btnDelete.setTag(position);
            holder.btnEdit.setTag(position);
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // close the previously touched row, then snap this one like on release
                            if (view != null) {
                                ViewHolder holder = (ViewHolder) view.getTag();
                                holder.hSView.smoothScrollTo(0, 0);
                            }
                        case MotionEvent.ACTION_UP:
                            ViewHolder holder = (ViewHolder) v.getTag();
                            view = v;

                            // Snaps to whichever end is nearer: with actionW 200, scrollX 90 is
                            // below 100 and closes the row, while scrollX 120 opens it to 200.
                            int scrollX = holder.hSView.getScrollX();
                            int actionW = holder.action.getWidth();
                            if (scrollX < actionW / 2) {
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                holder.hSView.smoothScrollTo(actionW, 0);

                            }
                            // Returning true consumes the down and up events for this row.
                            return true;
                    }
                    return false;
                }
            });
            // A recycled row may still be scrolled open from its last position, so it is reset to
            // closed.
            if (holder.hSView.getScrollX() != 0) {
                holder.hSView.scrollTo(0, 0);
            }

            holder.tvContent.setText("" + position);
            holder.btnDelete.setOnClickListener(this);
            holder.btnEdit.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            v.getId();
            notifyDataSetChanged();
        }

        class ViewHolder {
            public HorizontalScrollView hSView;
            public View action;
            public Button btnDelete;
            public Button btnEdit;
            public TextView tvContent;
            public View content;
        }
    }

    /**
     * Redraws the friend section from friendLists and checks the row of the preselected friend.
     */
    private void initFriendContent() {
        layoutFriend = (LinearLayout) findViewById(R.id.layout_friend);
        layoutFriend.removeAllViews();
        for (int i = 0; i < friendLists.size(); i++) {
            UserFriendBean bean = friendLists.get(i);
            FriendViewHolder holder = getFriendViewHolder(getFriendItem(), bean);
            mFriendViewHolder.add(holder);
            layoutFriend.addView(holder.friendView);
            // memberIdNo > 0 keeps unregistered friends from matching by default; with no member
            // passed (0) and linkmanIdNo 0, a friend with friIdNo 0 and linkman 0 would otherwise
            // be checked.
            if (linkmanIdNo == bean.getLinkmanIdNo() && memberIdNo > 0 && memberIdNo == bean.getFriIdNo()) {
                Logger.e("p " + bean.getFriPhone() + " linkmanIdNo " + linkmanIdNo + " memberIdNo " + bean.getFriIdNo());
                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
            }
        }
    }

    /**
     * Returns null when the fragment is no longer attached to an activity.
     */
    private View getFriendItem() {
        if (getActivity() != null) {
            return getActivity().getLayoutInflater().inflate(R.layout.friends_detail_info, null);
        } else {
            return null;
        }

    }

    private class FriendViewHolder {
        TextView tvName;
        TextView tvID;
        TextView tvPhone;
        View friendView;
        private ImageView ivChoose;
        View layoutChoose;

    }

    /**
     * Binds one friend to a row; a missing ID number is replaced by a grey placeholder.
     */
    private FriendViewHolder getFriendViewHolder(View friendView, final UserFriendBean bean) {
        final FriendViewHolder holder = new FriendViewHolder();
        holder.friendView = friendView;
        holder.tvName = (TextView) friendView.findViewById(R.id.tv_name);
        holder.tvID = (TextView) friendView.findViewById(R.id.tv_id);
        holder.tvPhone = (TextView) friendView.findViewById(R.id.tv_phone);
        holder.ivChoose = (ImageView) friendView.findViewById(R.id.iv_choose);
        holder.layoutChoose = friendView.findViewById(R.id.layout_choose);

        holder.tvName.setText(bean.friName);
        if (!StringUtil.isNull(bean.getFriID())) {
            holder.tvID.setText(bean.getFriID());
        } else {
            holder.tvID.setText("xxxxxxxxxxxxxxxxxx");
            holder.tvID.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        }
        holder.tvPhone.setText(bean.getFriPhone());

        holder.layoutChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unless the caller passed noRegister, a friend with friIdNo 0 cannot be picked: a
                // toast is shown and the screen stays open.
                if (!noRegister() && bean.getFriIdNo() == 0) {
                    ToastFactory.showToast(getActivity(), "该好友还未注册，不能赠送彩云");
                } else {
                    holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
                    Intent intent = new Intent();
                    intent.putExtra("memberIdNo", bean.getFriIdNo());
                    intent.putExtra("name", bean.getFriName());
                    intent.putExtra("phone", bean.getFriPhone());
                    intent.putExtra("idcardno", bean.getFriID());
                    // linkmanIdNo is returned so that the caller can pass it back in later,
                    // together with memberIdNo, to preselect this row.
                    intent.putExtra("linkmanIdNo", bean.getLinkmanIdNo());
                    intent.putExtra("key_dispatch_person_type", 0);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        return holder;
    }

    /**
     * Redraws the doctor section from the shared MyContacts.persons list filled by the doctor
     * response.
     */
    private void initDoctorContent() {
        layoutDoctor = (LinearLayout) findViewById(R.id.layout_doctor);
        layoutDoctor.removeAllViews();
        for (int i = 0; i < MyContacts.persons.size(); i++) {
            DoctorBean bean = MyContacts.persons.get(i);
            DoctorViewHolder holder = getDoctorViewHolder(getDoctorItem(), bean);
            mDoctorViewHolder.add(holder);
            layoutDoctor.addView(holder.doctorView);

            if (memberIdNo == bean.getDoctorIdNo()) {
                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
            }
        }
    }

    /**
     * Doctors reuse the friend row layout.
     */
    private View getDoctorItem() {
        if (getActivity() != null) {
            return getActivity().getLayoutInflater().inflate(R.layout.friends_detail_info, null);
        }
        return null;
    }

    private class DoctorViewHolder {
        View doctorView;
        TextView tvName;
        TextView tvID;
        TextView tvPhone;
        private ImageView ivChoose;
        View layoutChoose;
    }

    /**
     * Binds one doctor to a row; the ID field shows the hospital name only when the doctor has
     * hospital info with a non-empty name.
     */
    private DoctorViewHolder getDoctorViewHolder(View doctorView, final DoctorBean bean) {
        final DoctorViewHolder holder = new DoctorViewHolder();
        holder.doctorView = doctorView;
        holder.tvName = (TextView) doctorView.findViewById(R.id.tv_name);
        holder.tvID = (TextView) doctorView.findViewById(R.id.tv_id);
        holder.tvPhone = (TextView) doctorView.findViewById(R.id.tv_phone);
        holder.ivChoose = (ImageView) doctorView.findViewById(R.id.iv_choose);
        holder.layoutChoose = doctorView.findViewById(R.id.layout_choose);

        holder.tvName.setText(bean.getPersonName());
        if (bean.getHospitalBasicInfo() != null
                && !StringUtil.isNull(bean.getHospitalBasicInfo().getHospitalName())) {
            holder.tvID.setVisibility(View.VISIBLE);
            holder.tvID.setText(bean.getHospitalBasicInfo().getHospitalName());
        }
        holder.tvPhone.setText(bean.getMobilephone());

        holder.layoutChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
                Intent intent = new Intent();
                // The result carries only the doctor id, the name and dispatch type 1, unlike the
                // family and friend results.
                intent.putExtra("memberIdNo", bean.getDoctorIdNo());
                intent.putExtra("name", bean.getPersonName());
                intent.putExtra("key_dispatch_person_type", 1);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        });

        return holder;
    }
}
