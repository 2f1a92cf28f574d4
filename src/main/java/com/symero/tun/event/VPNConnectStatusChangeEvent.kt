package com.symero.tun.event

import unnamed.ConnectUtils

/**
 * VPN 连接状态
 */
class VPNConnectStatusChangeEvent(var status : ConnectUtils.State)
