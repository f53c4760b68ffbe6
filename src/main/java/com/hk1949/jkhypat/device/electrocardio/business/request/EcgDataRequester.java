/*
 * Sends the server's ecg actions (query, delete, queryDetail and save) as asynchronous POSTs. Each
 * request carries the token in the query string and a JSON body built by dataParser, and each
 * action reports back through its own listener interface. When a business reply arrives, it is
 * parsed; a null parse or a false success() becomes a fail callback, carrying the server's message
 * or a fixed parse-failure text. The record list and the delete also use EcgDBStorage: server
 * records are merged with the phone's unsent ones, and a delete clears the local row and file once
 * the server agrees, or at once if the record never left the phone.
 */
package com.hk1949.jkhypat.device.electrocardio.business.request;

import android.content.Context;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.device.electrocardio.business.response.OnDeleteRecordListener;
import com.hk1949.jkhypat.device.electrocardio.business.response.OnQueryEcgMeasureRecordListener;
import com.hk1949.jkhypat.device.electrocardio.business.response.OnQueryRecordFromRomoteListener;
import com.hk1949.jkhypat.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;
import com.hk1949.jkhypat.global.data.net.ServiceHost;
import com.hk1949.jkhypat.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ECG records on the server (HealthManagerAPI ecg/*) and, for records not yet sent, on the phone
 * (EcgDBStorage). Records that come from the server are marked sync 1.
 */
public class EcgDataRequester extends BusinessRequester {

    /**
     * Builds the endpoint from the host and the action. For example, action "query" gives host +
     * "/HealthManagerAPI/ecg/query?token=" + token.
     */
    private static String url(String action, String token) {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/ecg/" + action + "?token=" + token;
    }

    /**
     * The person's records: every record on the server, then the ones measured here and not sent
     * yet.
     */
    public String queryAllMeasureRecord(final Context context, final int personIdNo, final OnQueryEcgMeasureRecordListener listener) {
        // Asks for page 1 with Integer.MAX_VALUE rows per page, so one reply carries the person's
        // whole server list and no further page is requested.
        Map<String, Object> maps = new HashMap<>();
        maps.put("personIdNo", personIdNo);
        maps.put("pageNo", 1);
        maps.put("pageCount", Integer.MAX_VALUE);
        return asyncBusinessRequester.postViaHttp(url("query", UserManager.getInstance().getToken(context)), dataParser.toDataStr(maps), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // The anonymous GenericTypeWrapper subclass keeps the nested generic type at
                // runtime, so the parser can build Pager<EcgMeasureRecord> objects.
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<Pager<EcgMeasureRecord>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<Pager<EcgMeasureRecord>> res = (GenericBusinessResponse<Pager<EcgMeasureRecord>>) o;
                        // Either failure reaches the listener once and ends here, so on a server
                        // error the phone's unsent records are not returned either.
                        if (res == null || !res.success()) {
                            listener.onQueryEcgMeasureRecordFail(getErrorException(res == null ? "解析失败" : res.getMessage()));
                            return;
                        }
                        List<EcgMeasureRecord> records = new ArrayList<>();
                        // A success with no data or no object list still goes on with an empty
                        // list, so the caller then gets only the phone's unsent records.
                        if (res.getData() != null && res.getData().getObjectList() != null) {
                            records.addAll(res.getData().getObjectList());
                        }
                        // Only the server records are set to 1, and this happens before the local
                        // ones are appended. The local records keep the sync 0 they were queried
                        // with, and deleteMeasureRecord relies on that 0 to take its local-only
                        // path.
                        for (EcgMeasureRecord record : records) {
                            record.setSync(1);
                        }
                        // Local unsent records come after every server record. Example: 3 records
                        // on the server and 2 unsent here give a list of 5, where the first 3 have
                        // sync 1 and the last 2 have sync 0.
                        records.addAll(EcgDBStorage.queryNotSyncRecords(context, personIdNo));
                        listener.onQueryEcgMeasureRecordSuccess(records);
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                // A transport-level failure is passed on unchanged.
                listener.onQueryEcgMeasureRecordFail(error);
            }
        });
    }

    /**
     * Deletes the record on the server when it was sent there, then on the phone.
     */
    public void deleteMeasureRecord(final Context context, final EcgMeasureRecord record, final OnDeleteRecordListener listener) {
        // sync 0 means the server never had the record, so it is removed from the phone straight
        // away. Success is then reported synchronously, without any request.
        if (record.getSync() == 0) {
            EcgDBStorage.deleteMeasureRecord(context, record.getEcgId());
            listener.onDeleteRecordSuccess();
            return;
        }
        Map<String, Object> maps = new HashMap<>();
        // Only the id goes in the body.
        maps.put("ecgId", record.getEcgId());
        asyncBusinessRequester.postViaHttp(url("delete", UserManager.getInstance().getToken(context)), dataParser.toDataStr(maps), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // Parsed synchronously, unlike the list query, because only success() and the
                // message are read.
                GenericBusinessResponse res = dataParser.parseObject(response, GenericBusinessResponse.class);
                if (res != null && res.success()) {
                    // The local row and file are removed only after the server confirms. On any
                    // failure both stay, so the record is still listed.
                    EcgDBStorage.deleteMeasureRecord(context, record.getEcgId());
                    listener.onDeleteRecordSuccess();
                } else {
                    listener.onDeleteRecordFail(getErrorException(res == null ? "解析失败" : res.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                listener.onDeleteRecordFail(error);
            }
        });
    }

    /**
     * The record with its pieces and the address of its raw-data file.
     */
    public String queryRecordDetailFromRemote(String token, String ecgId, final OnQueryRecordFromRomoteListener listener) {
        // Takes the token directly instead of reading it from UserManager, so no Context is
        // needed.
        Map<String, Object> maps = new HashMap<>();
        maps.put("ecgId", ecgId);
        return asyncBusinessRequester.postViaHttp(url("queryDetail", token), dataParser.toDataStr(maps), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<EcgMeasureRecord>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<EcgMeasureRecord> res = (GenericBusinessResponse<EcgMeasureRecord>) o;
                        // On success res.getData() is handed on as it is, which may be null.
                        if (res != null && res.success()) {
                            listener.onQueryRecordFromRomoteSuccess(res.getData());
                        } else {
                            listener.onQueryRecordFromRomoteFail(getErrorException(res == null ? "解析失败" : res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                listener.onQueryRecordFromRomoteFail(error);
            }
        });
    }

    /**
     * Sends a record (with its pieces and ecgFileUrl) to the server.
     */
    public String saveMeasureRecord(String token, EcgMeasureRecord record, final OnSaveRecordListener listener) {
        // The whole record becomes the body. Because rawData is transient, the raw bytes are not
        // sent; the server gets only ecgFileUrl, which points at the uploaded file.
        return asyncBusinessRequester.postViaHttp(url("save", token), dataParser.toDataStr(record), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // Success only means the server took the record. Marking it sync 1 on the phone is
                // left to the caller, as EcgSynchronizeService does.
                GenericBusinessResponse res = dataParser.parseObject(response, GenericBusinessResponse.class);
                if (res != null && res.success()) {
                    listener.onSaveRecordSuccess();
                } else {
                    listener.onSaveRecordFail(getErrorException(res == null ? "解析失败" : res.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                listener.onSaveRecordFail(error);
            }
        });
    }

    /**
     * Each save request ends in one of these two methods: the fail carries either the transport
     * error or the server's message.
     */
    public interface OnSaveRecordListener {
        void onSaveRecordSuccess();

        void onSaveRecordFail(Exception e);
    }
}
