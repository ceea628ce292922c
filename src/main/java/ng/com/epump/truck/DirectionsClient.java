package ng.com.epump.truck;

import com.google.maps.GeoApiContext;
import com.google.maps.OkHttpRequestHandler;

import okhttp3.HttpUrl;

/**
 * The context of the Directions web API client. Its requests go to the server setting BASE_URL
 * (scheme, host and port), or, when that is empty, to the client's own Google address, with the
 * key in API_KEY.
 */
public final class DirectionsClient {
    /** The Maps API key; the client accepts only keys that start with "AIza". */
    public static String API_KEY = "YOUR_MAPS_API_KEY";
    /** The Directions server; empty: the client's own. */
    public static String BASE_URL = "";

    private DirectionsClient() {
    }

    public static GeoApiContext context() {
        OkHttpRequestHandler.Builder handler = new OkHttpRequestHandler.Builder();
        handler.okHttpClientBuilder().addInterceptor(chain -> {
            if (BASE_URL.isEmpty()) return chain.proceed(chain.request());
            HttpUrl base = HttpUrl.get(BASE_URL);
            HttpUrl url = chain.request().url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        });
        return new GeoApiContext.Builder(handler).apiKey(API_KEY).build();
    }
}
