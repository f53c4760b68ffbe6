package com.hk1949.jkhypat.mine.integral.business.params;

import com.hk1949.jkhypat.physicalexam.data.model.PageQueryParam;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The points history paging: only the page size and the page number are sent.
 */
public class PointParamCreatorTest {

    @Test
    public void sendsThePageSizeAndNumberOnly() {
        PageQueryParam page = new PageQueryParam();
        page.setPageCount(20);
        page.setPageNo(3);
        Map<String, Object> params = PointParamCreator.createPointParams(page);
        assertEquals(2, params.size());
        assertEquals(20, params.get("pageCount"));
        assertEquals(3, params.get("pageNo"));
    }
}
