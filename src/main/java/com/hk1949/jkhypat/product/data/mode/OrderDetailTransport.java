package com.hk1949.jkhypat.product.data.mode;

import com.hk1949.jkhypat.global.data.model.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking of one shipment as kuaidi100/query answers it: the waybill number, the names of the
 * carrier and of the shipment's state, and the tracking entries, newest first.
 */
public class OrderDetailTransport extends DataModel {

    private String nu;//物流单号
    private String comLabel;//快递公司名称
    private String statusLabel;//物流状态
    private List<TransportInfo> data = new ArrayList<>();

    public String getNu() {
        return nu;
    }

    public String getComLabel() {
        return comLabel;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public List<TransportInfo> getData() {
        return data;
    }

    /**
     * One tracking entry: what happened and when (formatted time).
     */
    public static class TransportInfo extends DataModel {
        private String context;
        private String ftime;

        public String getContext() {
            return context;
        }

        public String getFtime() {
            return ftime;
        }
    }
}
