/*
 * Stand-in for Stetho's DumperPluginsProvider (com.facebook.stetho:stetho).
 */
package com.facebook.stetho;

public interface DumperPluginsProvider {
}
