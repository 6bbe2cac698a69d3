/*
 * Receives each request's result or error, tagged with the caller's request code, and supplies the
 * Activity.
 */
package allerix.accuratetallyoffline.helper.async;

import android.app.Activity;

public interface IRestClientCallback {
    void OnSuccess(int reqCode, Object data);
    void OnError(int reqCode, String message);
    Activity GetActivity();

}
