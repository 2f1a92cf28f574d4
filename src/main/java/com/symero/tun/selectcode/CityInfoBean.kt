/*
 * Holds one entry's zh, code and en strings and can be passed through a Parcel.
 */
package com.symero.tun.selectcode

import android.os.Parcel
import android.os.Parcelable

class CityInfoBean : Parcelable {
    var zh: String? = null
    var code: String? = null
    var en: String? = null

    constructor() {}
    constructor(zh: String?, code: String?, en: String?) {
         this.zh = zh
        this.code = code
        this.en = en
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written as code, zh, en, which differs from the constructor's argument order;
        // the Parcel constructor must read them back in this same order.
        dest.writeString(code)
        dest.writeString(zh)
        dest.writeString(en)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) {
        code = parcel.readString()
        zh = parcel.readString()
        en = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<CityInfoBean> {
        override fun createFromParcel(parcel: Parcel): CityInfoBean {
            return CityInfoBean(parcel)
        }

        /**
         * The returned array is all nulls, to be filled by the caller.
         */
        override fun newArray(size: Int): Array<CityInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
