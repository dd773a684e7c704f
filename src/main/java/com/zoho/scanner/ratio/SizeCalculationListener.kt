package com.zoho.scanner.ratio

/** Told by ImageSizeFilter that a ratio at the given scale was found. */
interface SizeCalculationListener {
    fun onSizeFound(scale: Int)
}
