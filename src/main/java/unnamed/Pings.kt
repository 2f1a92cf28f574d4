/*
 * Ping settings: reply flag, replyTime, debug flag and timeOut, all mutable.
 */
package unnamed

data class Pings(var isReply:Boolean, var replyTime:Int, var debug:Boolean, var timeOut:Int)
