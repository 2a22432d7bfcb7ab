/*
 * Sends a POST with a multipart/form-data body through Volley. When Volley sends the request it
 * asks for getBodyContentType and getBody. getBody writes one part for each entry of getParams and
 * one for each entry of getByteData, which subclasses override. The boundary is fixed when the
 * object is made, so the header and the body always agree on it. The answer goes through
 * parseNetworkResponse unchanged and reaches the listener in deliverResponse.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A POST whose body is multipart/form-data: the text fields of getParams() and the files of
 * getByteData(). The answer is handed over as the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed for this request, so the Content-Type header and every delimiter in getBody use the
     * same value.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    // File parts by field name; subclasses supply them.
    public Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null means no file parts, and getBody then skips the file loop.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, and getBody then writes no text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A field "id" with value "7" becomes "--boundary", a Content-Disposition line
                    // naming id, a text/plain Content-Type line, a blank line, then "7" and a line
                    // end.
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(body, entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    // A file part also carries the file name, so the server receives it as an
                    // uploaded file rather than as a text field.
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"" + LINE_END);
                    write(body, "Content-Type: " + part.type + LINE_END + LINE_END);
                    // The raw bytes go in as they are, with no encoding; the line end after them
                    // ends the part.
                    body.write(part.content);
                    write(body, LINE_END);
                }
            }
            // The closing delimiter adds "--" after the boundary to mark the end of the body.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            Services.captureException("getBody()", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream stream, String text) throws IOException {
        stream.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw response is passed through, with a cache entry built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the body.
     */
    public static class DataPart {
        /**
         * getBody reads these private fields directly, which works because DataPart is nested in
         * this class.
         */
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
