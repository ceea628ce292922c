/*
 * Builds the app's OkHttpClient. Every request first passes an application interceptor, and then a
 * network logger that records full bodies with the Authorization header masked. Unless the URL
 * names login or one of two POS paths, the interceptor reads the CREDENTIALS preferences and
 * either adds a bearer token or answers locally with a 401. A real 401 from the server sends
 * control to unAuthorizedAccess, which wipes the stored token and flag and opens LoginActivity.
 * The context given to the constructor is held for the client's lifetime and is used both for
 * preferences and for starting that screen.
 */
package ng.com.epump.truck.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ng.com.epump.truck.LoginActivity;
import ng.com.epump.truck.model.Constants;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkInterceptor{

    /**
     * May be an Activity or any other Context; unAuthorizedAccess checks which before it starts
     * the login screen.
     */
    private Context activity;

    public NetworkInterceptor(Context activity)
    {
        this.activity= activity;
    }

    /**
     * Each call builds a new client with its own connection pool, so connections are shared only
     * among requests made through the same returned instance.
     */
    public OkHttpClient Intercept() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and full request and response bodies; only Authorization is
        // masked, and every other header prints as sent.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Limits the client to HTTP/1.1, which OkHttp accepts because the list contains HTTP_1_1.
        builder.protocols(Util.immutableList(Protocol.HTTP_1_1));
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // This is a substring test on the whole lowercased URL, so a URL with "login"
                // anywhere, for example in a query such as ?next=login, also goes out with no
                // token.
                if (!original.url().toString().toLowerCase().contains("login") &&
                        !original.url().toString().toLowerCase().contains("pos/paymentnotification") &&
                        !original.url().toString().toLowerCase().contains("pos/getinformation")) {
                    // Preferences are read on every request, so a token saved after the client is
                    // built is used by the next call without rebuilding the client.
                    SharedPreferences sharedPref = activity.getSharedPreferences(Constants.CREDENTIALS, activity.MODE_PRIVATE);
                    // A missing token defaults to empty, so an AUTHORIZED session with no token
                    // sends the header "Bearer " with nothing after it.
                    String token = sharedPref.getString("ACCESS_TOKEN", "");
                    boolean status = sharedPref.getBoolean("AUTHORIZED", false);
                    // Without AUTHORIZED the request never reaches the network. A local 401 with
                    // an empty body is returned, and unAuthorizedAccess is not called for it.
                    if (status) {
                        // addHeader appends rather than replaces, so a request that already
                        // carries Accept or Authorization goes out with both values.
                        Request request = original.newBuilder()
                                .addHeader("Accept", "application/json")
                                .addHeader("Authorization", "Bearer " + token)
                                .build();
                        Response response;
                        try {
                            response = chain.proceed(request);

                            try {

                                // A server 401 clears the credentials and opens the login screen,
                                // yet the 401 response itself still flows back to the caller.
                                if (response.code() == 401) {
                                    unAuthorizedAccess();
                                }

                                // The whole body is read into memory as text and the response is
                                // rebuilt around a new body made from it, because bytes() closes
                                // the original; large downloads are therefore buffered in full.
                                // new String(byte[]) decodes with the platform default charset,
                                // which is UTF-8 on Android.
                                String content = new String(response.body().bytes());
                                response = response.newBuilder()
                                        .body(ResponseBody.create(response.body().contentType(), content))
                                        .build();
                            }
                            catch(Exception ex)
                            {

                            }

                            // If reading or rebuilding threw, the exception is dropped and the
                            // response from proceed is returned as it stood.
                            return response;
                        } catch (Exception e) {
                            // Network failures from proceed reach the caller unchanged.
                            throw e;
                        }

                    } else {
                        // Response.Builder.build needs a request, protocol, code and message, so
                        // all four are set here.
                        Response.Builder responseBuilder = new Response.Builder();
                        responseBuilder.code(401)
                                .protocol(Protocol.HTTP_2)
                                .message("Not Authorized")
                                .body(ResponseBody.create(null, ""))
                                .request(chain.request());
                        return responseBuilder.build();
                    }
                } else {
                    try {

                        // Excluded paths go out exactly as built, with no Accept or Authorization
                        // header, and a 401 on them does not call unAuthorizedAccess.
                        return chain.proceed(original);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
        }).addNetworkInterceptor(logging).connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
        try {
            return builder.build();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Does nothing when there is no context or the context is the login screen itself, so a 401
     * raised from LoginActivity does not reopen it.
     */
    private void unAuthorizedAccess()
    {
        if(activity!=null && !(activity instanceof LoginActivity)) {
            //Clear Authorization Data
            SharedPreferences.Editor editor = activity.getSharedPreferences(Constants.CREDENTIALS, activity.MODE_PRIVATE).edit();
            editor.remove("ACCESS_TOKEN");
            editor.remove("AUTHORIZED");
            // commit writes synchronously, so the token and flag are gone before the login screen
            // starts, and any later request gets the local 401 until they are saved again.
            editor.commit();

            Intent intent = new Intent(activity, LoginActivity.class);
            // If a LoginActivity is already in the task, CLEAR_TOP closes the activities above it
            // rather than stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A context that is no Activity, such as a service, can start a screen only in a new
            // task.
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The reason is passed under the key ACCESS; nothing in this class reads it back.
            intent.putExtra("ACCESS", "Unauthorized Access");
            activity.startActivity(intent);
            // An Activity context is finished, so Back does not return to the screen whose request
            // failed.
            if (activity instanceof Activity) {
                ((Activity) activity).finish();
            }
        }
    }
}
