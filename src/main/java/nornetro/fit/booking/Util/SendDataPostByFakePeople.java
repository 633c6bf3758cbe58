package nornetro.fit.booking.Util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * GETs url; the callback gets the answer's text, or null when there is none.
 */
public class SendDataPostByFakePeople {

    public SendDataPostByFakePeople(Context context, String url, final DownloadDataCallback callback) {
        Helper.getRequestQueue(context).add(new StringRequest(Request.Method.GET, url,
                callback::serverRequest_Callback,
                error -> callback.serverRequest_Callback(null)));
    }
}
