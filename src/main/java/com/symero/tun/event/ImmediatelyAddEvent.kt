/*
 * Event with no fields or arguments, so its type alone distinguishes it.
 */
package com.symero.tun.event

class ImmediatelyAddEvent()
