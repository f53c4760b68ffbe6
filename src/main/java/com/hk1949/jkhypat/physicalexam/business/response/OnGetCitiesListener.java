/*
 * Delivers the City list on success, or the exception on failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.bean.City;
import java.util.List;

public interface OnGetCitiesListener {
    void onGetCitiesSuccess(List<City> cities);

    void onGetCitiesFail(Exception e);
}
