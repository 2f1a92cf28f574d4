/*
 * Context-based helpers: one stores every installed package name as a LocalGameLite record, the
 * other returns assets/client.json as text.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.symero.tun.modelaction.LocalGameAction
import com.symero.tun.modelite.LocalGameLite
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object Tools {
    /*
    解析所有安装的包名，并逐个存入本地游戏记录
     */
    public fun PramsePackages(ctx: Context) :Boolean{
        // Flags 0 requests basic package info, enough for packageName.
        var pkginfo = ctx.packageManager.getInstalledPackages(0)
        // Names gather one per line so the full list is logged once.
        val sb = StringBuilder()
        for(info in pkginfo){
            Log.i("...",info.packageName)
            var game = LocalGameLite()
            game.pkgname = info.packageName
            LocalGameAction.localGameInsert(game)
            sb.append(info.packageName)
            sb.append("\n")
        }
        LogUtils.d("PramsePackages",sb.toString())

        // Returns true whenever the loop completes.
        return true
    }
    /*
    从 assets 中读取配置的json字符串
     */
    @Throws(IOException::class)
    public fun Getclientjson(ctx: Context): String {
        val stream = ctx.assets.open("client.json")
        // readText loads the whole file into one String.
        return BufferedReader(InputStreamReader(stream)).readText()
    }
}
