/*
 * Reports the active network's transport, local IP address and internet reachability through
 * ConnectivityManager. Each query branches on Android 6: newer systems read the active Network's
 * capabilities or link properties, older ones use the deprecated NetworkInfo and WifiManager APIs.
 * Transport and reachability use MSDK.application; getIPAddress uses the caller's context.
 */
package com.ixtefen.sdk.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.text.format.Formatter
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.wordCase

internal object NetworkUtils {
  enum class ConnectivityType {
    NONE, WIFI, CELLULAR, ETHERNET, BLUETOOTH
  }

  private fun getConnectivityManager(context: Context) = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  private fun getWifiManager(context: Context) = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

  fun getConnectivityType(): ConnectivityType {
    val connectivityManager = getConnectivityManager(MSDK.application)

    // Every path in this block returns, so the NetworkInfo code below runs only below Android 6.
    if (BuildEnv.Version.isAndroid6orAbove()) {
      val network = connectivityManager.activeNetwork ?: return ConnectivityType.NONE
      val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return ConnectivityType.NONE
      // Checked in order, so a network that reports both Wi-Fi and cellular transports counts as
      // WIFI.
      return when {
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectivityType.WIFI
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectivityType.CELLULAR
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectivityType.ETHERNET
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> ConnectivityType.BLUETOOTH
        else -> ConnectivityType.NONE
      }
    }

    val activeNetwork = connectivityManager.activeNetworkInfo ?: return ConnectivityType.NONE
    // A NetworkInfo that exists but is not connected still reports NONE.
    if (!activeNetwork.isConnected) return ConnectivityType.NONE

    return when (activeNetwork.type) {
      ConnectivityManager.TYPE_WIFI -> ConnectivityType.WIFI
      ConnectivityManager.TYPE_MOBILE -> ConnectivityType.CELLULAR
      ConnectivityManager.TYPE_BLUETOOTH -> ConnectivityType.BLUETOOTH
      ConnectivityManager.TYPE_ETHERNET -> ConnectivityType.ETHERNET
      else -> ConnectivityType.NONE
    }
  }

  /**
   * On Android 6+ this returns an empty string when there is no active network or address; below
   * that it reports only the Wi-Fi interface's address.
   */
  fun getIPAddress(context: Context, isIPv4Only: Boolean = true): String {
    if (BuildEnv.Version.isAndroid6orAbove()) {
      val connectivityManager = getConnectivityManager(context)
      val networkLinkProperties = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)
      val linkAddresses = networkLinkProperties?.linkAddresses

      // Prefer a non-site-local address; fall back to the first one
      val sitePrivate = linkAddresses?.firstOrNull {
        val address = it.address
        // With isIPv4Only, a dotted host address is taken as IPv4, since IPv6 text uses colons;
        // otherwise any address family qualifies.
        val condition = if (isIPv4Only) address.hostAddress?.contains('.') == true else true
        !address.isSiteLocalAddress && condition
      } ?: linkAddresses?.firstOrNull()
      return sitePrivate?.address?.hostAddress.orEmpty()
    }

    // Formatter.formatIpAddress renders the integer address from WifiManager as dotted IPv4 text.
    @Suppress("DEPRECATION")
    return Formatter.formatIpAddress(getWifiManager(context).connectionInfo.ipAddress)
  }

  fun getNetworkName() = getConnectivityType().name.wordCase()

  fun isNetworkConnected(): Boolean {
    val connectivityManager = getConnectivityManager(MSDK.application)

    if (BuildEnv.Version.isAndroid6orAbove()) {
      val network = connectivityManager.activeNetwork ?: return false
      return connectivityManager.getNetworkCapabilities(network)?.run {
        // Both are needed: INTERNET means the network claims internet access, and VALIDATED means
        // the system confirmed it, so a captive portal reads as disconnected.
        hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
      } ?: false

    } else {
      // Below Android 6 this only checks that the active network is connected, without validation.
      return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }
  }
}
