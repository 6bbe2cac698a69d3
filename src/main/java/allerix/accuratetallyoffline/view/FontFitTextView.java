/*
 * The fit runs again whenever the text changes or the width changes, and it always starts from the
 * size read at construction, so text that was shortened can grow back to that size.
 */
package allerix.accuratetallyoffline.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text from the size the layout gives until the whole text fits its
 * width, and the height in mHeight when that is set.
 */
public class FontFitTextView extends TextView {
    public int mHeight;
    private float maxTextSize;
    private Paint testPaint = new Paint();

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    private void refitText(String text, int textWidth) {
        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
        int targetHeight = mHeight - getPaddingTop() - getPaddingBottom();
        // TextView's constructor sets the text before this class's fields are set, so this method
        // already runs with a width of zero. This early return keeps that first call from using
        // the still-null testPaint.
        if (targetWidth <= 0)
            return;

        float size = maxTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        // The size drops by one pixel at a time and never goes below 1 px. The height check runs
        // only when mHeight is positive. For example, a 40 px start whose text is too wide until
        // 33 px takes seven steps.
        while (size > 1 && (testPaint.measureText(text) > targetWidth
                || (mHeight > 0 && testPaint.getFontSpacing() > targetHeight))) {
            size -= 1;
            testPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone does not refit, because the fit reads only the width and
        // mHeight, never the laid-out height.
        if (w != oldw)
            refitText(getText().toString(), w);
    }
}
