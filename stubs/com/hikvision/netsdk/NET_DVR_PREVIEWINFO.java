package com.hikvision.netsdk;

/** Stand-in for the HCNetSDK preview request. */
public class NET_DVR_PREVIEWINFO {
    public int lChannel;
    public int dwStreamType;
    public int bBlocked;
}
