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
        // error is only logged, and this row gets no label or icon from the item.
        try {
            val applicationInfo =
                packageManager.getApplicationInfo(item.pkgname, PackageManager.GET_META_DATA)
            helper.setText(R.id.grid_tv, packageManager.getApplicationLabel(applicationInfo))
            helper.setImageDrawable(R.id.grid_img, packageManager.getApplicationIcon(applicationInfo))
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(e.message.toString())
        }
    }
}
