package com.hikvision.netsdk;

/** Stand-in for the HCNetSDK device info: where the analog and IP channels start, and how many. */
public class NET_DVR_DEVICEINFO_V30 {
    public byte byStartChan;
    public byte byChanNum;
    public byte byStartDChan;
    public byte byIPChanNum;
}
