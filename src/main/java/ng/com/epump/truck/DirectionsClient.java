package ng.com.epump.truck;

import com.google.maps.GeoApiContext;
import com.google.maps.OkHttpRequestHandler;

import ng.com.epump.truck.model.Constants;

import okhttp3.HttpUrl;

/**
 * The context of the Directions web API client. Its requests go to the server setting
 * Constants.BASE_URL (scheme, host and port), with the key in API_KEY.
 */
public final class DirectionsClient {
    /** The Maps API key; the client accepts only keys that start with "AIza". */
    public static String API_KEY = "YOUR_MAPS_API_KEY";

    private DirectionsClient() {
    }

    public static GeoApiContext context() {
        OkHttpRequestHandler.Builder handler = new OkHttpRequestHandler.Builder();
        handler.okHttpClientBuilder().addInterceptor(chain -> {
            HttpUrl base = HttpUrl.get(Constants.BASE_URL);
            HttpUrl url = chain.request().url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        });
        return new GeoApiContext.Builder(handler).apiKey(API_KEY).build();
    }
}
