/*
 * Builds the paging parameter map for the points-history request by copying pageCount and pageNo
 * from a PageQueryParam under keys of the same names.
 */
package com.hk1949.jkhypat.mine.integral.business.params;

import com.hk1949.jkhypat.physicalexam.data.model.PageQueryParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分参数生成器
 *
 *
 */
public class PointParamCreator {

    public static Map<String, Object> createPointParams(PageQueryParam pageQueryParam) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageCount", pageQueryParam.getPageCount());
        params.put("pageNo", pageQueryParam.getPageNo());
        return params;
    }

}
