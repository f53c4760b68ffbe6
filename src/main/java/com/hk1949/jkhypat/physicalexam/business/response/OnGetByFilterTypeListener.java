/*
 * Delivers four results of one request together: package types, filter types, sort types and a
 * string-to-string crowds map, or else the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.FilterType;
import com.hk1949.jkhypat.physicalexam.data.model.PackageType;
import com.hk1949.jkhypat.physicalexam.data.model.SortType;
import java.util.List;
import java.util.Map;

public interface OnGetByFilterTypeListener {
    void onGetByFilterTypeSuccess(List<PackageType> packageTypes, List<FilterType> filterTypes, List<SortType> sortTypes, Map<String, String> crowds);

    void onGetByFilterTypeFail(Exception e);
}
