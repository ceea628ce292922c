package ng.com.epump.truck;

import android.app.Application;

import okhttp3.internal.platform.Platform;
import retrofit2.Retrofit;

/**
 * The application under Robolectric (robolectric.properties). Retrofit chooses where its callbacks
 * run from the VM's name: on a device (Dalvik) they come on the main thread, on the JVM on OkHttp's
 * threads. So that screens get their replies on the main thread as on a device, Retrofit is first
 * loaded here while the VM is named Dalvik; OkHttp is loaded before, to keep its JVM platform.
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
