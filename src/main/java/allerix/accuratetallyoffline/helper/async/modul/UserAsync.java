/*
 * Sends user, vessel, voyage, session, download and sync requests as JSON POST bodies. Each method
 * puts its string arguments into a JSONObject under fixed field names and wraps the JSON text in a
 * StringEntity. It then passes the entity to AccurateRestClient.post with an endpoint name and a
 * JsonHttpResponseHandlerCustom bound to the caller's request code. Results therefore reach the
 * callback later through the handler. Errors from building the body are reported at once through
 * OnError, before any request or dialog starts.
 */
package allerix.accuratetallyoffline.helper.async.modul;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import allerix.accuratetallyoffline.helper.async.AccurateRestClient;
import allerix.accuratetallyoffline.helper.async.IRestClientCallback;
import allerix.accuratetallyoffline.helper.async.JsonHttpResponseHandlerCustom;
import allerix.accuratetallyoffline.helper.async.RestClient;

public class UserAsync extends RestClient {
    IRestClientCallback client;
    public UserAsync(IRestClientCallback _client){

        super(_client);
        // Holds the same object as the inherited Client, and the methods below read only this
        // field.
        this.client = _client;
    }

    /**
     * For example, Login(7, "a", "b") posts {"username":"a","password":"b"} under "login", and the
     * reply arrives as OnSuccess(7, body) or OnError(7, message).
     */
    public void Login(int requestCode, String username, String password){
        JSONObject jsonParams = new JSONObject();

        try {
            // On Android, putting a null value removes the key, so a null argument leaves that
            // field out of the body instead of sending JSON null.
            jsonParams.put("username",username);
            jsonParams.put("password", password);

            // The one-argument StringEntity encodes with the library's default charset, and its
            // constructor declares the UnsupportedEncodingException caught below.
            StringEntity entity = new StringEntity(jsonParams.toString());

            AccurateRestClient.post(client.GetActivity(),"login",entity, "application/json" ,
                    new JsonHttpResponseHandlerCustom(client, "Loading", requestCode));


        }catch (JSONException ex) {
            // Local failures use an "Error : " prefix, which sets them apart from the handler's
            // "Server error " messages.
            client.OnError(requestCode, "Error : " + ex.getMessage());
        } catch (UnsupportedEncodingException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        }
    }

    public void Vessel(int requestCode, String port, String cyd){
        JSONObject jsonParams = new JSONObject();
        try{
            jsonParams.put("port",port);
            jsonParams.put("cyd", cyd);

            StringEntity entity = new StringEntity(jsonParams.toString());

            AccurateRestClient.post(client.GetActivity(),"VesselList",entity, "application/json" ,
                    new JsonHttpResponseHandlerCustom(client, "Loading", requestCode));


        } catch (UnsupportedEncodingException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        } catch (JSONException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        }
    }

    public void Voyage(int requestCode, String vessel, String port, String cyd){
        JSONObject jsonParams = new JSONObject();
        try{
            jsonParams.put("vessel", vessel);
            jsonParams.put("port",port);
            jsonParams.put("cyd", cyd);

            StringEntity entity = new StringEntity(jsonParams.toString());

            AccurateRestClient.post(client.GetActivity(),"VoyageInfo",entity, "application/json" ,
                    new JsonHttpResponseHandlerCustom(client, "Loading", requestCode));


        } catch (UnsupportedEncodingException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        } catch (JSONException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        }
    }

    public void RequestSessionID(int requestCode, String vessel, String port, String cyd){
        JSONObject jsonParams = new JSONObject();
        try{
            jsonParams.put("vessel", vessel);
            jsonParams.put("port",port);
            jsonParams.put("cyd", cyd);

            StringEntity entity = new StringEntity(jsonParams.toString());

            AccurateRestClient.post(client.GetActivity(),"RequestSessionID",entity, "application/json" ,
                    new JsonHttpResponseHandlerCustom(client, "Loading", requestCode));


        } catch (UnsupportedEncodingException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        } catch (JSONException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        }
    }

    /**
     * Sends seven fields, the most of any request here. voyageBongkar and voyageMuat are passed as
     * separate values under their own keys.
     */
    public void Download(int requestCode,String vessel, String port, String cyd, String voyageBongkar, String voyageMuat, String user, String appVersion){
        JSONObject jsonParams = new JSONObject();
        try{
            jsonParams.put("vessel",vessel);
            jsonParams.put("port", port);
            jsonParams.put("cyd", cyd);
            jsonParams.put("voyageBongkar", voyageBongkar);
            jsonParams.put("voyageMuat", voyageMuat);
            jsonParams.put("user", user);
            jsonParams.put("appVersion", appVersion);

            StringEntity entity = new StringEntity(jsonParams.toString());

            AccurateRestClient.post(client.GetActivity(),"Download",entity, "application/json" ,
                    new JsonHttpResponseHandlerCustom(client, "Loading", requestCode));


        }catch (UnsupportedEncodingException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        } catch (JSONException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        }
    }

    public void Sync(int requestCode, String session, String user, String data){
        JSONObject jsonParams = new JSONObject();
        try{
            jsonParams.put("session", session);
            jsonParams.put("user", user);
            jsonParams.put("data", data);

            StringEntity entity = new StringEntity(jsonParams.toString());

            // Uses its own dialog title instead of "Loading". The data argument is placed as one
            // string value, so any JSON inside it is sent escaped, not nested.
            AccurateRestClient.post(client.GetActivity(),"Sync",entity, "application/json" ,
                    new JsonHttpResponseHandlerCustom(client, "Syncronize data ...", requestCode));


        }catch (UnsupportedEncodingException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        } catch (JSONException ex) {
            client.OnError(requestCode, "Error : " + ex.getMessage());
        }

    }

}
