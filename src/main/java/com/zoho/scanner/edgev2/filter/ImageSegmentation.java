/*
 * Holds one source bitmap and produces filtered versions of it, using BoofCV for filter ids 1 to 8
 * and OpenCV for ids 9 and 10. setBitmap must be called first. It stores the source, allocates the
 * ARGB_8888 output buffer, builds the OpenCV Mat and drops the cached BoofCV planar image so that
 * it is rebuilt lazily from the new source. setConvertImage records the chosen id and dispatches
 * to one filter. BoofCV filters write into the shared output bitmap, while the OpenCV filters and
 * rotation replace it with a new bitmap. clearImage recycles both bitmaps and releases the Mat.
 */
package com.zoho.scanner.edgev2.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import boofcv.alg.color.ColorFormat;
import boofcv.alg.enhance.GEnhanceImageOps;
import boofcv.alg.filter.basic.GrayImageOps;
import boofcv.alg.filter.binary.GThresholdImageOps;
import boofcv.alg.filter.blur.GBlurImageOps;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.struct.ConfigLength;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.Planar;

import com.zoho.scanner.cropview.utils.ImageUtils;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageSegmentation{
    /**
     * OpenCV copy of mBitmap, built by setImage. Only the OpenCV filters read it, and clearImage
     * releases it.
     */
    Mat image;
    /**
     * Output buffer. BoofCV paths overwrite its pixels in place, so repeated calls return the same
     * object with new content. The OpenCV paths and rotateImage replace the reference instead.
     */
    private Bitmap filtered;
    private Bitmap mBitmap;
    /**
     * Side length of the square structuring element used by both OpenCV filters. The setter keeps
     * it at 1 or more.
     */
    private int textThickness = 1;
    //current filter
    private int currentFiler = 1;
    /**
     * Lazily built BoofCV copy of mBitmap, shared by every BoofCV filter. setBitmap resets it, but
     * clearImage does not.
     */
    private Planar<GrayU8> planar = null;

    /**
     * The result of loading the OpenCV native library is only logged, and construction continues
     * either way.
     */
    public ImageSegmentation() {
        boolean  opencv= OpenCVLoader.initDebug();
        Log.d(ImageSegmentation.class.getSimpleName(), !opencv ? "OpenCV initiation failed..." : "OpenCV initiated Successfully...");

    }

    /**
     * Each field is nulled after release, so a second call skips it.
     */
    public void clearImage(){
        if(mBitmap!=null&&!mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }

        if(filtered!=null&&!filtered.isRecycled()){
            filtered.recycle();
            filtered = null;
        }
        if(image!=null){
            image.release();
            image = null;
        }

    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * Order matters here: setImage reads the freshly stored mBitmap, and planar is reset so the
     * next BoofCV filter converts the new source. A null bitmap throws at getWidth.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
        filtered = Bitmap.createBitmap(mBitmap.getWidth(),mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        setImage();
        planar = null;

    }

    /**
     * Rotates the current filtered result, not the source. For example, 90 degrees on a 400x300
     * result gives 300x400, which no longer matches the source, so the next setConvertImage
     * allocates a fresh buffer.
     */
    public void rotateFilterImage(int degree){
        filtered = rotateImage(degree);
    }

    public int getTextThickness() {
        return textThickness;
    }

    public void setTextThickness(int textThickness) {
        // Values below 1 are ignored, so the kernel is never smaller than 1x1.
        if (textThickness >= 1)
        this.textThickness = textThickness;
    }

    public Bitmap getFiltered() {
        return filtered;
    }

    public int getCurrentFiler() {
        return currentFiler;
    }

    public void setCurrentFiler(int currentFiler) {
        this.currentFiler = currentFiler;
    }


    /**
     * Filter ids dispatched by setConvertImage. Any id outside 1 to 10 falls through to the
     * original image.
     */
    public static final int IMAGE_ORIGINAL = 1;
    public static final int IMAGE_GREY = 2;
    public static final int IMAGE_BLACK_WHITE = 3;
    public static final int IMAGE_TEXT_SMOOTHER = 4;
    public static final int IMAGE_MAGIC = 5; //color
    public static final int IMAGE_BRIGHTEN = 6;
    public static final int IMAGE_MAGIC_V2 = 7; //color
    public static final int IMAGE_MAGIC_V3 = 8; //color
    public static final int IMAGE_OPEN_CV_MAGIC = 9;
    public static final int IMAGE_OPEN_CV_BW = 10;




    /**
     * Returns null when no source is set. The id is stored before the buffer check. The buffer is
     * reallocated when rotation or an OpenCV filter has left it a different size from the source.
     */
    public Bitmap setConvertImage(int filterValue){
        Bitmap bitmap = null;
        if (mBitmap == null){
            return null;
        }
        setCurrentFiler(filterValue);
        if (filtered == null || filtered.getWidth() != mBitmap.getWidth() || filtered.getHeight() != mBitmap.getHeight()) {
            filtered = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        switch (filterValue)
        {
            // Placed with IMAGE_ORIGINAL so that unknown ids render the unfiltered image.
            default:
            case IMAGE_ORIGINAL:
                bitmap = setOriginal();
                break;
            case IMAGE_GREY:
                bitmap = applyGrey();
                break;
            case IMAGE_BLACK_WHITE:
                bitmap = applyBlackWhite();
                break;
            case IMAGE_TEXT_SMOOTHER:
                bitmap = applyTextSmoother();
                break;
            case IMAGE_MAGIC:
                bitmap = applyMagicColor();
                break;
            case IMAGE_MAGIC_V2:
                bitmap = applyMagicV2Color();
                break;
            case IMAGE_MAGIC_V3:
                bitmap = applyMagicV3Color();
                break;

            case IMAGE_BRIGHTEN:
                bitmap = brighten();
                break;
            case IMAGE_OPEN_CV_BW:
                bitmap = applyBWImage();
                break;
            case IMAGE_OPEN_CV_MAGIC:
                bitmap = applyColorImage(true);
                break;

        }
        return bitmap;
    }

    private Bitmap rotateImage(float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap with filter=true smooths the rotated pixels. The assignment inside the
        // return also updates the field.
        return filtered = Bitmap.createBitmap(filtered, 0, 0,
                filtered.getWidth(), filtered.getHeight(), matrix, true);
    }

    private Bitmap setOriginal(){
        ConvertBitmap.planarToBitmap(getPlanarFromBitmap(),filtered,null);
        return filtered;
    }

    /**
     * Converts the source only once per setBitmap. Filters must not write into the returned
     * planar, because later filters reuse it.
     */
    private Planar<GrayU8> getPlanarFromBitmap(){
        if(planar == null){
            planar = ConvertBitmap.bitmapToPlanar(mBitmap,null, GrayU8.class,null);
        }
        return planar;
    }

    private Bitmap applyGrey(){
        // Uses band 0 alone as the gray image, not an average of the channels.
        return getGrayBitmapImage( getPlanarFromBitmap().bands[0]);
    }

    private Bitmap getGrayBitmapImage(GrayU8 grayImage){
        ConvertBitmap.boofToBitmap(ColorFormat.RGB, grayImage,filtered, null);
        return filtered;
    }

    private Bitmap applyBlackWhite(){ ;
        // Niblack-style local threshold over a fixed 15 pixel window with k = -0.2. The result is
        // a 0/1 mask, which binaryBitmap renders.
        return binaryBitmap(GThresholdImageOps.localNick(getPlanarFromBitmap().bands[0],null, ConfigLength.fixed(15),-0.2f,false));
    }

    private Bitmap binaryBitmap(GrayU8 binaryImage){
        VisualizeImageData.binaryToBitmap(binaryImage,false,filtered,null);
        return filtered;
    }

    private Bitmap applyTextSmoother(){
        // Same 15 pixel window, but uses Sauvola thresholding with k = 0.2.
        return binaryBitmap(GThresholdImageOps.localSauvola(getPlanarFromBitmap().bands[0],null, ConfigLength.fixed(15),0.2f,false));
    }


    public void setImage(){
        image = ImageUtils.bitmapToMat(mBitmap);
    }

    /**
     * Combines two masks: text from an adaptive threshold, and bright background from a fixed
     * threshold. Every temporary Mat is released before returning.
     */
    protected Bitmap applyBWImage(){
        Mat grayMat =new Mat();
        Mat bwMat =new Mat();
        Mat kernal;

        Imgproc.cvtColor(image, grayMat, Imgproc.COLOR_RGB2GRAY);
        // adaptiveMethod 1 is Gaussian-weighted and thresholdType 0 is THRESH_BINARY. A pixel
        // turns white when it exceeds its 41x41 weighted neighbourhood mean minus 15.
        Imgproc.adaptiveThreshold(grayMat, bwMat, 255, 1, 0, 41, 15);

        Mat img = new Mat();
        kernal = Mat.ones(new Size(getTextThickness(), getTextThickness()), CvType.CV_8UC1);
        // Erosion followed by closing, both with the textThickness kernel. A larger textThickness
        // therefore thickens the dark strokes.
        Imgproc.morphologyEx(bwMat, img, Imgproc.MORPH_ERODE, kernal);
        Imgproc.morphologyEx(img, img, Imgproc.MORPH_CLOSE, kernal);

        Mat bg = new Mat();
        // Pixels above 180 in gray become white background. The Otsu passes then run on this
        // already binary image.
        Imgproc.threshold(grayMat, bg, 180, 255, Imgproc.THRESH_BINARY);
        Imgproc.threshold(bg, bg, 0, 255, Imgproc.THRESH_OTSU);
        Imgproc.GaussianBlur(bg, bg, new Size(1, 1), 0);
        Imgproc.threshold(bg, bg, 0, 255, Imgproc.THRESH_OTSU);
        // A pixel is white if it is white in either mask, so bright background stays white even
        // where the adaptive threshold marked it dark.
        Core.bitwise_or(bg, img, img);
        filtered = ImageUtils.matToBitmap(img);
        grayMat.release();
        bwMat.release();
        kernal.release();
        img.release();
        bg.release();
        return filtered;
    }

    /**
     * Splits the Mat into channels, erodes each one, re-merges them, and binarizes each channel at
     * 100. That mask is then blended with the original as 0.4*mask + 0.8*image. For example, a
     * channel value of 120 gives 0.4*255 + 0.8*120 = 198, and with brightEnable, 2*198 - 150 =
     * 246. A value of 60 gives 48, and then 96 - 150 saturates to 0.
     */
    protected Bitmap applyColorImage(boolean brightEnable){
        List<Mat> mHSV = new ArrayList<Mat>(3);
        Mat HSV = new Mat();
        Mat HSVval;
        Mat kernal;

        Core.split(image, mHSV);

        kernal = Mat.ones(new Size(getTextThickness(), getTextThickness()), CvType.CV_8U);
        // Visits indices 0 through 3, so the split must yield four channels, as an RGBA Mat does.
        for(int i=0 ; i<=3 ; i++){
            Imgproc.morphologyEx(mHSV.get(i), mHSV.get(i), Imgproc.MORPH_ERODE, kernal);
        }


        Core.merge(mHSV, HSV);
        Imgproc.threshold(HSV, HSV, 100, 255, Imgproc.THRESH_BINARY);
        Mat img = new Mat();
        Core.addWeighted(HSV, 0.4, image, 0.8, 0, img);
        HSVval = img;

        if(brightEnable){
            // rtype -1 keeps the Mat type, and the result is saturated into the 0 to 255 range.
            HSVval.convertTo(HSVval, -1, 2, -150);
        }
        filtered = ImageUtils.matToBitmap(HSVval);
        for (Mat m : mHSV) {
            m.release();
        }
        HSV.release();
        kernal.release();
        img.release();
        return filtered;
    }

    /**
     * Writes the planar into the shared output buffer, which must match its size.
     */
    private Bitmap getBitmapFromBoof(Planar<GrayU8> image){
        ConvertBitmap.boofToBitmap(ColorFormat.RGB, image,filtered,null);
        return filtered;
    }

    /**
     * Sharpens, then stretches each band as value*2.5 - 5 clipped to 255, then applies a Gaussian
     * blur (sigma 1, radius 2). For example, 100 becomes 245, and 120 becomes 295, clipped to 255.
     */
    private Bitmap applyMagicColor(){
        Planar<GrayU8> color = getPlanarFromBitmap();
        // Uses a separate image so the cached planar stays unmodified. setBand replaces bands in
        // sharp only.
        Planar<GrayU8> sharp = (Planar<GrayU8>) color.createSameShape();
        GEnhanceImageOps.sharpen8(color, sharp);
        for(int i = 0; i< color.getNumBands(); i++) {
            GrayU8 channel = sharp.getBand(i);
            GrayU8 eq = GrayImageOps.stretch(channel, (float)( 2.5), -5, 255, null);
            sharp.setBand(i, eq);
        }

        for(int i = 0; i< sharp.getNumBands(); i++) {
            GrayU8 out = GBlurImageOps.gaussian(sharp.getBand(i), null, 1, 2, null);
            sharp.setBand(i, out);
        }

        return getBitmapFromBoof(sharp);
    }

    /**
     * Runs two rounds of blur followed by stretch, first value*2 - 150 and then value*2.5 - 150.
     * Ignoring the blur, 100 becomes 50 and then 0, while 120 becomes 90 and then 75, so dark
     * tones drop to black.
     */
    private Bitmap applyMagicV2Color(){
        Planar<GrayU8> color = getPlanarFromBitmap();
        Planar<GrayU8> sharp = (Planar<GrayU8>) color.createSameShape();
        GEnhanceImageOps.sharpen8(color, sharp);

        for(int i = 0; i< color.getNumBands(); i++) {
            // A non-positive sigma lets BoofCV derive sigma from the radius of 2.
            GrayU8 out = GBlurImageOps.gaussian(sharp.getBand(i), null, -1, 2, null);
            GrayU8 eq = GrayImageOps.stretch(out, 2, -150, 255, null);
            sharp.setBand(i, eq);
        }

        for(int i = 0; i< sharp.getNumBands(); i++) {
            GrayU8 out = GBlurImageOps.gaussian(sharp.getBand(i), null, -1, 2, null);
            GrayU8 eq = GrayImageOps.stretch(out, (float)( 2.5), -150, 255, null);
            sharp.setBand(i, eq);
        }

        return getBitmapFromBoof(sharp);
    }

    /**
     * Stretches each band as value*2 - 5, blurs it, then stretches again as value*2.5 - 250. For
     * example, 60 becomes 115 before the blur, and a blurred value of 120 becomes 50.
     */
    private Bitmap applyMagicV3Color(){
        Planar<GrayU8> color = getPlanarFromBitmap();
        Planar<GrayU8> sharp = (Planar<GrayU8>) color.createSameShape();
        GEnhanceImageOps.sharpen8(color, sharp);
        for(int i = 0; i< sharp.getNumBands(); i++) {
            GrayU8 channel = sharp.getBand(i);
            GrayU8 eq = GrayImageOps.stretch(channel, 2, -5, 255, null);
            sharp.setBand(i, eq);
        }
        for(int i = 0; i< sharp.getNumBands(); i++) {
            GrayU8 out = GBlurImageOps.gaussian(sharp.getBand(i), null, -1, 2, null);
            sharp.setBand(i, out);
        }
        for(int i = 0; i< sharp.getNumBands(); i++) {
            GrayU8 channel = sharp.getBand(i);
            GrayU8 eq = GrayImageOps.stretch(channel, (float) 2.5, -250, 255, null);
            sharp.setBand(i, eq);
        }

        return getBitmapFromBoof(sharp);
    }

    private Bitmap brighten(){
        Planar<GrayU8> original = getPlanarFromBitmap();
        Planar<GrayU8> outputImage = (Planar<GrayU8>) original.createSameShape();

        // Only bands 0 to 2 are brightened, each by adding 50 and clipping at 255.
        for(int i  =0;i< 3;i++){
            GrayU8 bandEnhanced = GrayImageOps.brighten(original.getBand(i), 50, 255, null);
            outputImage.setBand(i, bandEnhanced);
        }
        return getBitmapFromBoof(outputImage);
    }


}
