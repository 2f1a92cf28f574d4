/*
 * Binds locally recorded games to grid cells by looking up each pkgname in the PackageManager.
 * Each cell shows the installed app's label and icon, or the raw package name and a default image
 * when the lookup fails.
 */
package com.symero.tun.ui.adapter

import android.content.pm.PackageManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.symero.tun.R
import com.symero.tun.common.utils.LogUtils
import com.symero.tun.modelite.LocalGameLite

class DialogOpenSelectAdapter(layoutId: Int, data: MutableList<LocalGameLite>?) :
    BaseQuickAdapter<LocalGameLite, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder, item: LocalGameLite) {

        val packageManager = context.packageManager

        // getApplicationInfo throws NameNotFoundException when the package is not installed. The
        // error is logged, and the row shows the package name and the default icon.
        try {
            val applicationInfo =
                packageManager.getApplicationInfo(item.pkgname, PackageManager.GET_META_DATA)
            // The label and icon come from the device's installed package data, not from fields of
            // the item.
            helper.setText(R.id.grid_tv, packageManager.getApplicationLabel(applicationInfo))
            helper.setImageDrawable(R.id.grid_img, packageManager.getApplicationIcon(applicationInfo))
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(e.message.toString())
            helper.setText(R.id.grid_tv, item.pkgname)
            helper.setImageResource(R.id.grid_img, R.mipmap.defalutgame)
        }
    }
}
