/*
 * Carries one alumnus's details between Android components as a Parcelable. writeToParcel and
 * readFromParcel move the ten string fields in one fixed order, and CREATOR rebuilds an instance
 * through the private Parcel constructor. The bitmap is not parceled, so a rebuilt item has no
 * image until one is set again.
 */
package com.zaldevia.icampus.data

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

class AlumniItem : Parcelable {
    var image: Bitmap? = null
    /**
     * Each lateinit field throws if it is read before it is assigned, either by the caller or by
     * readFromParcel.
     */
    lateinit var imageUrl: String

    lateinit var name: String

    lateinit var className: String
    lateinit var jobTitle: String
    lateinit var company: String

    lateinit var addressCh: String
    lateinit var addressEn: String

    lateinit var email: String
    lateinit var tel: String
    lateinit var fax: String

    constructor()

    private constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    /**
     * Uses the device's default locale, so any language code starting with "zh" returns addressCh
     * and every other language returns addressEn.
     */
    val address: String
        get() {
            val language = Locale.getDefault().language
            return if (language.startsWith("zh"))
                addressCh
            else
                addressEn
        }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This write order must match readFromParcel exactly, because a Parcel is read back by
     * position. Swapping two lines would silently put values into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(name)
        dest.writeString(className)
        dest.writeString(jobTitle)
        dest.writeString(email)
        dest.writeString(company)
        dest.writeString(addressCh)
        dest.writeString(addressEn)
        dest.writeString(tel)
        dest.writeString(fax)
    }

    private fun readFromParcel(parcel: Parcel) {
        imageUrl = parcel.readString()
        name = parcel.readString()
        className = parcel.readString()
        jobTitle = parcel.readString()
        email = parcel.readString()
        company = parcel.readString()
        addressCh = parcel.readString()
        addressEn = parcel.readString()
        tel = parcel.readString()
        fax = parcel.readString()

        image = null
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AlumniItem> = object : Parcelable.Creator<AlumniItem> {
            override fun createFromParcel(parcel: Parcel): AlumniItem {
                return AlumniItem(parcel)
            }

            override fun newArray(size: Int): Array<AlumniItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
