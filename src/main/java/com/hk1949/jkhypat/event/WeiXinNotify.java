package com.hk1949.jkhypat.event;

/** WeChat Pay's result code (0 paid, -1 failed, -2 cancelled, -1000 unknown). */
public class WeiXinNotify {

    public int notify;
}
