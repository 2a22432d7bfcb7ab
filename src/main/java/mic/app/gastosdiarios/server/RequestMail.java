/*
 * Sends two kinds of mail request to one backend endpoint through Volley: a password-recovery mail
 * posted as a JSON object, and a mail with a file attached posted as a multipart form. Each
 * request's fields come from localized string resources plus the caller's email. The request goes
 * out through the inherited sendRequest, and the result reaches the caller's OnFinished callback.
 * The password request's success goes through a MultiCallback built with this instance and the
 * email. Error listeners are BackupErrorListener instances given different numbers for the two
 * kinds. The instance keeps only the Context, which is used to read the strings.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import callbacks.MultiCallback;
import mic.app.gastosdiarios.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMail extends Services {
  /**
   * Both sendPassword and sendMailWithFile post to this single address.
   */
  private static final String URL =
      "https://backend.example/gastos-diarios-backend/request_email.php";
  private final Context context;

  public RequestMail(Context context) {
    this.context = context;
  }

  public void sendPassword(
      String email, String password, final Services.OnFinished onFinished) {
    Log.i("SERVER_RESPONSE", "RequestMail.sendPassword()");
    JSONObject jsonObject = getParamsPassword(email, password);
    // The listener gets this instance, the caller's callback and the email, so the response can be
    // answered with them.
    Response.Listener<JSONObject> listener = new MultiCallback(2, this, onFinished, email);
    Response.ErrorListener errorListener = new BackupErrorListener(onFinished, 6);
    JsonObjectRequest request =
        new JsonObjectRequest(JsonObjectRequest.Method.POST, URL, jsonObject,
            listener, errorListener);
    sendRequest(request);
  }

  public void sendMailWithFile(
      String email, File file, final Services.OnFinished onFinished) {
    Log.i("SERVER_RESPONSE", "sendMailWithFile()");
    final Response.Listener<NetworkResponse> listener =
        response -> onMailResponse(onFinished, response);
    final Response.ErrorListener errorListener = new BackupErrorListener(onFinished, 5);
    final VolleyMultipartRequest request = new VolleyMultipartRequest(
        Request.Method.POST, URL, listener, errorListener) {
      // These overrides run only when the request asks for its fields, so the file is not read
      // while sendMailWithFile is running.
      @Override
      public final Map<String, String> getParams() {
        return getParamsAttachedFile(email, file);
      }
      @Override
      public final Map<String, DataPart> getByteData() throws AuthFailureError {
        return getParamsData(file);
      }
    };
    sendRequest(request);
  }

  private JSONObject getParamsPassword(String email, String password) {
    JSONObject jsonObject = new JSONObject();
    try {
      // The recovered password appears twice in the body: as the password field and at the end of
      // the message text after one space.
      final String message = context.getString(R.string.password_text_2) + " " + password;
      final String appName = context.getString(R.string.app_name);
      jsonObject.put("email", email);
      jsonObject.put("password", password);
      jsonObject.put("subject", appName + ": " + context.getString(R.string.password_recover));
      jsonObject.put("message", message);
      jsonObject.put("icon_name", "daily_expenses_3");
      jsonObject.put("app_name", appName);
      jsonObject.put("title", context.getString(R.string.password_recover));
      // Language comes from the device's default locale here, while the attached-file mail takes
      // it from a string resource.
      jsonObject.put("language", Locale.getDefault().getLanguage());
    } catch (JSONException e) {
      // On failure the partly filled object is still returned and sent.
      captureException("Failed to get json password: ", e);
    }
    return jsonObject;
  }

  private Map<String, String> getParamsAttachedFile(String email, File file) {
    final Map<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("subject", file.getName());
    params.put("message", context.getString(R.string.message_email_body));
    params.put("icon_name", "daily_expenses_3");
    params.put("footer", context.getString(R.string.message_email_footer));
    params.put("support_email", context.getString(R.string.support_email));
    params.put("app_name", context.getString(R.string.app_name));
    params.put("language", context.getString(R.string.language));
    return params;
  }

  private Map<String, VolleyMultipartRequest.DataPart> getParamsData(File file)
      throws AuthFailureError {
    // The buffer is sized to the file's length at this moment, and a single read fills it.
    final byte[] fileBytes = new byte[(int) file.length()];
    try (FileInputStream fileInputStream = new FileInputStream(file)) {
      //noinspection ResultOfMethodCallIgnored
      fileInputStream.read(fileBytes);
    } catch (IOException e) {
      captureException("getBody()", e);
      // Fails the request, so its error listener reports it, instead of mailing empty bytes.
      throw new AuthFailureError(e.getMessage());
    }
    // Every attachment is labelled plain text, whatever the file holds.
    final String mimeType = "text/plain";
    final Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
    // The part is named file and carries the file's own name, which the subject field also uses.
    params.put("file", new VolleyMultipartRequest.DataPart(file.getName(), fileBytes, mimeType));
    return params;
  }

  public void onPasswordResponse(
      final Services.OnFinished onFinished, String email, JSONObject response) {
    // status decides the outcome; on success the email is appended directly after the message
    // string, with no separator added.
    if (status(response)) {
      onFinished.onFinish(true, context.getString(R.string.password_message) + email);
    } else {
      onFinished.onFinish(false, context.getString(R.string.message_error_try_again));
    }
  }

  static void onPasswordError(
      final Services.OnFinished onFinished, VolleyError error) {
    VolleyLog.d("SERVER_RESPONSE", "RequestMail.sendPassword():" + error.getMessage());
    onFinished.onFinish(false, error.getMessage());
  }

  private void onMailResponse(final Services.OnFinished onFinished, NetworkResponse response) {
    try {
      // The raw body is decoded with the platform's default charset before parsing; text that is
      // not JSON takes the catch branch.
      JSONObject result = new JSONObject(new String(response.data));
      // The message is empty in both outcomes, so callers learn only the status result.
      onFinished.onFinish(status(result), "");
    } catch (JSONException e) {
      captureException("sendMailWithFile(): ", e);
      onFinished.onFinish(false, e.getMessage());
    }
  }

  static void onMailError(final Services.OnFinished onFinished, VolleyError error) {
    VolleyLog.d("SERVER_RESPONSE", "sendMailWithFile(): " + error.getMessage());
    // The callback gets Volley's error message, which may be null.
    onFinished.onFinish(false, error.getMessage());
  }
}
