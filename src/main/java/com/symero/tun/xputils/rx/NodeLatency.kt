/*
 * Pairs a server node with its measured latency so nodes can be sorted.
 */
package com.symero.tun.xputils.rx

import com.symero.tun.model.AcceleratorInfoData

internal class NodeLatency(
    val node: AcceleratorInfoData.ServerNode,
    val latency: Int
)
