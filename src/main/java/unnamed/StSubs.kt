/*
 * One proxy address with its whitedomain list and port list.
 */
package unnamed

data class StSubs(var proxyAddr:String, var whitedomain:List<String>,var ports:List<Int>)
