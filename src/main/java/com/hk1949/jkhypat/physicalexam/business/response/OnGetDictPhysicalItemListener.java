/*
 * Delivers a list of DictPhysicalItem dictionary entries on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.bean.DictPhysicalItem;
import java.util.List;

public interface OnGetDictPhysicalItemListener {
    void onGetDictPhysicalItemSuccess(List<DictPhysicalItem> items);

    void onGetDictPhysicalItemFail(Exception e);
}
