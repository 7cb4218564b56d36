package com.syralio.homeEasy.widget;

import android.app.Activity;

/**
 * <h1>底板界面</h1>
 * <p>virtual class</p>
 */
public class WebInfoNoHeaderWidget extends Activity {
}
