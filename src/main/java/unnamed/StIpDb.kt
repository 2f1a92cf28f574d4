/*
 * Pairs a path with an ips string; equality compares both fields.
 */
package unnamed

data class StIpDb(var path:String, var ips:String)
