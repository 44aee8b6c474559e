/*
 * Plots one function of x on a grid that can be dragged and pinch-zoomed. The visible window is
 * described by its center (centerX, centerY) and its width xRange. From these, updateScale derives
 * the vertical range, the pixels per unit and the sampling step. onDraw then samples the function
 * across the window and bridges undefined stretches with findAsymptote. onMeasure must run before
 * any drawing: it sets the size, runs updateScale, then runs setup, which builds the evaluator,
 * paints and gesture detectors and recenters the window. Touch input reaches scrollBy and zoom
 * through the listener classes, which change the window and invalidate the view.
 */
package com.zalvetor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class GraphView extends View {

    Path curvePath;
    Paint backgroundPaint;
    Paint curvePaint;
    Paint labelPaint;
    Paint axisPaint;
    Paint bandPaint;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    DoubleEvaluator evaluator;
    Rect bounds;
    float width;
    float height;
    float yRange;
    /**
     * -1 means the width is not set yet. onMeasure replaces it with 30 only the first time, so
     * later measures keep the current zoom.
     */
    float xRange = -1f;
    /**
     * One scale serves both axes, since yRange follows the view's aspect ratio.
     */
    float pixelsPerUnit;
    int xDivisions;
    int yDivisions;
    float centerX;
    float centerY;
    /**
     * Distance from the center to the window's edges, in function units.
     */
    float halfYSpan;
    float halfXSpan;
    String label;
    /**
     * Label bands along the bottom and right edges; leftBand sits at the right edge. onDraw clips
     * the plot out of both bands.
     */
    Rect bottomBand;
    Rect leftBand;
    float textHeight;
    DecimalFormat formatter;
    /**
     * Last pinch factor accepted by ScaleListener.
     */
    float scaleFactor;
    float stepSize;
    /**
     * True when the next plotted point must start a new subpath.
     */
    boolean pendingMove;
    List expressions;

    public GraphView(Context context) {
        super(context);
        // The context must be a GraphActivity; setup converts its objects list for the evaluator.
        expressions = ((GraphActivity) context).objects;
    }

    /**
     * Returns null where the function is undefined at d; callers treat null, infinite and NaN
     * results differently.
     */
    public Double evaluate(double d) {
        return evaluator.evaluate(d);
    }

    // returns a Double that approximates x where f(x) is positive or negative infinity
    public Double findAsymptote(float x) {
        // Bisects between x, where the caller found the function defined, and the previous sample
        // x - stepSize, where it was null. A null midpoint raises lower, a finite one lowers
        // upper, and an infinite one is returned at once. With x = 1 and stepSize 0.015, the first
        // midpoint is 0.9925. Once double precision stops the interval from shrinking, the
        // remaining passes change nothing, and upper, always a defined point, is returned.
        Double upper = (double) x;
        double lower = x - stepSize;
        Double mid;

        for (int i = 0; i < 2000; i++) {
            mid = (upper + lower) / 2d;
            Double value = evaluate(mid.doubleValue());

            if (value == null) {
                lower = mid;
            } else if (value.isInfinite()) {
                return mid;
            } else {
                upper = mid;
            }
        }

        return upper;
    }

    // initializes variables that will get reused when plotting the function
    public void updateScale() {
        // For a 1080×1920 view with xRange 30: yRange is 53.33, pixelsPerUnit is 36 and stepSize
        // is 30/2000 = 0.015.
        yRange = xRange * (height / width);
        halfYSpan = yRange / 2f;
        halfXSpan = xRange / 2f;

        pixelsPerUnit = width / xRange;

        // Narrow windows are sampled more finely. Steps above 0.2 are then replaced: xRange 200
        // gives 0.57, which is capped to 0.2. xRange 4000 gives 11.4, which reaches the last
        // branch and becomes 4000/2000 = 2.
        if (xRange > 100) {
            stepSize = xRange / 350f;
        } else if (xRange <= 30) {
            stepSize = xRange / 2000f;
        } else {
            stepSize = xRange / 600f;
        }

        if (stepSize > 0.2) {
            if (xRange < 500) {
                stepSize = 0.2f;
            } else if (xRange < 1500) {
                stepSize = 0.6f;
            } else if (xRange < 3000) {
                stepSize = 1f;
            } else {
                stepSize = xRange / 2000f;
            }
        }
    }

    public void plotPoint(float x, Double y) {
        // Infinite values are pinned to the window's top or bottom edge, so a curve heading toward
        // an asymptote is drawn up to the border.
        if (y.isInfinite()) {
            if (y > 0) {
                y = (double) (centerY + halfYSpan);
            } else {
                y = (double) (centerY - halfYSpan);
            }
        }
        // The first point of a draw, and the first after an undefined stretch, starts a new
        // subpath, so no segment is drawn from the reset path's origin or across the gap.
        if (pendingMove) {
            // Screen x is the distance from the window's left edge and screen y the distance down
            // from its top edge, both multiplied by pixelsPerUnit.
            curvePath.moveTo((x - (centerX - halfXSpan)) * pixelsPerUnit, ((float) ((centerY + halfYSpan) - y)) * pixelsPerUnit);
            pendingMove = false;
        } else {
            curvePath.lineTo((x - (centerX - halfXSpan)) * pixelsPerUnit, ((float) ((centerY + halfYSpan) - y)) * pixelsPerUnit);
        }
    }

    public void zoom(float factor) {
        // A factor above 1 (fingers moving apart) narrows the window by the excess: 1.1 turns
        // xRange 30 into 27. Narrowing only happens while xRange exceeds 10. A factor of 0.9
        // widens 30 to 33.
        if (factor > 1f) {
            if (xRange > 10) {
                xRange *= (1f - (factor - 1f));
            }
        } else {
            xRange *= (1f - factor + 1f);
        }

        updateScale();
        invalidate();
    }

    // return true if a visible point is found otherwise return false
    public boolean findVisiblePoint() {
        // Walks outward from centerX in stepSize steps, testing the right side before the left at
        // each step. It recenters the window on the first point whose value is not null, infinite
        // or NaN. The walk ends once l passes the right edge.
        float l = centerX;
        float h = centerX;
        boolean found = false;

        while (!found && l <= centerX + halfXSpan) {
            Double forwardValue = evaluate(l);

            if (forwardValue == null || forwardValue.isInfinite() || Double.isNaN(forwardValue)) {
                Double backwardValue = evaluate(h);
                if (backwardValue == null || backwardValue.isInfinite() || Double.isNaN(backwardValue)) {
                    l += stepSize;
                    h -= stepSize;
                } else {
                    found = true;
                    centerX = h;
                    centerY = backwardValue.floatValue();
                }
            } else {
                found = true;
                centerX = l;
                centerY = forwardValue.floatValue();
            }
        }

        if (!found) {
            // Only the default width of 30 triggers the wider search. xRange becomes 100, and
            // centers 0, ±50, ±100, ±150 and ±200 are tried in turn. The recursive calls run with
            // xRange 100, so they never re-enter this branch, and each one that fails resets the
            // center to the origin.
            if (xRange == 30) {
                xRange = 100;
                for (int i = 0; i < 5; i++) {
                    int temp = i * 50;
                    centerX = temp;
                    updateScale();
                    if (findVisiblePoint()) {
                        return true;
                    }
                    centerX = -temp;
                    updateScale();
                    if (findVisiblePoint()) {
                        return true;
                    }
                }
            } else {
                centerX = 0f;
                centerY = 0f;
            }
            return found;
        }

        return true;
    }

    public void setup() {
        // The evaluator must hold the converted expressions before findVisiblePoint calls
        // evaluate. stepSize must already be set by updateScale, which onMeasure runs first.
        setupGestures();
        evaluator = new DoubleEvaluator();
        evaluator.toPostfix(expressions);
        // setup runs on every measure, so each measure recenters the window on a visible point.
        findVisiblePoint();
        curvePath = new Path();

        axisPaint = new Paint();
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setTextSize(25f);
        axisPaint.setStrokeWidth(3f);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.LTGRAY);
        bounds = new Rect();
        bounds.set(0, 0, (int) width, (int) height);

        curvePaint = new Paint();
        curvePaint.setColor(Color.RED);
        curvePaint.setStrokeWidth(10f);
        curvePaint.setAlpha(95);
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        // Label text is 5% of the shorter side, for example 54 px on a view 1080 px wide in
        // portrait.
        labelPaint.setTextSize((int) ((height < width ? height : width) * 0.05));
        labelPaint.setAntiAlias(true);

        bandPaint = new Paint();
        bandPaint.setColor(Color.BLUE);

        Rect textBounds = new Rect();
        // The height of "123" sets the bottom band's height. Its width only sets the initial width
        // of the right band, which onDraw later resizes to fit the widest y label.
        labelPaint.getTextBounds("123", 0, 3, textBounds);
        textHeight = textBounds.height();
        bottomBand = new Rect(0, (int) (height - textBounds.height()), (int) width, (int) height);
        leftBand = new Rect((int) width - textBounds.width(), 0, (int) width, (int) height);

        // Changes the process-wide default locale, so the "#.#" labels use a dot. Later readers of
        // the default, such as HistoryDialog.formatNumber, also get the US locale.
        Locale.setDefault(Locale.US);
        formatter = new DecimalFormat("#.#");
        formatter.setGroupingUsed(false);

        // The longer side of the view gets 10 grid divisions and the shorter side 6.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            yDivisions = 6;
            xDivisions = 10;
        } else {
            yDivisions = 10;
            xDivisions = 6;
        }
    }

    public void setupGestures() {
        GraphGestureListener gestureListener = new GraphGestureListener(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        ScaleListener scaleListener = new ScaleListener(this);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        setOnTouchListener(new TouchListener(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float minX = centerX - halfXSpan;

        canvas.drawRect(bounds, backgroundPaint);
        curvePath.reset();

        float text1 = labelPaint.measureText("" + (int) ((centerY - halfYSpan)));
        float text2 = labelPaint.measureText("" + (int) ((centerY + halfYSpan)));
        float maxx = text1 > text2 ? text1 : text2;

        leftBand.left = (int) (width - maxx);
        canvas.drawRect(leftBand, bandPaint);

        // draw y axis labels
        int iStep = (int) (yRange / yDivisions);
        // Grid spacing is a whole number of units, at least 1. With yRange 53.33 and 10 divisions,
        // iStep is 5. With centerY 0, the start is (int)(-27.67) = -27, then -27 / 5 * 5 = -25, so
        // the lines fall on multiples of 5.
        if (iStep == 0) iStep = 1;
        int offset = (int) (centerY - halfYSpan - 1) / iStep * iStep;
        for (float i = offset; i <= centerY + halfYSpan; i += iStep) {
            float temp = (centerY + halfYSpan) - i;
            temp *= pixelsPerUnit;

            // Each grid line stops at the label band. Its label is centered in the band's width
            // and vertically on the line.
            canvas.drawLine(0f, temp, leftBand.left, temp, labelPaint);

            label = "" + formatter.format(i);
            float x = width - maxx + ((maxx - labelPaint.measureText(label)) / 2f);

            canvas.drawText(label, x, temp + textHeight / 2f, labelPaint);
        }

        // draw x axis labels
        iStep = (int) (xRange / xDivisions);
        if (iStep == 0) iStep = 1;
        // Uses the same rounding as the y axis. Labels sit on the view's bottom edge, centered on
        // their lines, and "#.#" prints 5.0 as "5".
        float f = (int) (centerX - halfXSpan - 1) / iStep * iStep;

        canvas.drawRect(bottomBand, bandPaint);

        for (; f <= centerX + halfXSpan; f += iStep) {
            float temp = f - (centerX - halfXSpan);
            temp *= pixelsPerUnit;

            // Vertical lines that would fall under the right label band are skipped.
            if (temp < leftBand.left) {
                canvas.drawLine(temp, 0f, temp, bottomBand.top, labelPaint);
            }

            label = "" + formatter.format(f);
            canvas.drawText(label, temp - labelPaint.measureText(label) / 2f, height, labelPaint);
        }

        // Everything drawn after this point stays out of the two label bands.
        canvas.clipRect(0, 0, leftBand.left, bottomBand.top);

        // draw axes
        if (centerY <= halfYSpan && centerY >= -halfYSpan) {
            canvas.drawLine(0f, (centerY + halfYSpan) * pixelsPerUnit, width, (centerY + halfYSpan) * pixelsPerUnit, axisPaint);
        }

        // The line x = 0 lies halfXSpan - centerX units from the left edge.
        if (centerX <= halfXSpan && centerX >= -halfXSpan) {
            canvas.drawLine((halfXSpan - centerX) * pixelsPerUnit, 0f, (halfXSpan - centerX) * pixelsPerUnit, height, axisPaint);
        }

        pendingMove = true;

        // Values more than 1000 units from centerY are skipped without breaking the path, so the
        // next kept point joins the last kept one.
        float lowerRestrict = centerY - 1000f;
        float upperRestrict = centerY + 1000f;
        Double temp;

        boolean firstHalf = false;
        for (float x = centerX - halfXSpan; x < centerX + halfXSpan; x += stepSize) {
            temp = evaluate(x);

            if (temp == null) {
                // A null sample ends the current subpath and records that the next defined sample
                // follows an undefined stretch.
                firstHalf = true;
                pendingMove = true;
            } else {
                if (firstHalf) {
                    firstHalf = false;
                    // When an undefined stretch ends, the boundary point found by bisection is
                    // plotted first. The new subpath therefore starts at the edge of the domain
                    // rather than at the first sample.
                    Double asymptote = findAsymptote(x);
                    Double shouldBeInfinity = evaluate(asymptote);
                    plotPoint(asymptote.floatValue(), shouldBeInfinity);
                }

                if (temp >= lowerRestrict && temp <= upperRestrict) {
                    plotPoint(x, temp);
                }
            }
        }

        canvas.drawPath(curvePath, curvePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        if (xRange == -1f) {
            xRange = 30f;
        }
        // updateScale needs the width and height set just above, and setup needs the scale that
        // updateScale computes.
        updateScale();
        setup();

        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    public void scrollBy(int distanceX, int distanceY) {
        // xRange / width converts pixels to units, so 36 px at 36 px per unit moves the window one
        // unit. Screen y grows downward, so centerY changes with the opposite sign.
        centerX += distanceX * (xRange / width);
        centerY -= distanceY * (xRange / width);
        invalidate();
    }
}
