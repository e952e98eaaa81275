// Stand-in for Fast Android Networking's Rx2 entry: builds POST requests run by AndroidNetworking's client.
package com.rx2androidnetworking;

public class Rx2AndroidNetworking {
    public static Rx2ANRequest.PostRequestBuilder post(String url) {
        return new Rx2ANRequest.PostRequestBuilder(url);
    }
}
