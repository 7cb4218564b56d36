// Stand-in for a type of the outside drawing library (com.byox.drawview), which no package
// registry serves: one recorded move of the drawing view.
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the finger: its path and the colour and width it was drawn with.
 */
public class DrawMove {
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawMove(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }
}
