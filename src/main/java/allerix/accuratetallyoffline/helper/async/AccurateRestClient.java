package allerix.accuratetallyoffline.helper.async;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;

import allerix.accuratetallyoffline.helper.DataConfig;

/**
 * Posts to the server address saved under SERVER by MainActivity's Setting menu, followed by "/"
 * and the name of the call.
 */
public class AccurateRestClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String name, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        client.post(context, DataConfig.GetString(context, "SERVER") + "/" + name, entity, contentType, responseHandler);
    }
}
