// Stand-in for a type of the outside drawing library (com.byox.drawview), which no package
// registry serves: its drawing mode enum.
package unnamed;

/**
 * Drawing mode of {@link com.byox.drawview.views.DrawView}: DRAW records the finger's strokes,
 * TEXT (the text tool) records none.
 */
public enum DrawingMode {
    DRAW,
    TEXT
}
