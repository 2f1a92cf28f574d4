/*
 * Mutable bundle of proxy, tunFd, DNS, domain list, StIpDb, StSubs list and Pings settings.
 */
package unnamed

data class StCmd(var proxyAddr:String,
                 var tunFd:Int, var isDebug:Boolean,
                 var dnsDebug:Boolean, var blackdomain:List<String>, var dnsV4:String,
                 var ipDb:StIpDb, var subs:List<StSubs>,var pings:Pings)
