// Stand-in for the outside drawing view com.byox.drawview.views.DrawView, which no package
// registry serves. It keeps the members the app uses under the names the app's code reads them
// by (the library ships obfuscated): m mode, c colour, d width, o moves, p history index.
package com.byox.drawview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.tc;
import unnamed.vc;

/**
 * Draws, over its background, the strokes the finger makes while in DRAW mode, each in the colour
 * and width set when it started. The moves up to history index {@code p} are shown, so
 * {@code p--} undoes the last one; a new stroke drops the undone ones.
 */
public class DrawView extends View {

    /** Told when a stroke starts and when it ends. */
    public interface a {
        default void onStartDrawing() {
        }

        default void onEndDrawing() {
        }
    }

    /** Drawing mode. */
    public vc m = vc.DRAW;
    /** Colour of the next stroke. */
    public int c = Color.BLACK;
    /** Width of the next stroke, in pixels. */
    public float d = 3;
    /** Recorded moves, oldest first. */
    public List<tc> o = new ArrayList<>();
    /** Index in {@code o} of the last move shown; -1 shows none. */
    public int p = -1;

    private a listener;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public vc getDrawingMode() {
        return m;
    }

    public void setOnDrawViewListener(a listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m != vc.DRAW) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Moves undone before this stroke can no longer come back.
                o.subList(Math.min(p + 1, o.size()), o.size()).clear();
                tc move = new tc(c, d);
                move.path.moveTo(x, y);
                // A tap alone still leaves a dot.
                move.path.lineTo(x, y);
                o.add(move);
                p = o.size() - 1;
                if (listener != null) {
                    listener.onStartDrawing();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (p >= 0 && p < o.size()) {
                    o.get(p).path.lineTo(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onEndDrawing();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i <= p && i < o.size(); i++) {
            tc move = o.get(i);
            canvas.drawPath(move.path, move.paint);
        }
    }
}
