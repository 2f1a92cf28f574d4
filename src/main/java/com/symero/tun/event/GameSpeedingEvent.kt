/*
 * Plain event holder carrying one integer game id, reassignable after construction.
 */
package com.symero.tun.event

class GameSpeedingEvent(var gameId: Int)
