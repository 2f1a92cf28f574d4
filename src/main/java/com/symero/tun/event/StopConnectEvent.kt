/*
 * Event holding one Boolean flag, set at construction and reassignable afterwards.
 */
package com.symero.tun.event

class StopConnectEvent(var isStop:Boolean)
