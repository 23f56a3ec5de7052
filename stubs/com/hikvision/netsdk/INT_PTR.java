package com.hikvision.netsdk;

/** Stand-in for the HCNetSDK int holder. */
public class INT_PTR {
    public int iValue;
}
