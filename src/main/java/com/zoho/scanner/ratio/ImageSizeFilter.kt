package com.zoho.scanner.ratio

import com.zoho.zlog.Log

/**
 * Finds downscale ratios that bring (width / ratio) * (height / ratio), counted in units of
 * 1048576, near requiredFileSize. A larger ratio always gives a smaller size.
 */
class ImageSizeFilter(private val requiredFileSize: Float) {

    companion object {
        /**
         * 2^20. getSize divides a pixel count by it, not a byte count.
         */
        const val MB_CONVERSION_FACTOR = 1048576f
    }

    private var requiredRatio = 0f
    private var listOfRatio = ArrayList<Float>()

    /**
     * Runs synchronously through callbacks. Each found ratio is refined at ten times the scale
     * until its size is no more than 0.2 over the target, or until scale passes 1000. That allows
     * at most five passes, at scales 1, 10, 100, 1000 and 10000. Refined ratios only grow, so the
     * listener gets sizes from largest to smallest.
     */
    fun findRatios(width: Int, height: Int, imageListener: ImageSizeFilterListener) {
        val initialSize = Size(width, height)
        listOfRatio.clear()
        log("Initiating to find ratios...")

        getClosestRequiredRatio(1, 10, 1, size = initialSize, listener = object :
            SizeCalculationListener {
            override fun onSizeFound(scale: Int) {

                // The ratio is recorded before the check, so the one that ends the refinement is
                // also returned.
                listOfRatio.add(requiredRatio)
                log("Ratios found : ${listOfRatio.size}")
                if (
                //Checks whether the size of the highest ratio is within the required range or not
                    !isFinalFileSize(getSize(requiredRatio, initialSize))
                    && scale <= 1000
                ) {
                    //Calling the function recursively to get the ratio to the nearest available
                    //of the required range which then reduce the sizes until the best fit available.
                    getClosestRequiredRatio(
                        1,
                        10,
                        scale * 10,
                        baseRatio = requiredRatio,
                        size = initialSize,
                        listener = this
                    )
                } else {
                    // Example: 4000x3000 at ratio 2 gives 2000x1500. toInt truncates any fraction.
                    val availableSizes = arrayListOf<Size>()
                    listOfRatio.forEach { ratio ->
                        availableSizes.add(Size((width / ratio).toInt(), (height / ratio).toInt()))
                    }
                    log("Found ${availableSizes.size} ratio...")
                    imageListener.availableSizes(availableSizes)
                }
            }
        })
    }


    /**
     * This method is to find the closest ratio of the required satisfied file size.
     * @param start Denotes the start number to apply the calculation
     * @param scale Denotes the getSize of the range(multiplication factor to reduce)
     * @param end Denotes the end number to apply the calculation
     * @param baseRatio The base ratio calculated by the parent method
     * @param size The scannedImage Size
     */
    private fun getClosestRequiredRatio(
        start: Int, end: Int, scale: Int, baseRatio: Float? = null,
        size: Size, listener: SizeCalculationListener
    ) {

        when {
            // This accepts any size not more than 0.2 over the target, so start wins whenever the
            // image is already small enough. Example: 4000x3000 at ratio 1 is about 11.44, so the
            // search goes on for a target of 2.
            isFinalFileSize(getSize(start.toFloat(), scale, baseRatio, size)) -> {
                requiredRatio = getRequiredRatio(start.toFloat(), scale, baseRatio)
                listener.onSizeFound(scale)
            }
            // end is taken only when its size is at the target or up to 0.5 above it.
            isRequiredFileSize(getSize(end.toFloat(), scale, baseRatio, size)) -> {
                requiredRatio = getRequiredRatio(end.toFloat(), scale, baseRatio)
                listener.onSizeFound(scale)
            }
            else -> calculateInBinarySearch(start, end, scale, baseRatio, size, listener)
        }

    }

    private fun calculateInBinarySearch(
        start: Int,
        end: Int,
        scale: Int,
        baseRatio: Float?,
        size: Size,
        listener: SizeCalculationListener
    ) {
        var start = start
        var high = end
        var mid = 0

        // Binary search algorithm
        getSize(start.toFloat(), scale, baseRatio, size)
        getSize(end.toFloat(), scale, baseRatio, size)
        while (start < high) {
            // A larger mid means a larger ratio and a smaller size, so a size below the target
            // moves high down.
            mid = (start + high) / 2

            if (isRequiredFileSize(getSize(mid.toFloat(), scale, baseRatio, size))) {
                requiredRatio = getRequiredRatio(mid.toFloat(), scale, baseRatio)
                listener.onSizeFound(scale)
                return
            } else if (requiredFileSize > getSize(mid.toFloat(), scale, baseRatio, size)) {
                if (mid > 1 && isRequiredFileSize(
                        getSize(
                            (mid - 1).toFloat(),
                            scale,
                            baseRatio,
                            size
                        )
                    )
                ) {
                    requiredRatio = getRequiredRatio((mid - 1).toFloat(), scale, baseRatio)
                    listener.onSizeFound(scale)
                    return
                }
                else if (mid >= 0) {
                    if (isRequiredFileSize(getSize(mid.toFloat(), scale, baseRatio, size))
                    ) {
                        requiredRatio = getRequiredRatio(mid.toFloat(), scale, baseRatio)
                        listener.onSizeFound(scale)
                        return
                    } else {
                        // Else search in first half
                        high = mid
                    }
                } else {
                    // we could not find any element for
                    // the target, hence stop searching
                    return
                }
            } else {
                // mid < end keeps mid + 1 inside the searched range.
                if (mid < end && (isRequiredFileSize(getSize(mid.toFloat(), scale, baseRatio, size)) || isRequiredFileSize(getSize((mid + 1).toFloat(), scale, baseRatio, size)))) {
                    requiredRatio = getRequiredRatio(
                        getClosestValue(mid, mid + 1, scale, baseRatio, size).toFloat(),
                        scale,
                        baseRatio
                    )
                    listener.onSizeFound(scale)
                    return
                } else if (mid <= end - 1) {
                    start = mid + 1
                    if (isRequiredFileSize(
                            getSize(
                                start.toFloat(),
                                scale,
                                baseRatio,
                                size
                            )
                        )
                    ) {
                        requiredRatio = getRequiredRatio(start.toFloat(), scale, baseRatio)
                        listener.onSizeFound(scale)
                        return
                    }
                } else {
                    // we could not find any index value for
                    // the target hence stop searching
                    return
                }
            }
        }
        // If no value lands in the required window, the last mid tried is used. findRatios then
        // refines around it at a finer scale.
        requiredRatio = getRequiredRatio(mid.toFloat(), scale, baseRatio)
        listener.onSizeFound(scale)
    }


    private fun getClosestValue(low: Int, high: Int, scale: Int, baseRatio: Float?, size: Size): Int {
        return if ((getSize(low.toFloat(), scale, baseRatio, size) - requiredFileSize) <= (getSize(high.toFloat(), scale, baseRatio, size) - requiredFileSize)) {
            low
        } else {
            high
        }
    }

    /**
     * This method is to find the closest value of the three passed values in the parameter
     * @param first The first value to do computation
     * @param second The second value to do computation
     * @param third The third value to do computation
     * @param scale Denotes the getSize of the range(multiplication factor to reduce)
     * @param baseRatio The base ratio calculated by the parent method
     * @param size The scannedImage Size
     */
    private fun getClosestValueOfThree(
        first: Int,
        second: Int,
        third: Int,
        scale: Int,
        baseRatio: Float?,
        size: Size
    ): Int {
        val closestFirst = getSize(first.toFloat(), scale, baseRatio, size)
        val closestSecond = getSize(second.toFloat(), scale, baseRatio, size)
        val closestThird = getSize(third.toFloat(), scale, baseRatio, size)

        return if (closestFirst < closestSecond && closestFirst < closestThird) {
            first
        } else if (closestSecond < closestFirst && closestSecond < closestThird) {
            second
        } else {
            third
        }
    }

    /**
     * Returns the ratio of the value at the given scale, added to the base ratio when present.
     */
    private fun getRequiredRatio(value: Float, scale: Int, baseRatio: Float?): Float {
        // Example: value 3, scale 10 and base 2 give 2.3. Without a base, the same value and scale
        // give 0.3.
        return if (baseRatio == null) {
            (1f / (scale)) * value
        } else {
            baseRatio + ((1f / scale) * value)
        }
    }

    /**
     * This method returns the size in MB of the image scaled down by the ratio of the value and scale.
     *
     * @param value The value to apply the computation
     * @param scale The getSize of the range(multiplication factor to reduce)
     * @param baseRatio The base ratio calculated by the parent method
     * @param size The scannedImage Size
     */
    private fun getSize(value: Float, scale: Int, baseRatio: Float?, size: Size): Float {
        val newWidth = if (baseRatio == null) {
            // The ratio matches getRequiredRatio. Example: 4000x3000 at ratio 2 gives 12,000,000 /
            // 4 / 1048576, about 2.86. A value of 0 without a base would divide by zero; the
            // search only passes values of 1 or more.
            size.width / ((1f / (scale)) * value)
        } else {
            size.width / (baseRatio + ((1f / scale) * value))
        }
        val newHeight = if (baseRatio == null) {
            size.height / ((1f / scale) * value)
        } else {
            size.height / (baseRatio + ((1f / scale) * value))
        }
        return (newWidth * newHeight) / MB_CONVERSION_FACTOR //Converting to MB
    }



    /**
     * This method returns the size in MB of the image scaled down by the given ratio.
     */
    private fun getSize(value: Float, size: Size): Float {
        val newWidth = size.width / value
        val newHeight = size.height / value
        return (newWidth * newHeight) / MB_CONVERSION_FACTOR //Converting to MB
    }

    private fun isFinalFileSize(value: Float): Boolean {
        // Accepts anything not more than 0.2 over the target, however far below it is.
        return (value <= requiredFileSize
                || value > requiredFileSize && value <= requiredFileSize + 0.2f
                )
    }

    private fun isRequiredFileSize(value: Float): Boolean {
        // Unlike isFinalFileSize, a size under the target fails here, so the window is from the
        // target to 0.5 above it. The lower bound uses exact float equality.
        return value == requiredFileSize ||
                value > requiredFileSize && value <= requiredFileSize + 0.5f //Allows up to 0.5 above the required size
    }

    private fun log(message: String) {
        Log.d("FileSize", message)
    }
}
