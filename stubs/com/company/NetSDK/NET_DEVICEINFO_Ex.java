package com.company.NetSDK;

/** Stand-in for the Dahua NetSDK's device info: the recorder's channel count. */
public class NET_DEVICEINFO_Ex {
    public int nChanNum;
}
