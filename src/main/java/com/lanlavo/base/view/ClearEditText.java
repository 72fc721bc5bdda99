/*
 * An EditText that uses its right compound drawable, which must be a LevelListDrawable, as a clear
 * button. The button is shown only while the field is focused and non-empty, and both focus
 * changes and text changes refresh it. A press inside the button's area switches the drawable to
 * level 1, and release switches it back to level 0. The text is cleared only when the release is
 * also inside that area and the finger moved no more than the drawable's width to the right or its
 * height downward.
 */
package com.lanlavo.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearEditText extends EditText {

    private LevelListDrawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right-hand drawable. Any other drawable type there makes the cast throw,
        // and a missing one (null) leaves the clear feature off for the view's lifetime.
        clearDrawable = (LevelListDrawable) getCompoundDrawables()[2];
        updateClearDrawable(getText());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearDrawable(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                          int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearDrawable(text);
    }

    private void updateClearDrawable(CharSequence text) {
        if (clearDrawable != null) {
            // Example: focused with text "a" shows the button, while empty text or loss of focus
            // removes it. The same drawable instance is re-attached each time, so its existing
            // bounds are reused.
            boolean show = isFocused() && text != null && text.length() > 0;
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    show ? clearDrawable : null,
                    getCompoundDrawables()[3]);
        }
    }

    private float downX, downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null && isFocused()) {
            int width = getWidth();
            int height = getHeight();
            int drawableWidth = clearDrawable.getIntrinsicWidth();
            int drawableHeight = clearDrawable.getIntrinsicHeight();
            // The hit area is the drawable's size, flush with the view's right edge and centred
            // vertically. For example, height 100 and drawable height 40 give top 30, so y must
            // lie between 30 and 70.
            int top = height / 2 - drawableHeight / 2;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    if (downX > width - drawableWidth && downX < width &&
                            downY > top && downY < top + drawableHeight) {
                        // Switches to level 1 while a press is held on the button.
                        if (clearDrawable.getLevel() != 1) {
                            clearDrawable.setLevel(1);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = event.getX();
                    float y = event.getY();
                    //回复画图
                    if (clearDrawable.getLevel() != 0) {
                        clearDrawable.setLevel(0);
                    }
                    // A release more than the drawable's width to the right of the press point, or
                    // more than its height below it, counts as a drag and skips clearing.
                    if (x - downX > drawableWidth || y - downY > drawableHeight) {
                        break;
                    }
                    if (x > width - drawableWidth && x < width &&
                            y > top && y < top + drawableHeight) {
                        // Clearing the Editable fires onTextChanged, which then hides the button.
                        getText().clear();
                    }
                    break;
            }
        }
        // The event always reaches EditText as well, so cursor placement and focus handling still
        // happen.
        return super.onTouchEvent(event);
    }

}
