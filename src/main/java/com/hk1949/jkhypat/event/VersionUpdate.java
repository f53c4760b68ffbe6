package com.hk1949.jkhypat.event;

/** A newer app version: its version name, what changed, and where its APK is. */
public class VersionUpdate {

    public String newVersionCode;
    public String updateDesc;
    public String url;
}
