/*
 * Lets the user send a chosen number of clouds (1, 2, 5, 8 or 10) with a thank-you message to the
 * doctor carried in the host activity's intent under "bean". When the activity is created, two
 * requests start: GetCloudBusiness fetches the user's own balance into selfCloudCount, and
 * rq_query fetches the per-cloud value shown in tvPerPrice. Tapping a cloud icon sets
 * sendCloudCount and highlights only that icon. Submit checks that a count is chosen, that the
 * message is not empty and that the balance covers the count, and only then posts rq_give. A
 * successful give shows a dialog whose confirm button closes the activity.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorCloudFragment extends BaseFragment implements
        View.OnClickListener {

    private TextView tvDoctorName, tvCloudInfo, tvPerPrice;
    private ImageView ivDoctor, ivCaiYun1, ivCaiYun2, ivCaiYun5, ivCaiYun8,
            ivCaiYun10;
    private EditText etContent;
    private Button btnSubmit;
    private DoctorBean doctorBean;
    /**
     * rq_give posts the gift and rq_query reads the per-cloud value; initRQs builds both with the
     * user's token in the URL.
     */
    private JsonRequestProxy rq_give, rq_query;
    /**
     * Holds the count picked by the last icon tap. It stays 0 until a tap, and submit treats 0 as
     * no choice.
     */
    private int sendCloudCount;
    /**
     * Holds the balance last reported by GetCloudBusiness. It stays 0 until that reply arrives, so
     * until then submit reports too few clouds for any chosen count.
     */
    private double selfCloudCount;
    private GetCloudBusiness mGetCloudBusiness;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on initRQs having already built mGetCloudBusiness and rq_query. Both requests
        // start here without waiting on each other, and only rqQuery shows the progress dialog.
        mGetCloudBusiness.sendDefaultRQ();
        rqQuery();
    }

    @Override
    public void initViews() {
        // The intent must carry a DoctorBean under "bean": its picPath and personName are used
        // just below, and its doctorIdNo is used in rqGive.
        doctorBean = (DoctorBean) getActivity().getIntent()
                .getSerializableExtra("bean");
        setRootView(inflate(R.layout.fragment_send_doc_cloud));
        tvDoctorName = (TextView) findViewById(R.id.tv_doc_name);
        tvCloudInfo = (TextView) findViewById(R.id.tv_cloud_info);
        tvPerPrice = (TextView) findViewById(R.id.tv_per_cloud_price);
        ivDoctor = (ImageView) findViewById(R.id.img_doctor);
        ivCaiYun1 = (ImageView) findViewById(R.id.iv_caiyun1);
        ivCaiYun2 = (ImageView) findViewById(R.id.iv_caiyun2);
        ivCaiYun5 = (ImageView) findViewById(R.id.iv_caiyun5);
        ivCaiYun8 = (ImageView) findViewById(R.id.iv_caiyun8);
        ivCaiYun10 = (ImageView) findViewById(R.id.iv_caiyun10);
        etContent = (EditText) findViewById(R.id.et_content);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // Passes the same default avatar for all three drawable arguments of
        // ImageLoader.getCommon.
        ImageLoader.displayImage(doctorBean.picPath, ivDoctor,
                ImageLoader.getCommon(R.drawable.default_touxiang,
                        R.drawable.default_touxiang,
                        R.drawable.default_touxiang));
        tvDoctorName.setText(doctorBean.personName);
        setListener();
    }

    @Override
    public void initRQs() {
        mGetCloudBusiness = new GetCloudBusiness((BaseActivity) getActivity());
        mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {

            @Override
            public void getCloudCount(double count) {
                // A negative count is ignored, which leaves the previous balance (initially 0) in
                // place.
                if (count < 0) {
                    return;
                }
                selfCloudCount = count;
                Logger.e("tag", " self count " + selfCloudCount);
            }
        });

        // The result of this query is used only to fill the tvPerPrice label.
        rq_query = new JsonRequestProxy(URL.queryCloudInfo(1,
                mUserManager.getToken()));
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                // Hides the dialog shown by rqQuery before parsing. onResponseError also hides it,
                // so the dialog closes on either outcome.
                hideProgressDialog();
                queryResponse(response);
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            private void queryResponse(String response) {
                // When getSuccess returns null, nothing more happens here and the price label is
                // left unchanged.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject json = jo.getJSONObject("data");
                        if (json != null) {
                            String virtualCurrencyValue = json.optString("virtualCurrencyValue");
                            tvPerPrice.setText("(1朵彩云="
                                    + virtualCurrencyValue + ")");
                        } else {
                            ToastFactory.showToast(getActivity(), "解析失败");
                            getActivity().finish();
                        }

                    } catch (JSONException e) {
                        // A malformed data object closes the whole host activity, not just the
                        // price label.
                        ToastFactory.showToast(getActivity(), "解析失败");
                        getActivity().finish();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });

        rq_give = new JsonRequestProxy(URL.giveCloud(mUserManager.getToken()));
        rq_give.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    // The dialog is shown first and then resized to 80% of the screen width and
                    // 40% of its height; for example, a 1080x1920 display gives 864x768.
                    View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_cloud_send_success, null);
                    final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.show();
                    Display d = getActivity().getWindowManager()
                            .getDefaultDisplay();
                    WindowManager.LayoutParams p = dialog.getWindow()
                            .getAttributes();
                    p.height = (int) (d.getHeight() * 0.4);
                    p.width = (int) (d.getWidth() * 0.8);
                    Logger.e("rqGive method ", " p.height value " + p.height
                            + " p.width value " + p.width);
                    dialog.getWindow().setAttributes(p);
                    // Setting the content after show replaces the default AlertDialog content with
                    // the inflated layout.
                    dialog.getWindow().setContentView(layout);
                    Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming closes the host activity, not only the dialog.
                            getActivity().finish();
                        }
                    });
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
                // A failed give only shows a toast, so the user stays on the form and can submit
                // again.
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });

    }

    private void rqQuery() {
        showProgressDialog();
        // Cancels any earlier query on this proxy before posting again.
        rq_query.cancel();
        // The query body is empty because the token is already in the URL built in initRQs.
        HashMap<String, String> maps = new HashMap<>();
        rq_query.post(maps);
    }

    private void rqGive() {
        rq_give.cancel();
        HashMap<String, String> maps = new HashMap<>();
        // Numeric values become strings by concatenation with "". The doctor's name is read back
        // from the label set in initViews, and the time is the device clock in epoch milliseconds.
        maps.put("personIdNo", "" + mUserManager.getPersonId());
        maps.put("dispatchCloudNumber", "" + sendCloudCount);
        maps.put("dispatchPersonName", tvDoctorName.getText().toString());
        maps.put("dispatchPersonIdNo", "" + doctorBean.doctorIdNo);
        maps.put("dispatchPersonType", "" +1);
        maps.put("dispatchCloudTime", "" + System.currentTimeMillis());
        maps.put("personType", "0");
        maps.put("content", etContent.getText().toString());
        rq_give.post(maps);
    }

    /**
     * Restores every icon to its plain drawable so that only the icon tapped next shows its _on
     * variant.
     */
    private void resetImageColor() {
        ivCaiYun1.setImageResource(R.drawable.icon_caiyun_1);
        ivCaiYun2.setImageResource(R.drawable.icon_caiyun_2);
        ivCaiYun5.setImageResource(R.drawable.icon_caiyun_5);
        ivCaiYun8.setImageResource(R.drawable.icon_caiyun_8);
        ivCaiYun10.setImageResource(R.drawable.icon_caiyun_10);
    }

    @Override
    public void onClick(View v) {
        // Each icon case resets all icons, records its count and highlights itself, so the last
        // tap wins: tapping 2 and then 8 leaves sendCloudCount at 8.
        switch (v.getId()) {
            case R.id.iv_caiyun1:
                resetImageColor();
                sendCloudCount = 1;
                ivCaiYun1.setImageResource(R.drawable.icon_caiyun_1_on);
                tvCloudInfo.setText("1朵 我的心中只有你");
                break;
            case R.id.iv_caiyun2:
                resetImageColor();
                sendCloudCount = 2;
                ivCaiYun2.setImageResource(R.drawable.icon_caiyun_2_on);
                tvCloudInfo.setText("2朵 这世界只有我俩");
                break;
            case R.id.iv_caiyun5:
                resetImageColor();
                sendCloudCount = 5;
                ivCaiYun5.setImageResource(R.drawable.icon_caiyun_5_on);
                tvCloudInfo.setText("5朵 由衷欣赏");
                break;
            case R.id.iv_caiyun8:
                resetImageColor();
                sendCloudCount = 8;
                ivCaiYun8.setImageResource(R.drawable.icon_caiyun_8_on);
                tvCloudInfo.setText("8朵 感谢你的关怀与鼓励");
                break;
            case R.id.iv_caiyun10:
                resetImageColor();
                sendCloudCount = 10;
                ivCaiYun10.setImageResource(R.drawable.icon_caiyun_10_on);
                tvCloudInfo.setText("10朵 实心实意的感谢你");
                break;
            case R.id.btn_submit:
                // The checks run in order: a chosen count, then non-empty text, then enough
                // balance. With a balance of 3 and 5 chosen, the balance check stops the request.
                if (sendCloudCount == 0) {
                    ToastFactory.showToast(getActivity(), "请选择彩云");
                } else if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "请输入对医生的感谢语");
                } else {
                    if (selfCloudCount < sendCloudCount) {
                        ToastFactory.showToast(getActivity(), "您的彩云个数不够，请先购买彩云");
                    } else {
                        rqGive();
                    }
                }
                break;
            default:
                tvCloudInfo.setText("选择送彩云的个数，表达你的心意");
                break;
        }
    }

    /**
     * The five icons and the submit button all route through onClick.
     */
    private void setListener() {
        ivCaiYun1.setOnClickListener(this);
        ivCaiYun2.setOnClickListener(this);
        ivCaiYun5.setOnClickListener(this);
        ivCaiYun8.setOnClickListener(this);
        ivCaiYun10.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

}
