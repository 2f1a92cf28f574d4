/*
 * Plain event holder carrying one package name string, reassignable after construction.
 */
package com.symero.tun.event

class CancelDownloadEvent(var packageName: String)
