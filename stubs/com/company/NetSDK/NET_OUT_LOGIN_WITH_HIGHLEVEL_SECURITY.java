package com.company.NetSDK;

/** Stand-in for the Dahua NetSDK's login output. */
public class NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY {
    public NET_DEVICEINFO_Ex stuDeviceInfo = new NET_DEVICEINFO_Ex();
}
