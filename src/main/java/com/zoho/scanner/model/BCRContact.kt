/*
 * Holds one recognised card contact and moves it across Parcel boundaries. writeToParcel writes
 * the name, then seven lists as Serializable values, then two strings and a string list. The
 * private Parcel constructor reads them back in that same order, so the two must always change
 * together. CREATOR is how Android rebuilds the object from a Parcel.
 */
package com.zoho.scanner.model

import android.os.Parcel
import android.os.Parcelable

/** The contact that card recognition gives: its fields, the card's text and the card image's path. */
class BCRContact() : Parcelable {
    var name: Name? = null
    var company: MutableList<Company> = ArrayList()
    var job: MutableList<Job> = ArrayList()
    var email: MutableList<Email> = ArrayList()
    var phone: MutableList<Phone> = ArrayList()
    var website: MutableList<Website> = ArrayList()
    var address: MutableList<Address> = ArrayList()
    var social: MutableList<Social> = ArrayList()
    var cardString: String? = null
    var imgPath: String? = null
    var cardTextList: MutableList<String> = ArrayList()

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private constructor(parcel: Parcel) : this() {
        // Each read matches the write at the same position in writeToParcel, so reordering either
        // side misreads every later field.
        name = parcel.readSerializable() as Name?
        company = parcel.readSerializable() as ArrayList<Company>
        job = parcel.readSerializable() as ArrayList<Job>
        email = parcel.readSerializable() as ArrayList<Email>
        phone = parcel.readSerializable() as ArrayList<Phone>
        website = parcel.readSerializable() as ArrayList<Website>
        address = parcel.readSerializable() as ArrayList<Address>
        social = parcel.readSerializable() as ArrayList<Social>
        cardString = parcel.readString()
        imgPath = parcel.readString()
        // If the parcel holds no list at this point, an empty list is used so the field stays
        // non-null.
        cardTextList = parcel.createStringArrayList() ?: ArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(name)
        // Each list is copied into an ArrayList first, because the Parcel constructor casts to
        // ArrayList. A list of another MutableList type would fail that cast.
        dest.writeSerializable(ArrayList(company))
        dest.writeSerializable(ArrayList(job))
        dest.writeSerializable(ArrayList(email))
        dest.writeSerializable(ArrayList(phone))
        dest.writeSerializable(ArrayList(website))
        dest.writeSerializable(ArrayList(address))
        dest.writeSerializable(ArrayList(social))
        dest.writeString(cardString)
        dest.writeString(imgPath)
        dest.writeStringList(cardTextList)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCRContact> = object : Parcelable.Creator<BCRContact> {
            override fun createFromParcel(parcel: Parcel) = BCRContact(parcel)
            // The array starts with every element null.
            override fun newArray(size: Int) = arrayOfNulls<BCRContact>(size)
        }
    }
}
