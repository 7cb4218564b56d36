/*
 * A WebViewClient that sends tel: links to the dialer and mailto: links to a mail app. It shows
 * the progress overlay in front while a page loads and puts the web view back on top when loading
 * ends. An SSL error with a non-null error object cancels the load.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class WebViewClientWithProgressBar extends WebViewClient {

    public Context context;

    public WebView webView;

    public RelativeLayout progressLayout;

    public WebViewClientWithProgressBar(Context context, WebView view, RelativeLayout progressLayout) {
        this.context = context;
        this.webView = view;
        this.progressLayout = progressLayout;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("InWebViewClientWithPB", "url:" + url);

        // Only a URL that starts with the scheme goes to the dialer or mail app. Returning true
        // stops the WebView from loading the link itself.
        if (url.startsWith("tel:")) {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }
        else if (url.startsWith("mailto:")) {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The locale is refreshed before each page starts loading.
        DefectReportUtil.updateLocale(context);
        webView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.bringToFront();
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("InWebViewClientWithPB", "onPageFinished");
        webView.setVisibility(View.VISIBLE);
        webView.bringToFront();
        // This method checks the overlay for null; onPageStarted uses it without a check.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // A non-null error is logged with its URL and the load is cancelled. proceed is reached
        // only when no error object is passed.
        if (error != null) {
            Log.d("InWebViewClientWithPB", LayoutUtils.newBuilder("URL:").append(error.getUrl()).toString());
            handler.cancel();
        }
        else {
            handler.proceed();
        }
    }

}
