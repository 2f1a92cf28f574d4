/*
 * A Parcelable with no state writes one int as its whole payload, and CREATOR reads it back into a
 * new instance.
 */
package com.symero.tun.plugin

import android.os.Parcel
import android.os.Parcelable

class Empty : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Empty> = object : Parcelable.Creator<Empty> {
            override fun newArray(size: Int): Array<Empty?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): Empty {
                // Consumes the int written by writeToParcel so that the reads after it stay
                // aligned.
                parcel.readInt()
                return Empty()
            }
        }
    }
}
