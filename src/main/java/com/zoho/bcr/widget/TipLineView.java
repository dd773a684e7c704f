/*
 * Draws an orange callout line with a small triangular notch, choosing one of four fixed point
 * lists by an arrow position read from layout XML. The constructor parses that position and, on
 * screens of density 2 or less, swaps every list for a flatter set; onDraw then joins the chosen
 * list's points into one stroked path. Coordinates are raw canvas pixels and are not scaled by
 * density.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zoho.android.cardscanner.R;

public class TipLineView extends View {

    /**
     * Values 1 to 4 match the arrowPosition cases in onDraw; the lists differ only in notch
     * direction and whether it sits near the left or right end.
     */
    public int topLeft = 1;
    public int bottomLeft = 2;
    public int topRight = 3;
    public int bottomRight = 4;
    private int arrowPosition = -1;

    /**
     * The notch spans x 100 to 130 and rises to y 30 above the y 60 baseline, so it points up; the
     * other lists flip it downward to y 90 or move it to x 350 to 385.
     */
    Pt[] myPath1 = {
            new Pt(60, 60), new Pt(100, 60), new Pt(115, 30), new Pt(130, 60), new Pt(400, 60)
    };

    Pt[] myPath2 = {
            new Pt(60, 60), new Pt(100, 60), new Pt(115, 90), new Pt(130, 60), new Pt(400, 60)
    };

    Pt[] myPath3 = {
            new Pt(60, 60), new Pt(350, 60), new Pt(365, 30), new Pt(385, 60), new Pt(420, 60)
    };

    Pt[] myPath4 = {
            new Pt(60, 60), new Pt(350, 60), new Pt(365, 90), new Pt(385, 60), new Pt(420, 60)
    };

    public TipLineView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipLineView);
        // The attribute is read as a string and then parsed, so it must hold an integer literal.
        this.arrowPosition = Integer.parseInt(typedArray.getString(R.styleable.TipLineView_arrowPosition));
        // Here the baseline is y 0 and every notch dips to y 20, so the upward and downward
        // variants draw the same shape.
        if (getResources().getDisplayMetrics().density <= 2){
            myPath1 = new Pt[]{
                    new Pt(60, 0), new Pt(100, 0), new Pt(115, 20), new Pt(130, 0), new Pt(400, 0)
            };

            myPath2 = new Pt[]{
                    new Pt(60, 0), new Pt(100, 0), new Pt(115, 20), new Pt(130, 0), new Pt(400, 0)
            };

            myPath3 = new Pt[]{
                    new Pt(60, 0), new Pt(350, 0), new Pt(365, 20), new Pt(380, 0), new Pt(420, 0)
            };

            myPath4 = new Pt[]{
                    new Pt(60, 0), new Pt(350, 0), new Pt(365, 20), new Pt(380, 0), new Pt(420, 0)
            };

        }
    }

    public int getArrowPosition() {
        return arrowPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.secondary_orange_color));
        p.setStrokeWidth(5);
        p.setStyle(Paint.Style.STROKE);


        Path path = new Path();

        Log.d("arrowPosition", " arrowPosition :: " + arrowPosition);

        // Any value other than 1 to 4 leaves the path empty, so nothing visible is drawn.
        if (arrowPosition == 1) {
            path.moveTo(myPath1[0].x, myPath1[0].y);

            for (int i = 1; i < myPath1.length; i++) {
                path.lineTo(myPath1[i].x, myPath1[i].y);
            }

        } else if (arrowPosition == 2) {
            path.moveTo(myPath2[0].x, myPath2[0].y);

            for (int i = 1; i < myPath2.length; i++) {
                path.lineTo(myPath2[i].x, myPath2[i].y);
            }

        } else if (arrowPosition == 3) {
            path.moveTo(myPath3[0].x, myPath3[0].y);

            for (int i = 1; i < myPath3.length; i++) {
                path.lineTo(myPath3[i].x, myPath3[i].y);
            }

        } else if (arrowPosition == 4) {
            path.moveTo(myPath4[0].x, myPath4[0].y);
            for (int i = 1; i < myPath4.length; i++) {
                path.lineTo(myPath4[i].x, myPath4[i].y);

            }
        }
        canvas.drawPath(path, p);

    }

    /**
     * Stores only the value; the new shape appears the next time onDraw runs.
     */
    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    class Pt {
        float x, y;

        Pt(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }


}
