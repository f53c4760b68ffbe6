/*
 * Delivers the list of GroupPhysical groups on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysical;
import java.util.List;

public interface OnGetPhysicalGroupListListener {
    void onGetPhysicalGroupListSuccess(List<GroupPhysical> groups);

    void onGetPhysicalGroupListFail(Exception e);
}
