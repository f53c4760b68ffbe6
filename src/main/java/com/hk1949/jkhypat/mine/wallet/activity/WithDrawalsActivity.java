/*
 * Gives an amount of the user's virtual currency to a chosen member. The amount is typed or
 * stepped in an EditText limited to two decimals, and the recipient comes from
 * ChooseMemberActivity through onActivityResult. GetCloudBusiness refreshes the balance on every
 * onResume. Confirm runs vertifyInfo, which checks recipient, amount and balance in that order.
 * Then a dialog asks for confirmation and rqGive posts the gift, and a successful reply closes the
 * screen. onCreate must run initView before the other setup steps, because they use the views it
 * binds, and initRQs must create mGetCloudBusiness before onResume uses it.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.member.activity.ChooseMemberActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.KeyboardPatch;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class WithDrawalsActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code for the member picker; onActivityResult only accepts results that carry this
     * code.
     */
    private static final int REQUEST_ALL_FRIENDS = 1;

    private RelativeLayout layoutGive;
    private TextView tvAdd;
    private TextView tvReduce;
    private EditText etCount;
    private TextView tvName;
    private TextView tvCloudCount;// 我目前的彩云
    private Button btnConfirm;
    /**
     * Last stepped amount; each reduce tap re-parses the field first, so typed edits aren't lost.
     */
    private double count = 1.00;
    private JsonRequestProxy rq_give;

    private UserManager mUserManager;
    private GetCloudBusiness mGetCloudBusiness;

    /**
     * Balance from GetCloudBusiness. It stays 0 until the first reply, so vertifyInfo rejects any
     * positive amount before then.
     */
    private double cloudCount;
    /**
     * -1 means no recipient has been picked yet; vertifyInfo refuses to send while it holds that
     * value.
     */
    private int memberIdNo = -1;
    /**
     * Sent to the picker and replaced by the value the picker returns.
     */
    private int linkmanIdNo = 0;
    private int personType = 0;

    KeyboardPatch patch ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_drawals);
        mUserManager = UserManager.getInstance();
        initView();
        initValue();
        initEvent();
        setListeners();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("赠送彩云");

        layoutGive = (RelativeLayout) findViewById(R.id.layout_give);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvReduce = (TextView) findViewById(R.id.tv_reduce);
        etCount = (EditText) findViewById(R.id.et_count);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCloudCount = (TextView) findViewById(R.id.tv_cloud_count);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        //<editor-fold desc="保持视图在输入法上方">
        patch = new com.hk1949.jkhypat.widget.KeyboardPatch(getActivity(),
                findViewById(R.id.scroll_view));
        // Enabling the patch keeps the scroll view above the soft keyboard while the amount is
        // typed.
        patch.enable();
        //</editor-fold>
    }

    private void initValue() {
        if (StringUtil.isNull(etCount.getText().toString())) {
            // Fills in the default amount before initEvent attaches the watcher, so this first
            // text change isn't trimmed.
            etCount.setText("1.00");
        }
        setCursorPos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (vertifyInfo()) {
                    showConfirmDialog();
                }
                break;
            case R.id.tv_reduce:
                count = parseCount();
                // parseCount returns NaN for unparseable text, and NaN fails both comparisons, so
                // an invalid entry is left alone.
                if (count == 1.00) {

                } else if (count > 1.00) {
                    count = count - 1;
                    etCount.setText(NumberUtil.formatValue(count));
                    setCursorPos();

                }
                break;

            case R.id.tv_add:
                // The field text is normalised through NumberUtil.formatValue before it is parsed,
                // and the sum is formatted back; 2.00 becomes 3.00.
                count = Double.parseDouble(NumberUtil.formatValue(etCount.getText().toString())) + 1;
                etCount.setText(NumberUtil.formatValue(count));
                setCursorPos();
                break;

            case R.id.layout_give:
                Intent intent = new Intent(getActivity(),
                        ChooseMemberActivity.class);
                // The picker gets the current selection and selfEnable false, and replies through
                // onActivityResult.
                intent.putExtra("memberIdNo", memberIdNo);
                intent.putExtra("selfEnable", false);
                intent.putExtra("linkmanIdNo", linkmanIdNo);
                startActivityForResult(intent, REQUEST_ALL_FRIENDS);
                break;

            default:
                break;
        }

    }


    private void initEvent() {
        etCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 最多保留两位小数
                if (!s.toString().equals("")) {
                    setCursorPos();
                    int i = s.toString().indexOf(".");
                    // Trims one digit beyond the second decimal. For "2.3456" the dot is at 1, so
                    // the character at 4 is removed to give "2.346". That delete fires the watcher
                    // again, which removes the next one to give "2.34"; then 4 minus 1 is not
                    // above 3 and the trimming stops.
                    if (i > 0 && s.toString().length() - i > 3) {
                        s.delete(i + 3, i + 4);
                    }
                }

            }
        });
    }


    private void setCursorPos() {
        // Moves the cursor to the end, so stepped or trimmed text keeps typing at the tail.
        etCount.setSelection(etCount.getText().toString().length());
    }

    private double parseCount() {
        try {
            return Double.parseDouble(etCount.getText().toString());
        } catch (NumberFormatException e) {
            // NaN marks empty or malformed text, such as "" or ".", for the reduce branch and for
            // vertifyInfo.
            return Double.NaN;
        }
    }

    /**
     * 为各控件设置监听器
     */
    private void setListeners() {
        tvAdd.setOnClickListener(this);
        tvReduce.setOnClickListener(this);
        layoutGive.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void initRQs() {
        mGetCloudBusiness = new GetCloudBusiness(getActivity());
        mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {
            @Override
            public void getCloudCount(double count) {
                // A negative value leaves the stored balance and its label unchanged.
                if (count < 0) {

                } else {
                    cloudCount = count;
                    tvCloudCount.setText("我目前的彩云："
                            + NumberUtil.formatValue(cloudCount) + "朵");
                }
            }
        });
        // The token goes into the URL here, and the body carries the gift details posted by
        // rqGive.
        rq_give = new JsonRequestProxy(URL.giveCloud(mUserManager.getToken()));
        rq_give.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                // When JsonUtil.getSuccess returns null, the screen stays open and nothing is
                // shown here.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    ToastFactory.showToast(getActivity(), "赠送成功");
                    finish();
                }
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    private void rqGive() {
        // Cancels a gift request still in flight, so a repeated confirm leaves at most one pending
        // post.
        rq_give.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("personIdNo", mUserManager.getPersonId() + "");
        // The amount is sent as the field's raw text, with at most two decimals because of the
        // watcher.
        maps.put("dispatchCloudNumber", etCount.getText().toString());
        maps.put("dispatchPersonName", tvName.getText().toString());
        // The recipient id and type both come from the picker result; the time is in milliseconds
        // since the epoch.
        maps.put("dispatchPersonIdNo", memberIdNo + "");
        maps.put("dispatchPersonType", dispatchPersonType+"");
        maps.put("dispatchCloudTime", System.currentTimeMillis() + "");
        maps.put("personType", personType+"");
        rq_give.post(maps);
    }

    private void showConfirmDialog() {
        final NormalDialog dialog = new NormalDialog(getActivity(),
                R.style.dialog_warn);
        dialog.setTextViewContent("确认赠送彩云？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gift is only posted after the user accepts; cancel just closes the dialog.
                rqGive();
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Recipient type from the picker result, 0 until a member is chosen.
     */
    private int dispatchPersonType = 0;

    /**
     * Extra key that the picker's result uses for the recipient type read in onActivityResult.
     */
    public static final String KEY_DISPATCH_PERSON_TYPE =
            "key_dispatch_person_type";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves the current recipient as it was.
        if (requestCode == REQUEST_ALL_FRIENDS
                && resultCode == RESULT_OK) {
            String sName = data.getStringExtra("name");
            String stringExtra = data.getStringExtra("phone");
            linkmanIdNo = data.getIntExtra("linkmanIdNo", 0);
            // Shows the phone number when StringUtil.isNull flags the name.
            tvName.setText(StringUtil.isNull(sName) ? stringExtra : sName);
            memberIdNo = data.getIntExtra("memberIdNo", -1);
            dispatchPersonType = data.getIntExtra(KEY_DISPATCH_PERSON_TYPE, 0);
        }
    }

    private boolean vertifyInfo() {
        boolean canVertify = true;

        // Checks run in order and stop at the first failure, which raises its own toast: recipient
        // first, then amount, then balance.
        if (TextUtils.isEmpty(tvName.getText().toString())
                || memberIdNo == -1) {
            ToastFactory.showToast(getActivity(), "请选择赠送的人员");
            canVertify = false;
        } else if (etCount.getText().toString().equals("") || Double.isNaN(parseCount())) {
            Toast.makeText(getActivity(), "赠送的彩云个数不能为空",
                    Toast.LENGTH_SHORT).show();
            canVertify = false;
        } else if (Double.parseDouble(etCount.getText().toString()) > cloudCount) {
            Toast.makeText(getActivity(), "您的彩云个数不够，请再次购买",
                    Toast.LENGTH_SHORT).show();
            canVertify = false;
        }

        return canVertify;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen returns, for example after the member picker
        // closes.
        mGetCloudBusiness.sendDefaultRQ();
    }
}
