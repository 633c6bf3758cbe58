package nornetro.fit.booking.UI.Store.PayUtil;

import android.net.Uri;
import android.webkit.WebResourceRequest;

/**
 * A request of the page, as WriteHandlingWebViewClient hands it on.
 */
public class WriteHandlingWebResourceRequest {
    private final WebResourceRequest request;

    WriteHandlingWebResourceRequest(WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }
}
