/*
 * Base model for device records that carries the fields a sync needs: a uuid, a sync flag, a
 * delete flag and a modification time. The constants give the values used for sync and deleteFlag.
 * The setters do not check them, so any int can be stored.
 */
package com.hk1949.jkhypat.device.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * 硬件数据模型基类
 * */
public abstract class LightDeviceData extends DataModel {

    public static final int SYNC_FLAG_UNSYNC = 0;//未同步
    public static final int SYNC_FLAG_SYNCED = 1;//已同步
    public static final int DELETE_FLAG_UNDELETE = 0;//未删除
    public static final int DELETE_FLAG_DELETED = 1;//已删除

    protected String uuid;
    protected int sync;
    protected int deleteFlag;
    protected long modifyDatetime;

    public long getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(long modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
