package com.syralio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.syralio.homeEasy.R;

/**
 * An EditText with a clear control: while it holds text, a clear icon shows at its right end, and
 * a tap on the icon empties the field.
 */
public class ClearableEditText extends AppCompatEditText {

    public Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.btn_close);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setClearIconVisible(s.length() > 0);
            }
        });
    }

    /**
     * The icon is sized to the current text size, so it follows a later setTextSize.
     */
    public void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = null;
        if (visible) {
            int size = Math.round(getTextSize());
            clearDrawable.setBounds(0, 0, size, size);
            right = clearDrawable;
        }
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    public boolean isClearIconVisible() {
        return getCompoundDrawables()[2] == clearDrawable && clearDrawable != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that lands on the icon clears the text when the finger lifts.
        if (isClearIconVisible()
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
