package com.hikvision.netsdk;

/** Stand-in for the HCNetSDK exception callback. */
public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
