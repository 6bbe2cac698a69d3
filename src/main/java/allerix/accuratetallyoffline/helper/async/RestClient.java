/*
 * Base class that holds the callback that subclasses report request outcomes to.
 */
package allerix.accuratetallyoffline.helper.async;

public class RestClient {
    public IRestClientCallback Client;

    public RestClient(){

    }

    public RestClient(IRestClientCallback _client){
        Client = _client;
    }


}
