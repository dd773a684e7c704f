/*
 * Captures the current screen of an activity as one bitmap by finding every window root the
 * process's window manager holds, not just the activity's own view. getRootViews reads the
 * framework's private window-manager fields by reflection, keeps only shown views, shifts their
 * frames so the top-left-most window sits at the origin and reorders dialogs after their parent
 * activity. takeBitmapUnchecked sizes a bitmap to cover all frames and draws each root in list
 * order, so later roots paint over earlier ones. Drawing always happens on the UI thread; a caller
 * on another thread blocks until it finishes. Reflection or drawing failures surface as
 * UnableToTakeScreenshotException.
 */
package com.zoho.zanalytics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility class to take screenshot of an active android activity.
 */

public class ZAnalyticsScreenCapture {

    private static void drawRootToBitmap(ViewRootData viewRootData,
                                         Bitmap bitmap) {
        // A window flagged to dim what is behind it gets a black wash over everything drawn so
        // far, before its own content; with dimAmount 0.6 the alpha is (int)(255 * 0.6) = 153.
        if ((viewRootData.layoutParams.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
            int alpha = (int) (255 * viewRootData.layoutParams.dimAmount);
            Canvas dimCanvas = new Canvas(bitmap);
            dimCanvas.drawARGB(alpha, 0, 0, 0);
        }
        Canvas canvas = new Canvas(bitmap);
        // The frame was already shifted by offsetRootsTopLeft, so this places the view at its
        // position relative to the top-left-most window.
        canvas.translate(viewRootData.winFrame.left, viewRootData.winFrame.top);
        viewRootData.view.draw(canvas);
    }

    private static void drawRootsToBitmap(List<ViewRootData> viewRoots,
                                          Bitmap bitmap) {
        for (ViewRootData viewRootData : viewRoots) {
            drawRootToBitmap(viewRootData, bitmap);
        }
    }

    /**
     * Hands the drawing to the UI thread and makes the calling thread wait for it, since views are
     * drawn from the thread that owns them.
     */
    private static void drawRootsToBitmapOtherThread(Activity activity,
                                                     final List<ViewRootData> viewRoots, final Bitmap bitmap)
            throws InterruptedException {
        // Carries an exception from the UI thread back to the waiting thread, where it is
        // rethrown.
        final AtomicReference<Exception> errorInMainThread = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    drawRootsToBitmap(viewRoots, bitmap);
                } catch (Exception e) {
                    errorInMainThread.set(e);
                } finally {
                    // Counting down in finally releases the waiting thread whether drawing
                    // succeeded or threw; otherwise await would never return.
                    latch.countDown();
                }
            }
        });
        latch.await();
        Exception e = errorInMainThread.get();
        if (e != null) {
            throw new UnableToTakeScreenshotException(e);
        }
    }

    /**
     * This method fixes an issue seen in AlertDialog and DialogFragment layouts
     * where the layout order is Dialog and then underlying Activity. If we
     * display the layers of a Dialog-based layout, the input/button/text field
     * is hidden by the layer below which is the Activity. This problem happens
     * in real applications and not in unit-test scenarios. The fix is to swap
     * the layer order for that particular case of Dialogs.
     */
    private static void ensureDialogsAreAfterItsParentActivities(
            List<ViewRootData> viewRoots) {
        // With zero or one root there is nothing to reorder.
        if (viewRoots.size() <= 1) {
            return;
        }
        // Eliminate false-positives: only apply this change if we have an
        // activity
        // with a dialog view built on top:
        // Important to note, that in the Android OS, the Views do have a lot
        // of different types.
        // We should not be examining the View. Instead we just check the
        // WindowManager parameters.
        for (int index = 0; index < (viewRoots.size() - 1); index++) {
            ViewRootData firstRoot = viewRoots.get(index);
            if (!firstRoot.isDialogType()) {
                continue;
            }
            IBinder panelParentViewBinder = firstRoot.getWindowToken();
            if (panelParentViewBinder == null) {
                // A dialog root with no window token stops the whole pass, leaving the rest of the
                // list in its current order.
                return;
            }
            // Now find for the parent window of this dialog:
            int swapViewIndex = index + 1;
            while (swapViewIndex < viewRoots.size()) {
                ViewRootData secondRoot = viewRoots.get(swapViewIndex);
                // The parent is matched by identity of the window token: the first later
                // activity-type root holding the same token as the dialog.
                if (secondRoot.isActivityType()
                        && (secondRoot.getWindowToken() == panelParentViewBinder)) {
                    // safely swap the Dialog with its parent Activity layer
                    viewRoots.remove(secondRoot);
                    // Moving the activity to the dialog's index pushes the dialog one place later,
                    // so it is drawn on top; for example [dialog(T), other, activity(T)] becomes
                    // [activity(T), dialog(T), other].
                    viewRoots.add(index, secondRoot);
                    break;
                }
                swapViewIndex++;
            }
        }
    }

    /**
     * Searches declared fields of the class and then each superclass, stopping before Object, so
     * private fields inherited from a framework superclass are found; the first match by name
     * wins, nearest class first.
     */
    static Field findField(final String name, final Class clazz)
            throws NoSuchFieldException {
        Class currentClass = clazz;
        while (currentClass != Object.class) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (name.equals(field.getName())) {
                    return field;
                }
            }

            currentClass = currentClass.getSuperclass();
        }

        throw new NoSuchFieldException("Field " + name + " not found for class " + clazz);
    }

    /**
     * Turns any reflection failure (missing field, access denied) into the unchecked screenshot
     * exception, so callers deal with one failure type.
     */
    private static Object getFieldValue(String fieldName, Object fromObject) {
        try {
            return getFieldValueUnchecked(fieldName, fromObject);
        } catch (Exception e) {
            throw new UnableToTakeScreenshotException(e);
        }
    }

    private static Object getFieldValueUnchecked(String fieldName,
                                                 Object fromObject) throws IllegalAccessException, NoSuchFieldException {
        Field field = findField(fieldName, fromObject.getClass());
        field.setAccessible(true);
        Object fieldValue = field.get(fromObject);
        return fieldValue;
    }

    static List<ViewRootData> getRootViews(Activity activity) {
        Object globalWindowManager;
        // Up to Jelly Bean the global window manager sits in a field named mWindowManager on the
        // activity's window manager; later releases name it mGlobal.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            globalWindowManager = getFieldValue("mWindowManager",
                    activity.getWindowManager());
        } else {
            globalWindowManager = getFieldValue("mGlobal",
                    activity.getWindowManager());
        }
        // mRoots and mParams are read as parallel collections: the layout params at index i belong
        // to the root at index i.
        Object rootObjects = getFieldValue("mRoots", globalWindowManager);
        Object paramsObject = getFieldValue("mParams", globalWindowManager);
        Object[] roots;
        LayoutParams[] params;
        // From KitKat these fields are read as Lists; on older releases they are read as arrays,
        // so each form is converted to an array here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            roots = ((List<?>) rootObjects).toArray();
            List<LayoutParams> lstParams = (List<LayoutParams>) paramsObject;
            params = lstParams.toArray(new LayoutParams[lstParams.size()]);
        } else {
            roots = (Object[]) rootObjects;
            params = (LayoutParams[]) paramsObject;
        }
        List<ViewRootData> viewRoots = viewRootData(roots, params);
        if (viewRoots.isEmpty()) {
            return Collections.emptyList();
        }
        // Offsetting comes before reordering and before the bitmap is sized, because
        // takeBitmapUnchecked sizes the bitmap from the shifted frames.
        offsetRootsTopLeft(viewRoots);
        ensureDialogsAreAfterItsParentActivities(viewRoots);
        return viewRoots;
    }

    /**
     * Shifts all frames by the smallest left and smallest top among them, so the top-left-most
     * window starts at (0,0); frames at (0,48) and (100,300) become (0,0) and (100,252).
     */
    private static void offsetRootsTopLeft(List<ViewRootData> viewRoots) {
        int topMostPosition = Integer.MAX_VALUE;
        int leftMostPosition = Integer.MAX_VALUE;
        for (ViewRootData viewRootData : viewRoots) {
            if (viewRootData.winFrame.top < topMostPosition) {
                topMostPosition = viewRootData.winFrame.top;
            }
            if (viewRootData.winFrame.left < leftMostPosition) {
                leftMostPosition = viewRootData.winFrame.left;
            }
        }
        for (ViewRootData viewRootData : viewRoots) {
            viewRootData.winFrame.offset(-leftMostPosition, -topMostPosition);
        }
    }

    /**
     * Declared unchecked because reflection and drawing problems come out as
     * UnableToTakeScreenshotException rather than checked exceptions; only InterruptedException
     * from waiting on the UI thread is declared.
     */
    static Bitmap takeBitmapUnchecked(Activity activity)
            throws InterruptedException {
        List<ViewRootData> viewRoots = getRootViews(activity);
        if (viewRoots.isEmpty()) {
            throw new UnableToTakeScreenshotException(
                    "Unable to capture any view data in " + activity);
        }
        // After offsetting, the largest right and bottom edges give the bitmap size; frames ending
        // at right 1080 and bottom 1920 and at right 800 and bottom 600 give a 1080x1920 bitmap.
        int maxWidth = Integer.MIN_VALUE;
        int maxHeight = Integer.MIN_VALUE;
        for (ViewRootData root : viewRoots) {
            if (root.winFrame.right > maxWidth) {
                maxWidth = root.winFrame.right;
            }
            if (root.winFrame.bottom > maxHeight) {
                maxHeight = root.winFrame.bottom;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight,
                Bitmap.Config.ARGB_8888);
        // When already on the main looper the roots are drawn directly, since posting to the UI
        // thread and then waiting for it from that same thread would block the thread that has to
        // do the drawing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drawRootsToBitmap(viewRoots, bitmap);
        } else {
            drawRootsToBitmapOtherThread(activity, viewRoots, bitmap);
        }
        return bitmap;
    }

    /**
     * Builds one entry per root that has a view and is currently shown; the skipped roots are why
     * the index of params must follow rootObjects and not the result list.
     */
    private static List<ViewRootData> viewRootData(Object[] rootObjects,
                                                   LayoutParams[] params) {
        List<ViewRootData> viewRoots = new ArrayList<ViewRootData>();
        for (int index = 0; index < rootObjects.length; index++) {
            View view = (View) getFieldValue("mView", rootObjects[index]);
            if (view == null) {
                continue;
            }

            if (!view.isShown()) {
                continue;
            }

            int locationOnScreen[] = new int[2];
            view.getLocationOnScreen(locationOnScreen);
            int x = locationOnScreen[0];
            int y = locationOnScreen[1];

            // The frame is the view's on-screen position extended by its measured width and
            // height.
            Rect visibleFrame = new Rect(x, y, x + view.getWidth(),
                    y + view.getHeight());
            viewRoots.add(new ViewRootData(view, visibleFrame, params[index]));
        }
        return viewRoots;
    }

    /**
     * Thrown when a screenshot cannot be taken.
     */
    public static class UnableToTakeScreenshotException extends RuntimeException {

        private UnableToTakeScreenshotException(String detailMessage) {
            super(detailMessage);
        }

        private UnableToTakeScreenshotException(Exception cause) {
            super(extractException(cause));
        }

        /**
         * Unwraps an exception of this same type so repeated wrapping, for example a reflection
         * failure rethrown from the UI thread, does not nest it; any other exception becomes the
         * cause as is.
         */
        private static Throwable extractException(Exception cause) {
            return cause instanceof UnableToTakeScreenshotException ? cause.getCause() : cause;
        }

    }

    /**
     * encapsulated data inside ViewRoot
     */
    static class ViewRootData {
        final View view;
        private final Rect winFrame;
        private final LayoutParams layoutParams;

        ViewRootData(View view, Rect windowFrame, LayoutParams attrs) {
            this.view = view;
            this.winFrame = windowFrame;
            this.layoutParams = attrs;
        }

        /**
         * The window token comes from the layout params; a dialog and its activity window are
         * matched by comparing it.
         */
        IBinder getWindowToken() {
            return layoutParams.token;
        }

        /**
         * Activity and dialog are told apart only by the WindowManager window type, not by
         * inspecting the view.
         */
        boolean isActivityType() {
            return layoutParams.type == LayoutParams.TYPE_BASE_APPLICATION;
        }

        boolean isDialogType() {
            return layoutParams.type == LayoutParams.TYPE_APPLICATION;
        }
    }
}
