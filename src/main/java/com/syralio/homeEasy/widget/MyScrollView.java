/*
 * Scroll view that ignores focus changes to a WebView descendant, so focus moving into a WebView
 * does not scroll it into view; all other focus changes behave as in ScrollView.
 */
package com.syralio.homeEasy.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    public void requestChildFocus(View child, View focused) {

        if (focused instanceof WebView) {
            return;
        }

        super.requestChildFocus(child, focused);
    }
}
