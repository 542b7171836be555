package com.app.eduworld.utilities;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

/**
 * Calls a web service with the added parameters, form-encoded. getResponse() gives the body of the
 * answer, or an empty text when the request failed, which the callers' JSON parsing then treats as
 * a failure.
 */
public class RestClient {

    public enum RequestMethod {
        POST
    }

    private final String url;
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private String response = "";

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public String getResponse() {
        return response;
    }

    public void Execute(RequestMethod method) throws Exception {
        response = "";
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpClient client = new DefaultHttpClient();
        HttpResponse httpResponse = client.execute(post);
        if (httpResponse.getEntity() != null) {
            response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        }
        client.getConnectionManager().shutdown();
    }
}
