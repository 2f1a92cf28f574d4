/*
 * Declares an empty class whose qualified name the Rx helpers use as a log tag.
 */
package com.symero.tun.xputils.rx

class RxJavaExtensions
