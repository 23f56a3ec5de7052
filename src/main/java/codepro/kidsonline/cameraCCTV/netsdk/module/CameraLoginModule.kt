/*
 * Logs in to a camera device through the NetSDK high-security login, keeps the returned session
 * handle and device info, and turns login error codes into localized strings. login() copies the
 * address, user name and password bytes into the SDK input struct. A zero handle means failure,
 * and the SDK's last error is saved for errorCode(). logout() acts only while a nonzero handle is
 * held. getErrorCode() maps a code from errorCode() to a string resource.
 */
package codepro.kidsonline.cameraCCTV.netsdk.module

import android.content.res.Resources
import codepro.kidsonline.R
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_DEVICEINFO_Ex
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY

class CameraLoginModule {
    /**
     * Zero means no open session: login() sets it from the SDK, and logout() resets it to zero
     * only when the SDK logout succeeds.
     */
    var loginHandle: Long = 0
    var deviceInfo: NET_DEVICEINFO_Ex? = null
    /**
     * Written only on a failed login, so after a successful login it still holds the previous
     * failure's code, or 0 if no login has failed.
     */
    private var mErrorCode = 0


    fun login(
        address: String,
        port: Int,
        username: String,
        password: String
    ): Boolean {
        val stuParam = NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY()
        // Bytes come from the platform default charset and no length check is made, so each
        // encoded value must fit its target array or arraycopy throws.
        System.arraycopy(
            address.toByteArray(),
            0,
            stuParam.szIP,
            0,
            address.toByteArray().size
        )
        stuParam.nPort = port
        System.arraycopy(
            username.toByteArray(),
            0,
            stuParam.szUserName,
            0,
            username.toByteArray().size
        )
        System.arraycopy(
            password.toByteArray(),
            0,
            stuParam.szPassword,
            0,
            password.toByteArray().size
        )
        stuParam.emSpecCap = 0
        val stuDeviceInfo = NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY()
        loginHandle = INetSDK.LoginWithHighLevelSecurity(stuParam, stuDeviceInfo)

        if (0L == loginHandle) {
            mErrorCode = INetSDK.GetLastError()
            return false
        }

        deviceInfo = stuDeviceInfo.stuDeviceInfo
        // Both local-mode calls use the new handle, so they run only after the zero check has
        // passed.
        INetSDK.SetLocalMode(loginHandle, 101, 3)
        INetSDK.SetLocalMode(loginHandle, 102, 1)


        return true
    }


    fun logout(): Boolean {
        if (0L == loginHandle) {
            return false
        }

        // If the SDK logout fails, the handle is kept so logout() can be called again.
        val bRet = INetSDK.Logout(loginHandle)
        if (bRet) {
            loginHandle = 0
        }

        return bRet
    }


    fun errorCode(): Int {
        return mErrorCode
    }

    companion object {
        const val NET_LOGIN_ERROR_NETWORK = -2147483540
        const val NET_LOGIN_ERROR_CONNECT = -2147483541
        const val NET_LOGIN_ERROR_BUSY = -2147483542
        const val NET_LOGIN_ERROR_BLACKLIST = -2147483543
        const val NET_LOGIN_ERROR_LOCKED = -2147483544
        const val NET_LOGIN_ERROR_RELOGGIN = -2147483545
        const val NET_LOGIN_ERROR_TIMEOUT = -2147483546
        const val NET_LOGIN_ERROR_USER = -2147483547
        const val NET_LOGIN_ERROR_PASSWORD = -2147483548
        const val NET_USER_FLASEPWD_TRYTIME = -2147483562


        /**
         * Codes not listed, including 0, fall through to the generic NET_ERROR string.
         */
        fun getErrorCode(res: Resources, errorCode: Int): String {

            return when (errorCode) {
                NET_USER_FLASEPWD_TRYTIME -> res.getString(R.string.NET_USER_FLASEPWD_TRYTIME)
                NET_LOGIN_ERROR_PASSWORD -> res.getString(R.string.NET_LOGIN_ERROR_PASSWORD)            //-2147483548,密码不正确
                NET_LOGIN_ERROR_USER -> res.getString(R.string.NET_LOGIN_ERROR_USER)
                NET_LOGIN_ERROR_TIMEOUT -> res.getString(R.string.NET_LOGIN_ERROR_TIMEOUT)
                NET_LOGIN_ERROR_RELOGGIN -> res.getString(R.string.NET_LOGIN_ERROR_RELOGGIN)
                NET_LOGIN_ERROR_LOCKED -> res.getString(R.string.NET_LOGIN_ERROR_LOCKED)
                NET_LOGIN_ERROR_BLACKLIST -> res.getString(R.string.NET_LOGIN_ERROR_BLACKLIST)
                NET_LOGIN_ERROR_BUSY -> res.getString(R.string.NET_LOGIN_ERROR_BUSY)
                NET_LOGIN_ERROR_CONNECT -> res.getString(R.string.NET_LOGIN_ERROR_CONNECT)
                NET_LOGIN_ERROR_NETWORK -> res.getString(R.string.NET_LOGIN_ERROR_NETWORK)
                else -> res.getString(R.string.NET_ERROR)

            }
        }
    }
}
