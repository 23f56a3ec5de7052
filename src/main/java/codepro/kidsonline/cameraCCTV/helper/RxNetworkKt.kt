/*
 * Returns true only when the active network has internet capability. It returns false if the
 * connectivity service, the active network or its capabilities are missing.
 */
@file:JvmName("RxNetworkKt")

package codepro.kidsonline.cameraCCTV.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * เช็ค network isConnected
 */
fun Context.isNetworkConnected(): Boolean {
    val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return false
    val nw = connectivityManager.activeNetwork ?: return false
    val actNw = connectivityManager.getNetworkCapabilities(nw) ?: return false
    // This capability marks a network meant to reach the internet, not one proven reachable.
    return actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
