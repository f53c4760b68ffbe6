package com.hk1949.jkhypat.im;

/**
 * HK ID和即时通讯ID转换器
 */
public interface IDConvertor {

    /**
     * 用户HK ID转聊天工具ID
     */
    String hkToIMofPerson(String id);

    /**
     * 医生HK ID转聊天工具ID
     */
    String hkToIMofDoctor(String id);

    /**
     * 群组HK ID转聊天工具ID
     */
    String hkToIMofGroup(String id);

    /**
     * 用户聊天工具ID转HK ID
     */
    String imToHKofPerson(String id);

    /**
     * 医生聊天工具ID转HK ID
     */
    String imToHKofDoctor(String id);

    /**
     * 获取客服专用账号
     */
    String getCustomerServiceId();
}
