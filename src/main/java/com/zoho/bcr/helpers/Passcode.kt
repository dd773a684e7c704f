/*
 * Holds a passcode with its hint, type, a salt string and a lock-mode flag, and carries them
 * between Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so any field added or moved must change in both places at
 * once or every later field reads the wrong value.
 */
package com.zoho.bcr.helpers

import android.os.Parcel
import android.os.Parcelable

class Passcode() : Parcelable {
    private var mPasscode: String? = null
    /**
     * Hint and type can be read from outside, but only setPasscodeHint and setPasscodeType change
     * them, because the property setters are private.
     */
    var mPasscodeHint: String? = null
        private set
    var mPasscodeType: String? = null
        private set
    private var mLockServerSalt: String? = null
    private var mLockModeStatus: Boolean = false

    constructor(parcel: Parcel) : this() {
        mPasscode = parcel.readString()
        mPasscodeHint = parcel.readString()
        mPasscodeType = parcel.readString()
        mLockServerSalt = parcel.readString()
        // The flag travels as a single byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        mLockModeStatus = parcel.readByte() != 0.toByte()
    }

    fun getPasscode(): String? {
        return mPasscode
    }

    fun setPasscode(passcode: String?) {
        mPasscode = passcode
    }

    fun setPasscodeHint(passcodeHint: String?) {
        mPasscodeHint = passcodeHint
    }

    fun setPasscodeType(passcodeType: String?) {
        mPasscodeType = passcodeType
    }

    fun setLockServerSalt(lockServerSalt: String?) {
        mLockServerSalt = lockServerSalt
    }

    fun setLockModeStatus(lockModeStatus: Boolean) {
        mLockModeStatus = lockModeStatus
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mPasscode)
        parcel.writeString(mPasscodeHint)
        parcel.writeString(mPasscodeType)
        parcel.writeString(mLockServerSalt)
        parcel.writeByte(if (mLockModeStatus) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Declared as the companion named CREATOR, so Android finds it as the static CREATOR field
     * when it rebuilds a Passcode from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Passcode> {
        override fun createFromParcel(parcel: Parcel): Passcode {
            return Passcode(parcel)
        }

        // Every slot is filled with an empty Passcode rather than left null
        override fun newArray(size: Int): Array<Passcode> {
            return Array(size) { Passcode() }
        }
    }
}
