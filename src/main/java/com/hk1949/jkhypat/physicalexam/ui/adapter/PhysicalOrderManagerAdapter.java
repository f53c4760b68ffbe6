/*
 * Renders physical exam orders as cards whose status image, status text, action buttons and click
 * targets follow the order's currentStatus code. getView first calls showDiffInfoByStatus, which
 * sets button visibility and labels and stores the status image id in the drawableId field;
 * getView then applies that id, fills in the order details and binds listeners that forward to the
 * host's LookDetailListener. Because drawableId is passed between those two steps through a field,
 * showDiffInfoByStatus must run before setImageResource on every bind. Status 1 offers pay and
 * cancel, 2 refund, 5 evaluate, and 6, 7 and 10 buy again.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class PhysicalOrderManagerAdapter extends BaseAdapter {
    private Context context;
    private List<NewPhysicalExamOrder> datas;
    private LayoutInflater inflater;
    /**
     * Written by showDiffInfoByStatus and read right after it in getView, so it holds the image
     * for the row currently being bound.
     */
    private int drawableId;

    public void setLookDetailListener(LookDetailListener lookDetailListener) {
        this.lookDetailListener = lookDetailListener;
    }

    /**
     * May be null; every handler checks it before calling, so taps do nothing until
     * setLookDetailListener has been called.
     */
    public LookDetailListener lookDetailListener;

    /**
     * Callbacks the host implements; each receives the order captured when the row was bound,
     * except cancel, which receives only the order id number.
     */
    public interface LookDetailListener {
        void clickItem(NewPhysicalExamOrder bean);

        /**
         * From this adapter, pay is always called with isNormal true and type 2.
         */
        void pay(NewPhysicalExamOrder bean, boolean isNormal, int type);

        void cancel(String orderIdNo);

        void applyRefund(NewPhysicalExamOrder bean);

        void evaluate(NewPhysicalExamOrder bean);

        void buyAgain(NewPhysicalExamOrder bean);

        void delete(NewPhysicalExamOrder bean);
    }

    public PhysicalOrderManagerAdapter(Context context, List<NewPhysicalExamOrder> mDatas) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = mDatas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public NewPhysicalExamOrder getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the anonymous listeners below keep the order that belongs to this bind.
        final NewPhysicalExamOrder bean = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.physical_exam_order_status, null);
            viewHolder = new ViewHolder();
            viewHolder.initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must come before the next line, since it sets drawableId, which setImageResource reads.
        showDiffInfoByStatus(bean.getCurrentStatus(), viewHolder);
        viewHolder.ivOrderCondition.setImageResource(drawableId);
        if (bean.getPhysicalInfo() != null) {
            ImageLoader.displayImage(bean.getPhysicalInfo().getPackagePic(), viewHolder.iv_pic,
                    ImageLoader.getCommon(R.drawable.pic_thumb_bg, R.drawable.pic_thumb_bg, R.drawable.pic_thumb_bg));
        }

        // A new formatter on each bind, using the default locale and time zone; the pattern keeps
        // only the calendar day and drops the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        viewHolder.tvPackageName.setText(bean.getPackageName());
        viewHolder.tvHospitalName.setText(bean.getHospitalName());
        viewHolder.tvPersonName.setText(bean.getPersonName());
        viewHolder.tvExamDate.setText(sdf.format(bean.getOrderDateTime()));
        // The yuan sign is prepended to whatever NumberUtil.formatValue returns for the charged
        // amount.
        viewHolder.tv_money.setText("¥" + NumberUtil.formatValue(bean.getFactCharge()));
        // For status 4 (in service), the report and bill labels are not evaluated at all.
        if (bean.getCurrentStatus() != 4) {
            if (bean.isPostReportSign()) {
                viewHolder.tvReport.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvReport.setVisibility(View.GONE);
            }
            // The bill label is shown only when billing data exists and its invoice type passes
            // StringUtil.isNull.
            if (bean.getOrderBilling() != null) {
                if (StringUtil.isNull(bean.getOrderBilling().getInvoiceType())) {
                    viewHolder.tvBill.setVisibility(View.GONE);
                } else {
                    viewHolder.tvBill.setVisibility(View.VISIBLE);
                }
            }
        }
        // Returning false leaves the long press unconsumed, so on release Android still delivers
        // the click and clickItem follows delete.
        viewHolder.lay_exam_order_pub.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (lookDetailListener != null) {
                    lookDetailListener.delete(bean);
                }
                return false;
            }
        });
        viewHolder.lay_exam_order_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lookDetailListener != null) {
                    lookDetailListener.clickItem(bean);
                }
            }
        });
        // Action listeners are attached only for statuses where showDiffInfoByStatus makes tv_pay
        // visible; each callback chosen here has to agree with the button text set there. Statuses
        // 3, 4 and 9 hide both buttons.
        if (bean.getCurrentStatus() == 1) {
            if (viewHolder.tv_pay != null) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lookDetailListener != null) {
                            lookDetailListener.pay(bean, true, 2);
                        }
                    }
                });
            }
            if (viewHolder.tv_cancel != null) {
                viewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lookDetailListener != null) {
                            // Cancel passes only the order id number, not the whole order.
                            lookDetailListener.cancel(bean.getOrderIdNo());
                        }
                    }
                });
            }

        } else if (bean.getCurrentStatus() == 2) {
            if (viewHolder.tv_pay != null) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lookDetailListener != null) {
                            lookDetailListener.applyRefund(bean);
                        }
                    }
                });
            }
        } else if (bean.getCurrentStatus() == 5) {
            if (viewHolder.tv_pay != null) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lookDetailListener != null) {
                            lookDetailListener.evaluate(bean);
                        }
                    }
                });
            }
        } else if (bean.getCurrentStatus() == 6 || bean.getCurrentStatus() == 7 || bean.getCurrentStatus() == 10) {
            if (viewHolder.tv_pay != null) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lookDetailListener != null) {
                            lookDetailListener.buyAgain(bean);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Maps a status code to a status image id (stored in drawableId), the status text, and the
     * visibility and labels of the cancel and pay buttons. Code 8 and any other code not listed
     * fall to default, which changes none of them.
     */
    private void showDiffInfoByStatus(int currentStatus, final ViewHolder viewHolder) {
        switch (currentStatus) {
            case 1:
                drawableId = R.drawable.condition_no_pay;

                // Only status 1 shows both buttons: cancel order on the left and go to pay on the
                // right.
                viewHolder.tv_cancel.setVisibility(View.VISIBLE);
                viewHolder.tv_pay.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText("等待支付");

                viewHolder.tv_cancel.setText("取消订单");
                viewHolder.tv_pay.setText("去支付");
                break;
            case 2:
                drawableId = R.drawable.condition_has_pay;
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.VISIBLE);
                viewHolder.tvStatus.setText("等待服务");
                viewHolder.tv_pay.setText("申请退款");
                break;
            case 3:
                // Statuses 3 and 9 share this status text and hide both buttons; only their images
                // differ.
                drawableId = R.drawable.condition_has_apply;//退款中
                viewHolder.tvStatus.setText("申请退款");
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.GONE);
                break;
            case 4:
                drawableId = R.drawable.condition_in_service;//服务中
                viewHolder.tvStatus.setText("服务中");
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.GONE);
                break;
            case 5:
                drawableId = R.drawable.condition_has_service;
                viewHolder.tvStatus.setText("服务完成");
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.VISIBLE);
                viewHolder.tv_pay.setText("去评价");
                break;
            // Statuses 6, 7 and 10 share the "order closed" text and the "order again" button;
            // only their images differ.
            case 6:
                drawableId = R.drawable.condition_has_evaluate;
                viewHolder.tvStatus.setText("订单关闭");
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.VISIBLE);
                viewHolder.tv_pay.setText("再来一单");
                break;
            case 7:
                drawableId = R.drawable.condition_cancel;
                viewHolder.tvStatus.setText("订单关闭");
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.VISIBLE);
                viewHolder.tv_pay.setText("再来一单");
                break;

            case 9:
                drawableId = R.drawable.condition_through_apply;//退款中
                viewHolder.tvStatus.setText("申请退款");
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.GONE);
                break;
            case 10:
                drawableId = R.drawable.condition_refund_success;
                viewHolder.tvStatus.setText("订单关闭");
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_pay.setVisibility(View.VISIBLE);
                viewHolder.tv_pay.setText("再来一单");
                break;
            default:
                break;

        }
    }

    /**
     * Caches every view a card needs, looked up once when the card is inflated.
     */
    private class ViewHolder {
        private View lay_exam_order_pub;
        private ImageView ivOrderCondition, iv_pic;
        private TextView tvPackageName, tvHospitalName, tvPersonName, tvExamDate, tvStatus, tv_money;
        private TextView tvReport;
        private TextView tvBill;
        private TextView tv_pay;
        private TextView tv_cancel;

        private void initView(View v) {
            lay_exam_order_pub = v.findViewById(R.id.lay_exam_order_pub);
            iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
            ivOrderCondition = (ImageView) v.findViewById(R.id.iv_order_condition);
            tvPackageName = (TextView) v.findViewById(R.id.tv_package_name);
            tvHospitalName = (TextView) v.findViewById(R.id.tv_hospital_name);
            tvPersonName = (TextView) v.findViewById(R.id.tv_person_name);
            tvExamDate = (TextView) v.findViewById(R.id.tv_exam_date);
            tvStatus = (TextView) v.findViewById(R.id.tv_status);
            tv_money = (TextView) v.findViewById(R.id.tv_money);
            tvReport = (TextView) v.findViewById(R.id.tv_report);
            tvBill = (TextView) v.findViewById(R.id.tv_bill);
            tv_pay = (TextView) v.findViewById(R.id.tv_pay);
            tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        }
    }
}
