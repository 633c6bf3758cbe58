package nornetro.fit.booking.UI.Store.PayUtil;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that hands each request of the page to
 * shouldInterceptRequest(WebView, WriteHandlingWebResourceRequest). Returning null there, as this
 * class does, lets the WebView load the request itself.
 */
public class WriteHandlingWebViewClient extends WebViewClient {

    public WriteHandlingWebViewClient(WebView webView) {
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, new WriteHandlingWebResourceRequest(request));
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WriteHandlingWebResourceRequest request) {
        return null;
    }
}
