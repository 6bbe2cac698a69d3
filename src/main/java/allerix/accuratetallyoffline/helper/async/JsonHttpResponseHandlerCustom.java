/*
 * Adapts loopj's JSON response callbacks to an IRestClientCallback. While a request runs, it shows
 * a blocking progress dialog over the callback's Activity. Each success body, whether JSONObject,
 * JSONArray or raw string, goes to OnSuccess, and each failure goes to OnError, both tagged with
 * the request code given at construction. The library calls onStart before the request and
 * onFinish after either outcome, and that pairing is what shows and then dismisses the dialog.
 */
package allerix.accuratetallyoffline.helper.async;

import android.app.ProgressDialog;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHttpResponseHandlerCustom extends JsonHttpResponseHandler{
    public IRestClientCallback client;
    ProgressDialog progressDialog;
    String message;
    int reqCode;

    public JsonHttpResponseHandlerCustom(final IRestClientCallback _client, String _msg, int _reqCode) {
        super();

        client = _client;
        message = _msg;
        reqCode = _reqCode;

    }

    @Override
    public void onStart() {
        super.onStart();

        // Avoids stacking a second dialog while this handler's dialog is still showing. If show
        // throws, for example because the Activity has gone, the request carries on without a
        // dialog.
        if(progressDialog==null || !progressDialog.isShowing()){
            try{
                progressDialog = ProgressDialog.show(client.GetActivity(), message, "Please wait." , true, false);
                progressDialog.setCancelable(false);
            }catch(Exception ex)
            {

            }

        }

    }


    @Override
    public void onFinish() {
        super.onFinish();

        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // For raw-text failures the response text itself becomes the message, while the JSON
        // variants below send the throwable's message with a "Server error " prefix.
        client.OnError(reqCode, responseString);

        Log.v("VERBOSE", responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        client.OnError(reqCode, "Server error " + throwable.getMessage());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        client.OnError(reqCode, "Server error " + throwable.getMessage());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        client.OnSuccess(reqCode, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        client.OnSuccess(reqCode, responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        client.OnSuccess(reqCode, response);
    }

}
