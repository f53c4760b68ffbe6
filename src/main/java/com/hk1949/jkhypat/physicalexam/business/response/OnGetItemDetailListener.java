/*
 * Delivers the item detail as a list of DictPhysicalItem, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.bean.DictPhysicalItem;
import java.util.List;

public interface OnGetItemDetailListener {
    void onGetItemDetailSuccess(List<DictPhysicalItem> items);

    void onGetItemDetailFail(Exception e);
}
