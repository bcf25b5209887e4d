/*
 * Draws a row or column of indicator dots, either as filled circles or as bitmaps, with the dot at
 * the current position highlighted. The constructor reads radius, spacing, style and colours from
 * XML attributes or resource defaults; the bitmap styles read drawable resource IDs instead of
 * colours. init() then builds the paints and bitmaps that onDraw uses. setSize() fixes the dot
 * count, resets the position and triggers a new measure, while setCurrentPos() and taps move the
 * highlight. Each draw routine picks the orientation by comparing width and height, and only
 * STYLE_DOT_IMAGE answers touches, reporting the tapped dot to an OnDotClickedListener.
 */
package com.norrera.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrera.R;

public class DotIndicatorView extends View {

    /**
     * Number of dots. At 0, onDraw draws nothing and onTouchEvent passes every event to the
     * superclass.
     */
    private int mSize = 0;
    /**
     * Index of the highlighted dot, kept within 0..mSize-1 by setCurrentPos and reset to 0 by
     * setSize.
     */
    private int mPos = 0;

    private int mSpacing;
    /**
     * In STYLE_DOT this holds an ARGB colour. In the two bitmap styles it holds a drawable
     * resource ID that init() decodes. mCurrentColor follows the same rule.
     */
    private int mColor;
    /**
     * In the bitmap styles init() overwrites this with half the height of the current-dot bitmap.
     */
    private int mRadius;

    private int mLineColor;
    private int mCurrentColor;

    private Paint mPaint;
    private Paint mCurrentPaint;

    private Bitmap mBitmap, mCurrentBitmap;
    /**
     * One of the STYLE_ constants. It selects the init() branch, the measure formulas, the draw
     * routine, and whether touches are handled.
     */
    private int style = 0;

    public static final int STYLE_DOT = 0;
    public static final int STYLE_DOT_IMAGE = 1;
    public static final int STYLE_DOT_IMAGE_NOTE = 2;


    private OnDotClickedListener mOnDotClickedListener;

    public DotIndicatorView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicatorView(final Context context) {
        this(context, null);
    }

    public DotIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = context.getResources();

        // With no attributes the style stays STYLE_DOT, so only the colours, radius and spacing
        // are needed, all taken from resources.
        if (attrs == null) {
            mColor = res.getColor(R.color.ssl_dot_color);
            mCurrentColor = res.getColor(R.color.ssl_dot_current_color);
            mRadius = res.getDimensionPixelSize(R.dimen.ssl_dot_radius);
            mSpacing = res.getDimensionPixelSize(R.dimen.ssl_dot_spacing);
            init();
        } else {
            // defStyle is passed as the default style attribute. The array is recycled only after
            // init() has run.
            final TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.DotIndicatorView, defStyle, 0);

            mRadius = typedArray.getDimensionPixelSize(R.styleable.DotIndicatorView_dotRadius,
                    res.getDimensionPixelSize(R.dimen.ssl_dot_radius));

            mSpacing = typedArray.getDimensionPixelSize(R.styleable.DotIndicatorView_dotSpacing,
                    res.getDimensionPixelSize(R.dimen.ssl_dot_spacing));

            // Keeps the radius at least 1 pixel, so a zero or negative attribute cannot give the
            // STYLE_DOT layout zero-sized dots.
            if (mRadius < 1)
                mRadius = 1;

            // When the style is absent the view draws plain dots.
            style = typedArray.getInteger(R.styleable.DotIndicatorView_dotStyle, STYLE_DOT);
            switch (style) {
                case STYLE_DOT:
                    mColor = typedArray.getColor(R.styleable.DotIndicatorView_dotColor,
                                    res.getColor(R.color.ssl_dot_color));
                    mLineColor = typedArray.getColor(R.styleable.DotIndicatorView_dotLineColor,
                            res.getColor(R.color.ssl_dot_color));
                    mCurrentColor = typedArray.getColor(R.styleable.DotIndicatorView_dotCurrent,
                                    res.getColor(R.color.ssl_dot_current_color));
                    break;
                // For the bitmap styles, dotColor and dotCurrent must reference drawables, because
                // their resource IDs are decoded later rather than used as colours.
                case STYLE_DOT_IMAGE:
                case STYLE_DOT_IMAGE_NOTE:
                    mColor = typedArray.getResourceId(R.styleable.DotIndicatorView_dotColor,
                            R.drawable.ssl_dot_color);
                    mCurrentColor = typedArray.getResourceId(R.styleable.DotIndicatorView_dotCurrent,
                                    R.drawable.ssl_dot_current_color);
                    mLineColor = typedArray.getColor(R.styleable.DotIndicatorView_dotLineColor,
                            res.getColor(R.color.ssl_dot_color));
                    break;
            }
            init();
            typedArray.recycle();

        }
    }

    /**
     * In STYLE_DOT this builds mPaint for ordinary dots and mCurrentPaint for the highlighted one.
     * In the bitmap styles it decodes both bitmaps, derives the radius from the current bitmap (a
     * 40-pixel-tall bitmap gives radius 20), and turns mPaint into the half-transparent 3.5-pixel
     * line paint. mCurrentPaint stays unset there, since only drawDot reads it.
     */
    protected void init() {
        mPaint = new Paint();
        switch (style) {
            case STYLE_DOT:
                mPaint.setColor(mColor);
                mPaint.setAntiAlias(true);
                mPaint.setAlpha(125);
                mCurrentPaint = new Paint();
                mCurrentPaint.setColor(mCurrentColor);
                mCurrentPaint.setAntiAlias(true);
                mPaint.setAntiAlias(true);
                mPaint.setAlpha(255);
                break;
            case STYLE_DOT_IMAGE_NOTE:
            case STYLE_DOT_IMAGE:
                mCurrentBitmap  = BitmapFactory.decodeResource(getResources(), mCurrentColor);
                mBitmap  = BitmapFactory.decodeResource(getResources(), mColor);
                mRadius = mCurrentBitmap.getHeight() / 2;
                mPaint.setColor(mLineColor);
                mPaint.setAntiAlias(true);
                mPaint.setAlpha(125);
                mPaint.setStrokeWidth(3.5f);

        }

    }

    /**
     * The listener is called only from onTouchEvent, so it fires only in STYLE_DOT_IMAGE.
     */
    public void setOnDotClickedListener(OnDotClickedListener l) {
        this.mOnDotClickedListener = l;
    }

    /**
     * A callback interface that can be used to handle notifications when a dot in this
     * {@link DotIndicatorView} has been clicked.
     */
    public interface OnDotClickedListener {
        /**
         * This callback method be invoked when a dot in this {@link DotIndicatorView}
         * has been clicked.
         *
         * @param position The position of the dot within this {@link DotIndicatorView} which has
         *                 been clicked
         */
        void onDotClicked(int position, int x, int y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only in the clickable bitmap style, with at least one dot and a
        // listener set. Every other case goes straight to the superclass.
        if (style == STYLE_DOT_IMAGE && mSize > 0 && mOnDotClickedListener != null) {
            float pointX = event.getX();
            // The hit test assumes a vertical column centred across the width. A touch more than
            // five radii (dis) from the centre line is not a dot tap.
            int x =  getWidth() / 2;
            int diameter = mRadius  * 2;
            float dis = diameter * 2.5f;
            if (Math.abs(x - pointX) > dis) {
                return super.onTouchEvent(event);
            }
            float pointY = event.getY();
            int height = getHeight();
            // Rows share the height left after the dots: space = (height - mSize * diameter) /
            // (mSize - 1). With height 300, mSize 3 and mRadius 10, diameter is 20 and space is 120,
            // so the dot centres fall near 14, 150 and 292. A touch hits when it is within dis (50)
            // of one of them.
            int w = height - mSize * diameter;
            // With one dot the divisor becomes 1 instead of 0.
            int space = w / (mSize - 1 <= 0 ? 1 : mSize - 1);
            for (int i = 0; i < mSize; i++) {
                int y = (diameter + space) * i + mRadius;
                if (i == 0) {
                    y += 4;
                }
                if (i == mSize - 1) {
                    y += 2;
                }
                if (Math.abs(y -pointY) < dis) {
                    // Only the touch-down reports the tap. mPos is set before the listener runs,
                    // so getCurrentPosition() called inside onDotClicked already returns the
                    // tapped index.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mPos = i;
                        mOnDotClickedListener.onDotClicked(i, (int) pointX , y);
                        invalidate();
                    }
                    // Returning true for every event near a dot, not only the touch-down, keeps
                    // move and up events of that gesture away from the superclass.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        // Outside EXACTLY, STYLE_DOT sizes the width for all dots side by side: 3 dots, radius 10
        // and spacing 8 give 60 + 16 = 76, plus horizontal padding. The bitmap styles are one dot
        // wide.
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (style == STYLE_DOT) {
                result = (mSize * mRadius * 2 + (mSize - 1) * mSpacing);
            } else {
                result = (mRadius * 2);
            }
            result +=  getPaddingLeft() + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        // Outside EXACTLY, STYLE_DOT is one dot tall plus vertical padding. The bitmap styles
        // stack the dots with no padding: 3 dots, radius 10 and spacing 8 give 60 + 16 = 76.
        // Math.max adds one spacing even for a single dot.
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            if (style == STYLE_DOT) {
                result = mRadius * 2 + getPaddingTop() + getPaddingBottom();
            } else {
                result =  mSize * mRadius * 2  + Math.max(mSize - 1, 1) * mSpacing;
            }

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Set the Size of Indicator
     *
     * @param size Number of slides need to indicator
     */
    public void setSize(int size) {
        // Negative sizes are ignored. Any accepted size resets the highlight to the first dot and
        // requests layout, because the measured size depends on the count.
        if (size >= 0) {
            this.mSize = size;
            mPos = 0;
            requestLayout();
        }
    }

    /**
     * Set the current focus
     * @param pos position of focus
     */
    public void setCurrentPos(int pos) {
        // Out-of-range positions are ignored without notice. A redraw is enough here, because the
        // size does not change.
        if (pos >= 0 && pos < this.mSize) {
            this.mPos = pos;
            invalidate();
        }
    }

    public int getCurrentPosition() {
        return mPos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mSize > 0) {
            switch (style) {
                case STYLE_DOT:
                    drawDot(canvas);
                    break;
                case STYLE_DOT_IMAGE:
                    drawDotImage(canvas);
                    break;
                case STYLE_DOT_IMAGE_NOTE:
                    drawImageDot(canvas);
                    break;
            }
        }
    }

    /**
     * Used by STYLE_DOT_IMAGE_NOTE. It lays the dots out along the longer axis by swapping width
     * and height when the view is not wider than tall, then swaps each dot's coordinates back. The
     * run of dots is centred: a 200-wide view with 3 dots, radius 10 and spacing 8 gives w 76,
     * start 62, and centres 72, 100 and 128. Each bitmap's top-left corner is its centre minus the
     * radius.
     */
    private  void drawImageDot(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        boolean isHorizontal = false;
        if (width > height) {
            isHorizontal = true;
        }
        if (!isHorizontal) {
            int temp = height;
            height = width;
            width = temp;
        }
        int w = mSize * mRadius * 2 + (mSize - 1) * mSpacing;
        int x = width  / 2  - w / 2;
        int y = height / 2;
        int rawY = y;
        for (int i = 0; i < mSize; i++) {
            int rawX = (mRadius * 2 + mSpacing) * i + mRadius + x;
            if (!isHorizontal) {
                y = rawX;
                rawX = rawY;
            }
            // The cull tests rawX, which in the vertical case holds the cross-axis centre taken
            // from rawY.
            if (mRadius + rawX >= 0 && rawX <= mRadius + width) {
                if (i == mPos) {
                    canvas.drawBitmap(mCurrentBitmap, rawX - mRadius, y - mRadius, null);
                } else {
                    canvas.drawBitmap(mBitmap, rawX - mRadius, y - mRadius, null);
                }
            }
        }

    }


    /**
     * Used by STYLE_DOT_IMAGE. It is vertical when taller than wide; otherwise it swaps so that
     * height means the long axis. The connecting line is drawn first so the bitmaps cover it. The
     * dots are spread over the whole long axis like the onTouchEvent hit test, without its +4 and
     * +2 nudges. Positions are top-left corners. With height 300, 3 dots and radius 10, space is
     * 120, giving tops 10, 150 and 280, because the last dot is pulled back by one radius.
     */
    private void drawDotImage(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        boolean isVertical = false;
        if (width < height) {
            isVertical = true;
        }
        if (!isVertical) {
            int temp = height;
            height = width;
            width = temp;
            // After the swap, width holds the view's real height, so this is the vertical centre
            // of a horizontal layout.
            int rawY = width / 2;
            canvas.drawLine(mRadius * 2, rawY, height - mRadius, rawY, mPaint);
        } else {
            canvas.drawLine(width / 2, mRadius * 2, width / 2, height - mRadius, mPaint);
        }
        int w = height - mSize * mRadius * 2;

        int space = w / (mSize - 1 <=0 ? 1 : mSize - 1);

        int rawX = width / 2 - mRadius;
        int rawY1 = rawX;
        for (int i = 0; i < mSize; i++) {
            int y = (mRadius * 2 + space) * i + mRadius;
            if (i == mSize - 1) {
                y -=mRadius;
            }
            if (!isVertical) {
                rawX = y;
                y = rawY1;
            }
            if (mRadius + y >= 0 && y <= mRadius + height) {
                if (i == mPos) {
                    canvas.drawBitmap(mCurrentBitmap, rawX, y, null);
                } else {
                    canvas.drawBitmap(mBitmap, rawX, y, null);
                }
            }
        }

    }

    /**
     * Same centred layout and orientation swap as drawImageDot, but it draws circles at the dot
     * centres, using mCurrentPaint for the highlighted index.
     */
    private void drawDot(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        boolean isHorizontal = false;
        if (width > height) {
            isHorizontal = true;
        }
        if (!isHorizontal) {
            int temp = height;
            height = width;
            width = temp;
        }
        int w = mSize * mRadius * 2 + (mSize - 1) * mSpacing;
        int x = width  / 2  - w / 2;
        int y = height / 2;
        int rawY = y;
        for (int i = 0; i < mSize; i++) {
            int rawX = (mRadius * 2 + mSpacing) * i + mRadius + x;
            if (!isHorizontal) {
                y = rawX;
                rawX = rawY;
            }
            if (mRadius + rawX >= 0 && rawX <= mRadius + width) {
                if (i == mPos) {
                    canvas.drawCircle(rawX, y, mRadius, mCurrentPaint);
                } else {
                    canvas.drawCircle(rawX, y, mRadius, mPaint);
                }
            }
        }
    }
}
