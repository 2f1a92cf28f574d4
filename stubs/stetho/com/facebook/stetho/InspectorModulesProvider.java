/*
 * Stand-in for Stetho's InspectorModulesProvider (com.facebook.stetho:stetho).
 */
package com.facebook.stetho;

public interface InspectorModulesProvider {
}
