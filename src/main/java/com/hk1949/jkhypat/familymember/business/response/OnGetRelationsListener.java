/*
 * Receives the parsed family relation entries from the dictionary lookup, or the exception when
 * the lookup fails.
 */
package com.hk1949.jkhypat.familymember.business.response;

import com.hk1949.jkhypat.familymember.data.model.Relation;

import java.util.List;

public interface OnGetRelationsListener {

    void onGetRelationsSuccess(List<Relation> relations);

    void onGetRelationsFail(Exception error);
}
