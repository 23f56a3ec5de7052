package com.company.NetSDK;

/** Stand-in for the Dahua NetSDK's live data callback. */
public interface CB_fRealDataCallBackEx {
    void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param);
}
