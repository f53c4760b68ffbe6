/*
 * Delivers the default receive address as one AddressEntity, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.bean.AddressEntity;

public interface OnGetDefaultReceiveAddressListener {
    void onGetDefaultReceiveAddressSuccess(AddressEntity address);

    void onGetDefaultReceiveAddressFail(Exception e);
}
