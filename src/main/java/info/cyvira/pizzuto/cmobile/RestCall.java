package info.cyvira.pizzuto.cmobile;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET used by the uploads. It must run off the main thread (the callers use
 * AsyncTask.doInBackground).
 */
public class RestCall {

    public static String get(OkHttpClient client, String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
