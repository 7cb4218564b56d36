package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Small helpers for the pages that build their views in code.
 */
public class LayoutUtils {
    /** Gives the view its id and returns RelativeLayout params of the given size. */
    public static RelativeLayout.LayoutParams createLayoutParams(View view, int id, int width, int height) {
        view.setId(id);
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    /** The prefix, then the name and the separator. */
    public static String formatPrefix(StringBuilder prefix, String name, String separator) {
        return prefix.append(name).append(separator).toString();
    }

    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    /** Appends the string resource; true when it appended any text. */
    public static boolean appendResourceString(Context context, int resId, StringBuilder sb) {
        String text = context.getString(resId);
        sb.append(text);
        return text.length() > 0;
    }
}
