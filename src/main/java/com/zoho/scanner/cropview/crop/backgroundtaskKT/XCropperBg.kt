/*
 * Loads an image for cropping on a background coroutine, keeps a bitmap copy for display and a
 * BoofCV planar copy for warping, and later writes a perspective-corrected crop to a destination
 * file. setImageToCrop checks the rotation and the output extension, stores the settings and hands
 * off to setImage. setImage decodes the file, may apply a filter, wraps the result in a
 * RotateBitmap, and then either auto-detects edges or rescales the existing crop points against a
 * reference bitmap. saveCrop reads four corners, warps standardPlanarImage into a rectangle,
 * rotates and filters the result, and compresses it to mImagePath. rotateBitmap,
 * standardPlanarImage, the point lists and imageFilter are shared mutable state, so a load has to
 * finish before saveCrop or generateBitmapForCurrentScaleRatio run.
 */
package com.zoho.scanner.cropview.crop.backgroundtaskKT

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import boofcv.alg.distort.RemovePerspectiveDistortion
import boofcv.android.ConvertBitmap
import boofcv.struct.image.GrayU8
import boofcv.struct.image.ImageType
import boofcv.struct.image.Planar
import com.zoho.scanner.cropview.crop.BitmapRegenerationListener
import com.zoho.scanner.cropview.crop.CroppedImageInfo
import com.zoho.scanner.cropview.crop.RotateBitmap
import com.zoho.scanner.cropview.crop.ZImageCropProgressListener.ImageCroppedListener
import com.zoho.scanner.cropview.crop.ZImageCropProgressListener.ImageLoadedListener
import com.zoho.scanner.cropview.edge.DetectQuadrilateral
import com.zoho.scanner.cropview.filter.XImageFilter
import com.zoho.scanner.cropview.zlabs.ZLabsImageEnhancer
import com.zoho.zlog.Log
import com.zoho.zlabs.shadowremoval.library.ShadowRemovalException
import com.zoho.zlabs.smartcropping.library.SmartCropException
import georegression.struct.point.Point2D_F32
import georegression.struct.point.Point2D_F64
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Holds one image at a time; each setImageToCrop call overwrites the points, format, degree and
 * destination path left by the previous call.
 */
class XCropperBg {
    private var constDegree: Int = 0
    private var isNeedAutoEdge: Boolean = false
    private var mImagePath: String? = null
    private val imageFilter: XImageFilter by lazy { XImageFilter() }
    /**
     * Chosen from the destination file's extension by getValidFormat; null means the extension is
     * unsupported, and saveCrop falls back to JPEG when it is null.
     */
    private var outputFormat: Bitmap.CompressFormat? = Bitmap.CompressFormat.JPEG
    private var userDegree = 0
    /**
     * Divisor that resizeMat(Bitmap) uses for any axis whose per-axis ratio is null; the second
     * setImageToCrop overload sets it, and resizeMat(Bitmap) can increment it.
     */
    var scaleRatio = 2f
    /**
     * Null until the first setImageToCrop overload sets them; once set, they replace scaleRatio in
     * resizeMat(Bitmap) and act as lower bounds on the point-scaling ratios.
     */
    private var widthScaleRatio: Float? = null
    private var heightScaleRatio: Float? = null
    private var cropFilterType: Int = 1
    /**
     * Float corners that saveCrop reads as top-left, top-right, bottom-right, bottom-left;
     * calculatePointsWithPreviousBitmap changes these objects in place.
     */
    private var mCropPoints: List<Point2D_F32>? = null
    /**
     * After auto-detection this is the same list object as mCropPoints, so in-place changes to one
     * show in the other.
     */
    var autoDetectionPoints: List<Point2D_F32>? = null
    lateinit var mContext: Context
    var zLabsImageEnhancer: ZLabsImageEnhancer? = null


    /**
     * When non-null, saveCrop uses this list instead of mCropPoints.
     */
    private var mCropPoints2: List<Point2D_F64>? = null
    val detectorObject:DetectQuadrilateral by lazy { DetectQuadrilateral() }


    var zLabsFilterListener: ZLabsFilterListener? = null
    val TAG = "ZCropperModel"
    /**
     * The earlier bitmap whose pixel space the current crop points were measured in; when it is
     * non-null, setImage rescales the points to the new bitmap.
     */
    var referenceBitmap: Bitmap? = null
    var rotateBitmap: RotateBitmap? = null
    /**
     * Planar copy of the last bitmap passed through resizeMat; saveCrop warps from this copy
     * rather than from rotateBitmap, and clears it after a successful save.
     */
    var standardPlanarImage: Planar<GrayU8>? = null

    fun setCropPoints(mCropPoints: List<Point2D_F32>?) {
        this.mCropPoints = mCropPoints
    }

    fun setCropPoints64(mCropPoints2: List<Point2D_F64>?) {
        this.mCropPoints2 = mCropPoints2
    }

    /**
     * Scales mCropPoints in place by the current size over the reference size. For example, with
     * a current width of 2000 and a previous width of 1000, the ratio is 2 and x=300 becomes 600.
     * Results past maxWidth/maxHeight are clamped. A negative product leaves the coordinate
     * unscaled. referenceBitmap must be non-null. Returns false when there are no points.
     */
    private suspend fun calculatePointsWithPreviousBitmap(): Boolean {
        if (rotateBitmap == null) {
            return false
        }
        // Rescale the existing crop points to the size ratio between the current and the previous bitmap
        val calculationResult = CoroutineScope(Dispatchers.IO).async {
            val currentBitmap = rotateBitmap!!.bitmap
            val previousBitmap = referenceBitmap!!
            val maxWidth = max(currentBitmap.width, previousBitmap.width)
            val minWidth = min(currentBitmap.width, previousBitmap.width)
            val maxHeight = max(currentBitmap.height, previousBitmap.height)
            val minHeight = min(currentBitmap.height, previousBitmap.height)

            // The ratio is below 1 when the current bitmap is smaller, so points shrink with it.
            // A zero-sized reference dimension gives Infinity.
            var scaledWidthRatio = currentBitmap.width.toFloat() / previousBitmap.width.toFloat()
            scaledWidthRatio =
                if (widthScaleRatio != null) max(widthScaleRatio!!, scaledWidthRatio) else scaledWidthRatio

            var scaledHeightRatio = currentBitmap.height.toFloat() / previousBitmap.height.toFloat()
            scaledHeightRatio =
                if (heightScaleRatio != null) max(heightScaleRatio!!, scaledHeightRatio) else scaledHeightRatio

            if (null == mCropPoints) {
                return@async false
            }

            mCropPoints?.forEach { cropPoint ->
                if ((cropPoint.x * scaledWidthRatio) < 0) {
                    cropPoint.x = cropPoint.x
                } else if ((cropPoint.x * scaledWidthRatio) > maxWidth) {
                    cropPoint.x = maxWidth.toFloat()
                } else {
                    cropPoint.x = (cropPoint.x * scaledWidthRatio)
                }
                if ((cropPoint.y * scaledHeightRatio) < 0) {
                    cropPoint.y = cropPoint.y
                } else if ((cropPoint.y * scaledHeightRatio) > maxHeight) {
                    cropPoint.y = maxHeight.toFloat()
                } else {
                    cropPoint.y = (cropPoint.y * scaledHeightRatio)
                }
            }
            return@async true
        }.await()
        return calculationResult
    }

    private fun clearRotateBitmap() {
        rotateBitmap!!.clearObject()
        rotateBitmap = null
    }

    /**
     * Divides both coordinates, so (300, 200) with 2 gives (150, 100); a scaleValue of 0 gives
     * Infinity, or NaN for a zero coordinate.
     */
    fun getScaledPoint(point: Point2D_F32, scaleValue: Float): Point2D_F32 {
        return Point2D_F32(point.x / scaleValue, point.y / scaleValue)
    }


    /**
     * Orders four corners as top-left, top-right, bottom-left, bottom-right. The two smallest y
     * values form the top row, and each row is then sorted by x. Example: (10,5), (90,8), (85,95),
     * (12,100) gives (10,5), (90,8), (12,100), (85,95). Fewer than four points throws
     * IndexOutOfBoundsException, and any points after the fourth are dropped.
     */
    fun getSortedPoints(cropPoints: List<Point2D_F32>): List<Point2D_F32> {
        val sortedPoints = ArrayList<Point2D_F32>()
        val topSortPoint = ArrayList<Point2D_F32>()
        val bottomSortPoint = ArrayList<Point2D_F32>()
        val ySortedPoints = cropPoints.sortedWith { a, b -> a.y.compareTo(b.y) }

        topSortPoint.add(ySortedPoints[0])
        topSortPoint.add(ySortedPoints[1])
        Collections.sort(topSortPoint) { a, b -> a.x.compareTo(b.x) }

        bottomSortPoint.add(ySortedPoints[2])
        bottomSortPoint.add(ySortedPoints[3])
        Collections.sort(bottomSortPoint) { a, b -> a.x.compareTo(b.x) }

        sortedPoints.add(topSortPoint[0])
        sortedPoints.add(topSortPoint[1])
        sortedPoints.add(bottomSortPoint[0])
        sortedPoints.add(bottomSortPoint[1])
        return sortedPoints
    }



    /**
     * Maps the quadrilateral from standardPlanarImage onto a width/counter by height/counter
     * rectangle, rotates it by rotateBitmap.rotation, and replaces imageFilter's image with the
     * result. On OutOfMemoryError it calls itself with counter + 1. For example, 1200x800 becomes
     * 600x400 and then 400x266 by integer division.
     */
    private fun getPlanarRemovePerspectiveDistortion(
        tl: Point2D_F64,
        tr: Point2D_F64,
        br: Point2D_F64,
        bl: Point2D_F64,
        width: Int,
        height: Int,
        counter: Int = 1
    ) {
        try {

            val removePerspectiveDistortion = RemovePerspectiveDistortion<Planar<GrayU8>>(
                width / counter,
                height / counter, ImageType.pl(3, GrayU8::class.java)
            )
            // A false result is turned into an exception, which reaches saveCrop's Throwable
            // handler and is reported as a crop failure.
            if (!removePerspectiveDistortion.apply(
                    standardPlanarImage, tl,
                    tr, br, bl
                )
            ) {
                throw RuntimeException("Failed!?!?")
            }

            val outputImage = removePerspectiveDistortion.output


            // Rotation is applied after the warp, so the corner coordinates stay in the unrotated
            // image's space; rotateBitmap must be non-null here.
            val outputNew: Planar<GrayU8> = detectorObject.rotateImage(outputImage, rotateBitmap!!.rotation)
            // Releases the filter's previous image before the output bitmap is allocated.
            imageFilter.clearImage()

            val output = Bitmap.createBitmap(
                (outputNew).width,
                (outputNew).height,
                Bitmap.Config.ARGB_8888
            )
            ConvertBitmap.planarToBitmap(
                outputNew,
                output,
                null
            )
            imageFilter.setBitmap(output)
        } catch (e: OutOfMemoryError) {
            Log.d(TAG, "OOM Crash at getPlanarRemovePerspectiveDistortion")

            // Retry with a smaller output size
            getPlanarRemovePerspectiveDistortion(tl, tr, br, bl, width, height, counter + 1)
        }

    }

    /**
     * Expects an already lowercased extension: "jpg" and "jpeg" map to JPEG, "png" maps to PNG,
     * and anything else such as "webp" gives null, which callers report as an unsupported format.
     */
    private fun getValidFormat(format: String): Bitmap.CompressFormat? {
        return when (format) {
            "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
            "png" -> Bitmap.CompressFormat.PNG
            else -> null
        }
    }

    /**
     * Posts to the main dispatcher, so the listener runs on the main thread whatever thread
     * saveCrop was called from; a null message becomes "Crop failed".
     */
    private fun notifyCropFailed(imageCroppedListener: ImageCroppedListener, errorMsg: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            imageCroppedListener.imageCroppedFailed(errorMsg ?: "Crop failed")
        }
    }

    /**
     * Same main-thread posting as notifyCropFailed, with "Bitmap Generation Failed" used for a
     * null message.
     */
    private fun notifyImageLoadedFailed(listener: ImageLoadedListener, errorMsg: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.imageLoadedFailed(errorMsg ?: "Bitmap Generation Failed")
        }
    }

    /**
     * Runs synchronously on the caller's thread. Failures are posted to the main thread, but
     * imageCroppedSuccess is called directly on the calling thread.
     */
    fun saveCrop(imageCroppedListener: ImageCroppedListener) {
        if (rotateBitmap == null) {
            notifyCropFailed(imageCroppedListener, "Bitmap loading failed")
            return
        }
        val croppedImageInfo = CroppedImageInfo()

        // Reports a crop failure to the listener.
        if (null == mCropPoints && null == mCropPoints2) {
            notifyCropFailed(imageCroppedListener, "Crop points not set")
            return
        }


        // when (null) matches the branch whose value is null. A null mCropPoints2 makes the code
        // convert the float point; otherwise the double point is used as it is. The silent return
        // needs both lists to be null, which the earlier check already rules out.
        val tl = when (null) {
            mCropPoints2 -> if (null != mCropPoints) Point2D_F64(
                mCropPoints!![0].x.toDouble(),
                mCropPoints!![0].y.toDouble()
            ) else return
            else -> mCropPoints2!![0]
        }
        val tr = when (null) {
            mCropPoints2 -> if (null != mCropPoints) Point2D_F64(
                mCropPoints!![1].x.toDouble(),
                mCropPoints!![1].y.toDouble()
            ) else return
            else -> mCropPoints2!![1]
        }
        val br = when (null) {
            mCropPoints2 -> if (null != mCropPoints) Point2D_F64(
                mCropPoints!![2].x.toDouble(),
                mCropPoints!![2].y.toDouble()
            ) else return
            else -> mCropPoints2!![2]
        }
        val bl = when (null) {
            mCropPoints2 -> if (null != mCropPoints) Point2D_F64(
                mCropPoints!![3].x.toDouble(),
                mCropPoints!![3].y.toDouble()
            ) else return
            else -> mCropPoints2!![3]
        }


        // Size comes only from the top edge and the left edge. For example, tl (100,50), tr
        // (700,60) and bl (90,850) give 600 x 800; the positions of br and the bottom edge do not
        // affect it.
        val croppedWidth = tr.x - tl.x
        val croppedHeight = bl.y - tl.y

        try {

            getPlanarRemovePerspectiveDistortion(tl, tr, br, bl, croppedWidth.roundToInt(), croppedHeight.roundToInt())
            // The planar source was never filtered, so the filter currently selected is applied
            // again to the freshly warped bitmap.
            val currentCropFilterType = imageFilter.getCurrentFiler()
            val destBitmap = imageFilter.setConvertImage(currentCropFilterType)


            try {
                // A null or unwritable mImagePath throws here and is reported through the inner
                // handler. The quality value 100 has no effect on PNG output.
                val outputStream: OutputStream = BufferedOutputStream(FileOutputStream(mImagePath))
                outputStream.use { destBitmap.compress(outputFormat ?: Bitmap.CompressFormat.JPEG, 100, it) }

            } catch (e: Exception) {
                Log.e("XCropper", e.message ?: "saveCrop compress failed")
                notifyCropFailed(imageCroppedListener, e.message)
                return
            }
            // Records the double-precision corners actually used, in top-left, top-right,
            // bottom-right, bottom-left order.
            croppedImageInfo.cropPoints = ArrayList(Arrays.asList(tl, tr, br, bl))
            Log.d("Bow", "XCropperBg saveCrop : " + rotateBitmap!!.rotation)
            croppedImageInfo.rotatedDegree = rotateBitmap!!.rotation
            croppedImageInfo.savedPath = mImagePath
            // Released only after a successful write; another crop needs the planar copy rebuilt
            // through setImageToCrop or generateBitmapForCurrentScaleRatio.
            standardPlanarImage = null
            imageCroppedListener.imageCroppedSuccess(croppedImageInfo)

        } catch (throwable: Throwable) {
            Log.e("XCropper", throwable.message ?: "saveCrop failed")
            notifyCropFailed(imageCroppedListener, throwable.message)
        }

    }


    /**
     * Decodes at full size without scaling and builds the planar copy from that same bitmap, so
     * crop points in the decoded bitmap's pixels match the planar image.
     */
    private fun resizeMat(fileToBeCropped: String): Bitmap {
        val decodedBitmap = BitmapFactory.decodeFile(fileToBeCropped)
        standardPlanarImage = ConvertBitmap.bitmapToPlanar(decodedBitmap, null, GrayU8::class.java, null)
        return decodedBitmap
    }

    /**
     * Enlarges by the ratios only when both are at least 2, then divides by the ratios, which may
     * have been incremented in between. With scaleRatio 2, no per-axis ratios and a 1000x800
     * bitmap: the bitmap is enlarged to 2000x1600, scaleRatio becomes 4, and the result is
     * 500x400. With both per-axis ratios set to 2, the result keeps its size. With 1.5, there is
     * no enlargement and 1000 becomes 667.
     */
    private fun resizeMat(bitmap : Bitmap):Bitmap {
        val width : Int
        val height : Int
        // Enlarge first only when both ratios are at least 2; an unset ratio then steps the shared scale ratio up
        if (((widthScaleRatio?: scaleRatio) >= 2) && ((heightScaleRatio?: scaleRatio) >= 2)) {
            width = Math.round(bitmap.width.toFloat() * (widthScaleRatio ?: scaleRatio))
            height = Math.round(bitmap.height.toFloat() * (heightScaleRatio ?: scaleRatio))

            if (widthScaleRatio == null) scaleRatio++
            if (heightScaleRatio == null) scaleRatio++
        } else {
            width = bitmap.width
            height = bitmap.height
        }

        val scaledWidth = Math.round(width.toFloat() / (widthScaleRatio ?: scaleRatio))

        val scaledHeight = Math.round(height.toFloat() / (heightScaleRatio ?: scaleRatio))

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)
        standardPlanarImage = ConvertBitmap.bitmapToPlanar(scaledBitmap, null, GrayU8::class.java, null)
        return scaledBitmap
    }


    /**
     * Accepts 0 and any multiple of 90, including negative ones because -90 % 90 is 0. Validation
     * failures call the listener directly on the caller's thread, not through
     * notifyImageLoadedFailed.
     */
    fun setImageToCrop(
        referenceBitmap: Bitmap?,
        fileToBeCropped: String?,
        destImageFile: String,
        mCropPoints: List<Point2D_F32>?,
        degree: Int,
        cropFilterType: Int,
        textThickness: Int,
        listener: ImageLoadedListener,
        isNeedAutoEdge: Boolean,
        widthScaleRatio: Float,
        heightScaleRatio: Float,
        context: Context
    ) {
        mContext = context
        this.referenceBitmap = referenceBitmap
        constDegree = degree
        this.isNeedAutoEdge = isNeedAutoEdge
        this.cropFilterType = cropFilterType
        // The enhancer provides the enhancement and shadow-removal callbacks given to imageFilter,
        // and the edge detection that setImage uses when isNeedAutoEdge is true.
        zLabsImageEnhancer = ZLabsImageEnhancer.getInstance(context)
        zLabsFilterListener = object : ZLabsFilterListener {
            @Throws(ShadowRemovalException::class, SmartCropException::class)
            override fun getEnhancedImage(bitmap: Bitmap): Bitmap? {
                return zLabsImageEnhancer?.enhancedImage(bitmap)
            }

            @Throws(ShadowRemovalException::class, SmartCropException::class)
            override fun getShadowRemovedImage(bitmap: Bitmap): Bitmap? {
                return zLabsImageEnhancer?.removeShadowFromImage(bitmap)
            }

        }
        imageFilter.zLabsFilterListener = zLabsFilterListener
        if (degree % 90 == 0) {
            userDegree = degree
            this.mCropPoints = mCropPoints
            this.widthScaleRatio = widthScaleRatio
            this.heightScaleRatio = heightScaleRatio
            // The format is whatever follows the last dot. "scan.JPG" gives "jpg", while a name
            // with no dot, such as "scan", is checked as a whole and rejected.
            val extension = destImageFile.split("\\.".toRegex())
            val format = extension.last().lowercase(Locale.getDefault())
            outputFormat = getValidFormat(format)
            if (outputFormat != null) {
                // setImage only launches the load and returns at once, so mImagePath is assigned
                // while the image may still be loading.
                setImage(
                    fileToBeCropped,
                    destImageFile,
                    degree,
                    cropFilterType,
                    textThickness,
                    listener
                )
                        Log.d(TAG, "destImageFile $destImageFile")
                        mImagePath = destImageFile
            } else {
                Log.d(TAG, "UnSupported image format")
                listener.imageLoadedFailed("UnSupported image format")
            }
        } else {
            Log.d(TAG, "Please Enter valid degree")
            listener.imageLoadedFailed("Please Enter valid degree")
            return
        }

    }


    /**
     * Unlike the first overload, this one leaves mContext, zLabsImageEnhancer, the filter listener
     * and the per-axis ratios as earlier calls left them. Without an earlier call to the first
     * overload, auto-edge detection gets a null enhancer and the crop points become null.
     */
    fun setImageToCrop(
        referenceBitmap: Bitmap?,
        fileToBeCropped: String?,
        destImageFile: String,
        mCropPoints: List<Point2D_F32>?,
        degree: Int,
        cropFilterType: Int,
        textThickness: Int,
        listener: ImageLoadedListener,
        isNeedAutoEdge: Boolean,
        scaleRatio: Float = 1f
    ) {
        this.referenceBitmap = referenceBitmap
        constDegree = degree
        this.isNeedAutoEdge = isNeedAutoEdge
        this.cropFilterType = cropFilterType
        if (degree % 90 == 0) {
            userDegree = degree
            this.mCropPoints = mCropPoints
            this.scaleRatio = scaleRatio
            val extension = destImageFile.split("\\.".toRegex())
            val format = extension.last().lowercase(Locale.getDefault())
            outputFormat = getValidFormat(format)
            if (outputFormat != null) {
                setImage(
                    fileToBeCropped,
                    destImageFile,
                    degree,
                    cropFilterType,
                    textThickness,
                    listener
                )
                mImagePath = destImageFile
            } else {
                Log.d(TAG, "UnSupported image format")
                listener.imageLoadedFailed("UnSupported image format")
            }
        } else {
            Log.d(TAG, "Please Enter valid degree")
            listener.imageLoadedFailed("Please Enter valid degree")
        }
    }


    /**
     * Runs on the IO dispatcher. When fileToBeCropped is null it decodes destImageFile instead.
     * imageLoadedSuccess is called on that IO thread, while load failures are posted to the main
     * thread.
     */
    private fun setImage(
        fileToBeCropped: String?,
        destImageFile: String,
        rotateDegree: Int,
        imageFilterType: Int,
        textThickness: Int,
        listener: ImageLoadedListener
    ) {
        Log.d("Bow", "XCropperBg setImage imageFilterType $imageFilterType")
        CoroutineScope(Dispatchers.IO).launch {
            var nextImageBitmap: Bitmap? = null
            try {
                // OutOfMemoryError and other exceptions are only logged here; the null check below
                // turns both into a "Bitmap Generation Failed" callback.
                nextImageBitmap =
                    resizeMat(fileToBeCropped ?: destImageFile)
            } catch (ex: OutOfMemoryError) {
                Log.d(TAG, ex.message)
                Log.d(TAG, "OOM Crash at setImage")
            } catch (ex: Exception) {
                Log.d(TAG, ex.message)
            }

            if (nextImageBitmap == null) {
                notifyImageLoadedFailed(listener, "Bitmap Generation Failed")
                return@launch
            }
            imageFilter.setBitmap(nextImageBitmap)
            imageFilter.setTextThickness(textThickness)

            // Filter types above 1 are applied to the display bitmap at load time.
            // standardPlanarImage was built from the unfiltered decode, so cropping always warps
            // unfiltered pixels.
            rotateBitmap = when (imageFilterType > 1) {
                true ->  RotateBitmap(imageFilter.setConvertImage(imageFilterType))
                else -> RotateBitmap(nextImageBitmap)
            }
            Log.d(TAG, "Bitmap generate success")
            // Auto-detected points replace any supplied points and skip the reference rescaling;
            // they are in the pixel space of the bitmap that was passed to detection.
            if (isNeedAutoEdge) {
                mCropPoints = zLabsImageEnhancer?.detectEdges(rotateBitmap!!.bitmap)?.toPointList()
                autoDetectionPoints = mCropPoints
                rotateBitmap!!.rotation = rotateDegree
                Log.d("XCropper", "imageLoadedSuccess")
                listener.imageLoadedSuccess()
                return@launch
            }
            // Points are rescaled only when a reference bitmap was given; a false result is just
            // logged, and loading still succeeds.
            if (referenceBitmap != null) {
                val isCropPointsScaled = calculatePointsWithPreviousBitmap()
                Log.d("XCropper", "IsCropPointsScaled : $isCropPointsScaled")
            }
            // Rotation is stored last, just before success is reported, so saveCrop and the warp
            // use the degree from this call.
            rotateBitmap!!.rotation = rotateDegree
            listener.imageLoadedSuccess()
        }
    }


    /**
     * Rebuilds the display bitmap and the planar copy from the current rotateBitmap bitmap using
     * the current ratios, then applies the filter that was selected before. On OutOfMemoryError it
     * calls itself again; each pass goes through resizeMat(Bitmap), which may increment scaleRatio
     * again, for example from 2 to 4 to 6, shrinking the image further.
     */
    fun generateBitmapForCurrentScaleRatio(bitmapRegenerationListener: BitmapRegenerationListener) {
        var regenerated: Bitmap? = null
        try {
            val rotatedBitmap = rotateBitmap!!.bitmap
            // The previous RotateBitmap is cleared only after the resized bitmap exists, and
            // regenerated keeps that bitmap so the handler below can recover it.
            val regeneratedBitmap = resizeMat(rotatedBitmap).also { regenerated = it; clearRotateBitmap() }
            val previousFilter = imageFilter.getCurrentFiler()
            imageFilter.clearImage()
            imageFilter.setBitmap(regeneratedBitmap)
            imageFilter.setTextThickness(imageFilter.getTextThickness())
            rotateBitmap = when (previousFilter > 1) {
                true -> RotateBitmap(imageFilter.setConvertImage(previousFilter))
                else -> RotateBitmap(regeneratedBitmap)
            }
            bitmapRegenerationListener.onBitmapRegenerated()
        } catch (e : OutOfMemoryError){
            Log.d("XCropper","Changed SR-regeneration outOfMemory being handled.")
            // If the failure came after clearRotateBitmap, the resized bitmap is wrapped again so
            // the retry has a source to read from.
            if (rotateBitmap == null) regenerated?.let { rotateBitmap = RotateBitmap(it) }
            generateBitmapForCurrentScaleRatio(bitmapRegenerationListener)
        }
    }

    /**
     * Converts the (x, y) pairs returned by edge detection into Point2D_F32 values in the same
     * order; an empty list gives an empty list. As a member extension, it can only be called from
     * inside this class.
     */
    fun ArrayList<Pair<Float, Float>>.toPointList(): ArrayList<Point2D_F32> = run {
        ArrayList<Point2D_F32>().also {
            forEach { pair ->
                it.add(Point2D_F32(pair.first, pair.second))
            }
        }
    }
}
