/*
 * Immutable pair of ints built only through the static factories. parse turns "x:y" text into one,
 * and toString writes it back in the same form.
 */
package com.zoho.scanner.ratio;

/** A width:height ratio of the camera picture, such as 4:3. */
public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    /** Parses "x:y", for example "4:3". */
    public static AspectRatio parse(String s) {
        // Only the first colon splits the text. "16:9:1" leaves "9:1", which parseInt rejects, so
        // it ends as an IllegalArgumentException.
        int position = s.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s);
        }
        try {
            return of(Integer.parseInt(s.substring(0, position)), Integer.parseInt(s.substring(position + 1)));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s, e);
        }
    }

    public static AspectRatio getDefaultRatio() {
        return of(4, 3);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Float division, so 4:3 gives about 1.3333. A y of 0 gives Infinity or NaN rather than an
     * exception.
     */
    public float toFloat() {
        return (float) x / y;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
