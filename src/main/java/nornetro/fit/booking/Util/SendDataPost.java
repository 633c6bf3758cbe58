/*
 * Building the object is what sends the request: the constructor serializes the data and adds the
 * request to Helper's queue. A success answer is parsed as ResponseHead, and only its response
 * reaches the callback. An answer that fails to parse becomes a ParseError and takes the error
 * path. A ParseError carries no network response, so the callback gets null.
 */
package nornetro.fit.booking.Util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

import nornetro.fit.booking.Model.ErrorObject;
import nornetro.fit.booking.Model.ResponseHead;
import nornetro.fit.booking.Model.SendDataObject;

/**
 * POSTs sendDataObject as JSON to url. The callback, if any, gets the answer's response (a
 * ResponseData), the ErrorObject in an error answer's body, or null when there is neither.
 */
public class SendDataPost {

    public SendDataPost(Context context, String url, SendDataObject sendDataObject, final DownloadDataCallback callback) {
        final Gson gson = new Gson();
        // The body is serialized once, here, so changes made to sendDataObject after construction
        // are not sent.
        final byte[] body = gson.toJson(sendDataObject).getBytes(StandardCharsets.UTF_8);
        Request<ResponseHead> request = new Request<ResponseHead>(Request.Method.POST, url, error -> {
            Object result = null;
            // A timeout or an empty error body leaves the result null.
            if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                try {
                    // Gson throws JsonParseException only for malformed text, such as an HTML
                    // error page; well-formed JSON with other fields still gives an ErrorObject,
                    // with empty fields.
                    result = gson.fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), ErrorObject.class);
                } catch (JsonParseException e) {
                    Helper.log("not an ErrorObject: " + url);
                }
            }
            if (callback != null) {
                callback.serverRequest_Callback(result);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<ResponseHead> parseNetworkResponse(NetworkResponse response) {
                try {
                    // An empty body makes fromJson return null, and deliverResponse then hands the
                    // callback null.
                    ResponseHead head = gson.fromJson(new String(response.data, StandardCharsets.UTF_8), ResponseHead.class);
                    return Response.success(head, HttpHeaderParser.parseCacheHeaders(response));
                } catch (JsonParseException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(ResponseHead head) {
                if (callback != null) {
                    callback.serverRequest_Callback(head == null ? null : head.response);
                }
            }
        };
        // A POST is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        Helper.getRequestQueue(context).add(request);
    }
}
