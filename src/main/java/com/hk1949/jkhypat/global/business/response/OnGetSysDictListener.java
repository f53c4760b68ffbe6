package com.hk1949.jkhypat.global.business.response;

import com.hk1949.jkhypat.global.data.model.SysDict;

import java.util.List;
import java.util.Map;

/**
 * The dictionaries by type, as SysDictRequester.queryByType asked for them.
 */
public interface OnGetSysDictListener {
    void onGetSysDictSuccess(Map<String, List<SysDict>> dicts);
    void onGetSysDictFail(Exception exception);
}
