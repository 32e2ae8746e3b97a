package com.baijiayun.liveuibase.utils

/** The kind of connection NetworkUtils.getNetworkState reports. */
enum class NetworkEnum {
    NETWORK_STATE_NONE,
    NETWORK_STATE_WIFI,
    NETWORK_STATE_2G,
    NETWORK_STATE_3G,
    NETWORK_STATE_4G,
    NETWORK_STATE_5G,
    NETWORK_STATE_UNKNOWN
}
