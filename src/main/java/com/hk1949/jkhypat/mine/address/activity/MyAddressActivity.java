/*
 * Shows the signed-in user's delivery addresses in a list, lets the user add, edit, delete or mark
 * one as default, and can hand an address back to the activity that started it. onCreate reads the
 * launch extras, registers with EventBus, builds the views and three request proxies, then fetches
 * the list. Query results replace the contents of addressDatas, which the adapter shares by
 * reference. Delete and set-default successes post a RefreshAddress event, and this activity
 * answers it on the main thread by querying again. Addresses handed back through setResult are
 * always put under both KEY_CHOOSED_ADDRESS and "addressEntity".
 */
package com.hk1949.jkhypat.mine.address.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.event.RefreshAddress;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements OnClickListener {
    //启动后选择收货地址回来时，用来取得收货地址
    public final static String KEY_CHOOSED_ADDRESS = "key_choosed_address";
    //activity启动工作模式，新增收货地址返回时据此决定是否结束
    public final static String KEY_WORK_MODE = "key_work_mode";
    /**
     * DEFAULT leaves the activity open after a new address is added; CHOOSE_AND_USE forwards the
     * newly added address to the caller and finishes.
     */
    public enum WorkMode {
        DEFAULT,
        CHOOSE_AND_USE
    }

    /**
     * Request codes tell onActivityResult which AddReceiptAddressActivity launch is returning: an
     * edit of an existing row or a new address.
     */
    private static final int REQ_CODE_UPDATE_ADDRESS = 1;
    private static final int REQ_CODE_ADD_ADDRESS = 2;

    private Button btnAddress;
    private View layoutRight;
    private JsonRequestProxy rq_all;
    private JsonRequestProxy rq_delete;
    private JsonRequestProxy rq_default;
    private UserManager userManager;
    private ListView listview;
    private View layEmpty;
    private MyAdapter adapter;
    /**
     * Written both by onActivityResult (the "flag" extra) and by getView (each row's default
     * sign), so it holds whichever value was written last.
     */
    private boolean bool;
    /**
     * The adapter keeps this same list instance, so the query handler clears and refills it in
     * place and then notifies the adapter; reassigning the field would detach the list from the
     * adapter.
     */
    private ArrayList<AddressEntity> addressDatas = new ArrayList<>();

    /**
     * When true, every row gets a click listener that returns that row's address to the caller.
     */
    boolean choose = false;
    private WorkMode workMode = WorkMode.DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        choose = intent.getBooleanExtra("choose", false);
        // getSerializableExtra returns null when the extra is absent; a null workMode never equals
        // CHOOSE_AND_USE, so it behaves like DEFAULT.
        workMode = (WorkMode) intent.getSerializableExtra(KEY_WORK_MODE);

        // Registered before any request is sent, so RefreshAddress events posted by the delete and
        // set-default handlers reach onAddressEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_address);
        userManager = UserManager.getInstance(getActivity());
        // Order matters: initView creates the adapter that the query handler notifies, and initRQs
        // creates rq_all, which rqQuery uses; calling rqQuery earlier would hit a null proxy.
        initView();
        initRQs();
        rqQuery();
    }

    private void initView() {
        // Back button: if at least one address is loaded, the first one (index 0) is returned with
        // RESULT_OK. With an empty list the activity finishes without setting a result, so the
        // caller sees Android's default RESULT_CANCELED.
        setLeftImageButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addressDatas.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CHOOSED_ADDRESS, addressDatas.get(0));
                    intent.putExtra("addressEntity",addressDatas.get(0));
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        setTitle("我的地址");
        setRightText("添加");
        layoutRight = findViewById(R.id.lay_right_text);
        btnAddress = (Button) findViewById(R.id.btn_add_address);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new MyAdapter(getActivity(), addressDatas);
        listview.setAdapter(adapter);

        layEmpty = findViewById(R.id.layEmpty);
        // The empty-state layout is filled in here with an image, two lines of text and an add
        // button that opens the same editor as the title bar's add action.
        TextView tvShowInfo1 = layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = layEmpty.findViewById(R.id.ivShowImg);
        Button btnAdd = layEmpty.findViewById(R.id.btnMeasure1);
        ivShowImg.setImageResource(R.drawable.p_no_address);
        tvShowInfo1.setText("暂无地址");
        tvShowInfo2.setText("世界上最遥远的距离，莫过于可望而不可及");
        btnAdd.setText("新增地址");
        btnAdd.setVisibility(View.VISIBLE);
        // Removing the background and setting the text color makes the button show as colored text
        // only.
        btnAdd.setBackground(null);
        btnAdd.setTextColor(getResources().getColor(R.color.blue_1));
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddReceiptAddressActivity.class);
                startActivityForResult(intent, REQ_CODE_ADD_ADDRESS);
            }
        });
        // The ListView shows layEmpty whenever the adapter count is zero, including before the
        // first query answers.
        listview.setEmptyView(layEmpty);
        layoutRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the right-hand title text is registered with this listener, so every other id falls
        // through to default.
        switch (v.getId()) {
            case R.id.lay_right_text:
                Intent i = new Intent(getActivity(), AddReceiptAddressActivity.class);
                startActivityForResult(i, REQ_CODE_ADD_ADDRESS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit result only records the "flag" extra; the list is not queried again from here.
        if (requestCode == REQ_CODE_UPDATE_ADDRESS && resultCode == Activity.RESULT_OK) {
            bool = data.getBooleanExtra("flag", false);
            Logger.e("onActivityResult", "onActivityResult flag " + bool);
        } else if (requestCode == REQ_CODE_ADD_ADDRESS && resultCode == Activity.RESULT_OK) {
            // In CHOOSE_AND_USE mode, the address the editor returned under "key_choosed_address"
            // is forwarded to this activity's caller under both keys, and the activity finishes.
            // In any other mode an add result does nothing here.
            if (workMode == WorkMode.CHOOSE_AND_USE) {
                AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("key_choosed_address");
                Intent intent = new Intent();
                intent.putExtra("key_choosed_address", addressEntity);
                intent.putExtra("addressEntity",addressEntity);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    /**
     * The proxy's cancel is called before each post because RefreshAddress events reuse this one
     * proxy. The map is empty; person id and token travel in the URL set in initRQs.
     */
    private void rqQuery() {
        showProgressDialog();
        rq_all.cancel();
        HashMap<String, String> maps = new HashMap<>();
        rq_all.post(maps);
    }

    private void rqDelete(String id) {
        showProgressDialog();
        // The delete URL is rebuilt on every call from the row id and the current token; unlike
        // the query and set-default paths, cancel is not called first.
        rq_delete.setURL(URL.deleteAddress(id,UserManager.getInstance(getActivity()).getToken()));
        HashMap<String, String> maps = new HashMap<>();
        rq_delete.post(maps);
    }

    private void initRQs() {
        // The query URL is built once with the person id and token read at this point, and every
        // later rqQuery reuses it.
        rq_all = new JsonRequestProxy(URL.queryAllAddress(String.valueOf(userManager.getPersonId()), userManager.getToken()));
        rq_all.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // When getSuccess returns null, the list and adapter are left as they were.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), result);
                if (jo != null) {
                    try {
                        // The list is cleared before parsing. If a JSONException is thrown partway
                        // through, the entries parsed so far remain, the adapter is still notified
                        // in the catch block, and a failure toast is shown.
                        addressDatas.clear();
                        JSONArray data = jo.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject address = data.getJSONObject(i);
                            // The id is read as an int and kept as text, for example 57 becomes
                            // "57", which is the form rqDelete and rqDefault later send.
                            String addressIdNo = String.valueOf(address.getInt("addressIdNo"));
                            String consignee = address.getString("consignee");
                            String province = address.getString("province");
                            String city = address.getString("city");
                            String county = address.getString("county");
                            String streetAddress = address.getString("streetAddress");
                            // A JSON null zipCode becomes an empty string. The other fields use
                            // getString, so a missing key throws and ends the loop through the
                            // catch block.
                            String zipCode = address.isNull("zipCode") ? "" : address.getString("zipCode");
                            String mobilePhone = address.getString("mobilePhone");
                            // A missing or non-boolean defaultSign counts as false.
                            Boolean defaultSign = address.optBoolean("defaultSign", false);
                            AddressEntity assEntity = new AddressEntity();
                            assEntity.address = streetAddress;
                            assEntity.phone = mobilePhone;
                            assEntity.province = province;
                            assEntity.city = city;
                            assEntity.county = county;
                            assEntity.zipcode = zipCode;
                            assEntity.name = consignee;
                            assEntity.id = addressIdNo;
                            assEntity.defaultSign = defaultSign;
                            addressDatas.add(assEntity);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        adapter.notifyDataSetChanged();
                        ToastFactory.showToast(getActivity(), "请求失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseSuccess(String jsonStr) {

            }

            @Override
            public void onResponseLocal(String jsonStr) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),error,"请求失败!");
            }
        });
        // rqDelete replaces this URL with one built from the row id before every post.
        rq_delete = new JsonRequestProxy(URL.deleteAddress("", ""));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), result);
                if (jo != null) {
                    ToastFactory.showToast(getActivity(), "删除成功！");
                    // The list is not edited locally; the posted event reaches onAddressEvent,
                    // which reloads the whole list from the server.
                    EventBus.getDefault().post(new RefreshAddress());
                }
            }

            @Override
            public void onResponseSuccess(String jsonStr) {

            }

            @Override
            public void onResponseLocal(String jsonStr) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "删除失败！");
            }
        });
        // rqDefault sets the real URL before each post.
        rq_default = new JsonRequestProxy("");
        rq_default.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                defaultResponse(result);
            }

            // Unlike the delete handler, a null from getSuccess shows a failure toast here; a
            // success posts RefreshAddress to trigger a reload.
            private void defaultResponse(String result) {
                hideProgressDialog();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), result);
                if (jo != null) {
                    EventBus.getDefault().post(new RefreshAddress());
                } else {
                    ToastFactory.showToast(getActivity(), "设置默认地址失败");
                }
            }

            @Override
            public void onResponseSuccess(String jsonStr) {

            }

            @Override
            public void onResponseLocal(String jsonStr) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }
        });
    }

    /**
     * Cancels any earlier set-default request, then builds the URL from the person id, the chosen
     * address id and the token. The body is empty.
     */
    private void rqDefault(String addressId) {
        rq_default.cancel();
        rq_default.setURL(URL.setDefaultAddress(mUserManager.getPersonId(), addressId, mUserManager.getToken()));
        HashMap<String, String> maps = new HashMap<>();
        rq_default.post(maps);
    }

    /**
     * Renders each AddressEntity as a row and wires that row's edit, delete, set-default and
     * choose actions back to the activity's request methods and result handling.
     */
    public class MyAdapter extends BaseAdapter {
        private ArrayList<AddressEntity> addressDatas;
        private Context context;
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<AddressEntity> addressDatas) {
            this.context = context;
            // Stores the activity's list reference rather than a copy, so refills done by the
            // query handler appear after notifyDataSetChanged.
            this.addressDatas = addressDatas;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return addressDatas.size();
        }

        @Override
        public AddressEntity getItem(int position) {
            return addressDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_address_item, null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The default flag picks the selected or unselected icon; setData later writes the
            // full address into tvAddress.
            bool = getItem(position).isDefaultSign();
            viewHolder.tvAddress.setText(getItem(position).getName());
            if (bool) {
                viewHolder.ivSelectIcon.setImageResource(R.drawable.choose_moren_yes);
                viewHolder.tvAddress.setText(getItem(position).getName());
            } else {
                viewHolder.ivSelectIcon.setImageResource(R.drawable.choose_moren_no);
                viewHolder.tvAddress.setText(getItem(position).getName());
            }
            initValue(viewHolder, position);
            initEvent(viewHolder, position);
            // Opens the editor with the row's entity under "AddressEntity" and its default flag
            // under "defaultSign"; the result comes back with REQ_CODE_UPDATE_ADDRESS.
            viewHolder.layoutEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AddReceiptAddressActivity.class);
                    intent.putExtra("AddressEntity", getItem(position));
                    Logger.e("rose", " defaultSign== " + getItem(position).defaultSign + " id= " + getItem(position).id);
                    intent.putExtra("defaultSign", getItem(position).defaultSign);

                    startActivityForResult(intent, REQ_CODE_UPDATE_ADDRESS);
                }
            });
            viewHolder.layoutDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the "是" choice deletes: the dialog is dismissed, then the row's id is
                    // sent through rqDelete.
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定删除？");
                    dialog.setChoiceTwoListener("是", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            rqDelete(getItem(position).id);
                        }
                    });
                }
            });
            viewHolder.setData(position, getItem(position));
            // choose is fixed after onCreate, so either every row or no row gets this listener. A
            // tap returns the tapped address under both result keys and finishes.
            if (choose) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("key_choosed_address", getItem(position));
                        intent.putExtra("addressEntity",getItem(position));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
            return convertView;
        }

        /**
         * The "default" label is visible only on the row whose entity has defaultSign set;
         * otherwise it is GONE so it takes no space.
         */
        private void initValue(ViewHolder viewHolder, int position) {
            if (getItem(position).isDefaultSign()) {
                viewHolder.tvDefault.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvDefault.setVisibility(View.GONE);
            }
        }

        /**
         * Tapping the default area sends a set-default request for this row. A long press asks to
         * confirm a delete, as the delete button does, and a plain tap opens the editor with the
         * same extras as the edit button.
         */
        private void initEvent(ViewHolder viewHolder, int position) {
            viewHolder.layoutDefaultAddress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rqDefault(getItem(position).getId());
                }
            });
            viewHolder.layItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定删除？");
                    dialog.setChoiceTwoListener("是", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            rqDelete(getItem(position).id);
                        }
                    });
                    // Returning true consumes the long press, so it does not also fire the item's
                    // click.
                    return true;
                }
            });
            viewHolder.layItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AddReceiptAddressActivity.class);
                    intent.putExtra("AddressEntity", addressDatas.get(position));
                    Logger.e("rose", " defaultSign== " + addressDatas.get(position).defaultSign + " id= " + addressDatas.get(position).id);
                    intent.putExtra("defaultSign", addressDatas.get(position).isDefaultSign());
                    startActivityForResult(intent, REQ_CODE_UPDATE_ADDRESS);
                }
            });
        }

        /**
         * Caches the row's child views after initView has looked them up once.
         */
        public class ViewHolder {

            private ImageView ivSelectIcon;
            private TextView tvName;
            private TextView tvPhone;
            private TextView tvAddress;
            private TextView tvDefault;
            private RelativeLayout layoutEdit;
            private RelativeLayout layoutDelete;
            private RelativeLayout layoutDefaultAddress;
            private View layItem;
            private void initView(View view) {
                layItem = view.findViewById(R.id.lay_item);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvPhone = (TextView) view.findViewById(R.id.tv_phone);
                tvAddress = (TextView) view.findViewById(R.id.tv_address);
                tvDefault = (TextView) view.findViewById(R.id.tv_default);
                layoutEdit = (RelativeLayout) view.findViewById(R.id.layout_edit);
                layoutDelete = (RelativeLayout) view.findViewById(R.id.layout_delete);
                ivSelectIcon = (ImageView) view.findViewById(R.id.iv_select_icon);
                layoutDefaultAddress = (RelativeLayout) view.findViewById(R.id.layout_default_address);
            }

            public void setData(int position, AddressEntity address) {
                // The parts are joined with no separator, so "A", "B", "C" and "D" display as
                // "ABCD".
                String detailAddress = address.getProvince() + address.getCity() + address.getCounty() + address.getAddress();
                tvName.setText(address.getName());
                tvPhone.setText(address.getPhone());
                tvAddress.setText(detailAddress);
            }
        }
    }

    /**
     * Runs on the main thread, so the progress dialog and adapter can be touched directly; each
     * event triggers a full reload of the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(RefreshAddress address) {
        rqQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed activity stops receiving
        // RefreshAddress events.
        EventBus.getDefault().unregister(this);
    }

}
