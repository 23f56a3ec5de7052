package com.hikvision.netsdk;

/** Stand-in for the HCNetSDK live data callback. */
public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
