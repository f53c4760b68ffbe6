/*
 * Wires the customer service screen's two rows: the online row opens a single text chat through
 * the IM proxy, and the phone row hands SERVICE_PHONE to the dialer. Nothing is kept between taps,
 * so each tap looks up its data again.
 */
package com.hk1949.jkhypat.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;

/**
 * Contact customer service: a chat with the customer service account, or the service phone
 * number in the dialer.
 */
public class CustomerServiceActivity extends BaseActivity {

    public static final String SERVICE_PHONE = "400-555-0100";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setLeftImageButtonListener(finishActivity);
        setTitle("联系客服");
        findViewById(R.id.layout_online_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first entry of MessageFragment's customer service list, so that list
                // must hold at least one entry by the time the row is tapped.
                PrivateDoctorOrderBean service = MessageFragment.getCustomerServices().get(0);
                // The chat target id comes from the ID convertor, while the person info shown in
                // the chat comes from that first entry's doctor info.
                IMFactoryProxy.getInstance().getIMProxy(getActivity()).startCustomerServiceTextSingleChat(
                        IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),
                        IMUtil.getChatPersonInfo(service.getDoctorInfo()));
            }
        });
        findViewById(R.id.layout_phone_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
            }
        });
    }
}
