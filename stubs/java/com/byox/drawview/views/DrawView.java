// Stand-in for the outside drawing view com.byox.drawview.views.DrawView, which no package
// registry serves. It keeps only the members the app uses.
package com.byox.drawview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawMove;
import unnamed.DrawingMode;

/**
 * Draws, over its background, the strokes the finger makes while in DRAW mode, each in the colour
 * and width set when it started. The moves up to history index {@code historyIndex} are shown, so
 * {@code historyIndex--} undoes the last one; a new stroke drops the undone ones.
 */
public class DrawView extends View {

    /** Told when a stroke starts and when it ends. */
    public interface OnDrawViewListener {
        default void onStartDrawing() {
        }

        default void onEndDrawing() {
        }
    }

    /** Drawing mode. */
    public DrawingMode drawingMode = DrawingMode.DRAW;
    /** Colour of the next stroke. */
    public int drawColor = Color.BLACK;
    /** Width of the next stroke, in pixels. */
    public float drawWidth = 3;
    /** Recorded moves, oldest first. */
    public List<DrawMove> drawMoves = new ArrayList<>();
    /** Index in {@code drawMoves} of the last move shown; -1 shows none. */
    public int historyIndex = -1;

    private OnDrawViewListener listener;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingMode getDrawingMode() {
        return drawingMode;
    }

    public void setOnDrawViewListener(OnDrawViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingMode != DrawingMode.DRAW) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Moves undone before this stroke can no longer come back.
                drawMoves.subList(Math.min(historyIndex + 1, drawMoves.size()), drawMoves.size()).clear();
                DrawMove move = new DrawMove(drawColor, drawWidth);
                move.path.moveTo(x, y);
                // A tap alone still leaves a dot.
                move.path.lineTo(x, y);
                drawMoves.add(move);
                historyIndex = drawMoves.size() - 1;
                if (listener != null) {
                    listener.onStartDrawing();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (historyIndex >= 0 && historyIndex < drawMoves.size()) {
                    drawMoves.get(historyIndex).path.lineTo(x, y);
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
        for (int i = 0; i <= historyIndex && i < drawMoves.size(); i++) {
            DrawMove move = drawMoves.get(i);
            canvas.drawPath(move.path, move.paint);
        }
    }
}
