/*
 * Holds one shared pair of Retrofit clients: one with a JSON converter for the API, and one with
 * an XML converter based at /upload/. Both run on OkHttp clients that add login, token and origin
 * headers to each request. A second interceptor watches for HTTP 401 and reports it to the
 * registered ResponseListeners, so screens learn of an expired session without checking every
 * call. Callers get the singleton through getInstance, then use getApiCaller or getRetrofitImage.
 */
package com.miritor.network.core;

import android.util.Log;

import com.miritor.utility.global;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class NetworkService {

    /**
     * Called from inside the interceptor, on whatever thread is running the HTTP call, so an
     * implementation that touches the UI must switch threads itself.
     */
    public interface ResponseListener {
        void onSessionExpired();
    }

    private static final String TAG = "NetworkService";
    /**
     * Read once when the class loads, so a later change to global.urlhost does not reach
     * mRetrofit, while mRetrofitImage reads the value when the singleton is built.
     */
    private static final String BASE_URL = global.urlhost;

    private static NetworkService mInstance;
    private Retrofit mRetrofit;
    private Retrofit mRetrofitImage;
    private ApiCaller apiCaller;

    /**
     * Notified on every 401 from either client. The loop walks a snapshot of this list, so a
     * listener may register or unregister from any thread, even from inside onSessionExpired.
     */
    private List<ResponseListener> listeners;



    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static NetworkService getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkService();
        }
        return mInstance;
    }

    /**
     * Each getOkHttpClient call builds a separate OkHttp client, so the two Retrofit instances do
     * not share a connection pool.
     */
    private NetworkService() {
        listeners = new CopyOnWriteArrayList<>();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(getOkHttpClient())
                .build();
        // Retrofit requires a base URL to end with a slash, which this one does. The non-strict
        // Simple XML converter skips elements the target class does not declare.
        mRetrofitImage = new Retrofit.Builder()
                .baseUrl(global.urlhost + "/upload/")
                .client(getOkHttpClient())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .build();
    }

    /**
     * Interceptors run in the order they are added: headers first, then logging, then the 401
     * check. So the log shows the added headers (token redacted), and the 401 check sees the
     * response nearest the network.
     */
    private OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep the auth token out of the request log
        loggingInterceptor.redactHeader("X-User-Token");
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // global.email and global.myToken are read on every request, so a new
                        // login takes effect without rebuilding the client.
                        Request request = chain.request().newBuilder()
                                .addHeader("X-User-Login", global.email)
                                .addHeader("X-User-Token", global.myToken)
                                .addHeader("Origin", "https://www.petapp.example")
                                .build();

                        return chain.proceed(request);
                    }
                })
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Response response = chain.proceed(chain.request());

                        // Only status 401 triggers the callback, and the response is still
                        // returned unchanged, so the caller also sees the failure.
                        if (response.code() == 401) {
                            sendSessionExpired();
                            Log.d(TAG, "User no logged in");
                        }

                        return response;
                    }
                });
        return httpClient.build();
    }

    private void sendSessionExpired() {
        // Listeners are called one after another, in the order they registered.
        for (ResponseListener listener : listeners) {
            listener.onSessionExpired();
        }
    }

    /**
     * The proxy is built from the interface annotations on first use and cached in apiCaller.
     */
    public ApiCaller getApiCaller() {
        if (apiCaller == null) {
            apiCaller = mRetrofit.create(ApiCaller.class);
        }
        return apiCaller;
    }

    /**
     * Registering the same listener twice makes it fire twice per 401, and one unregister removes
     * only one of those entries.
     */
    public void registerResponseListener(final ResponseListener responseListener) {
        listeners.add(responseListener);
    }

    public void unregisterResponseListener(final ResponseListener responseListener) {
        listeners.remove(responseListener);
    }

    /**
     * Returns the Retrofit instance itself, so callers create their own service interfaces against
     * the /upload/ base.
     */
    public Retrofit getRetrofitImage() {
        return mRetrofitImage;
    }

}
