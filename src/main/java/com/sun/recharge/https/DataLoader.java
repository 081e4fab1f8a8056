/*
 * Sends one form-encoded UTF-8 POST that asks for JSON and returns the response with its body
 * already read into memory. Each call uses a new client, which is shut down before the method
 * returns.
 */
package com.sun.recharge.https;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataLoader {

    public HttpResponse secureLoadData(String url, List<NameValuePair> params) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Accept", "application/json");
        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        try {
            HttpResponse response = httpclient.execute(httppost);
            if (response.getEntity() != null) {
                // read whole, so the connection can be released before the caller reads it
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } finally {
            // Runs whether execute returned or threw, so no call leaves its client's connections
            // open; exceptions still reach the caller.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
