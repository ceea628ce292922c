/*
 * Uploads fulfilment records kept in a queue in preferences. Each start of the service posts a
 * pass to a background handler thread. The pass reads the JSON list of Base64 strings stored under
 * SAVED_FULFILLMENTS and decodes each string into a SaveFulfilmentObject. It writes the object's
 * bitmaps into MediaStore to get files, and hands them as multipart parts to
 * BranchPresenter.fulfilSchedule. The queue preference is the shared state, and the success
 * callback rewrites it. The sending set keeps one entry from being uploaded twice at once. Android
 * runs onCreate before onStartCommand, so the handler and preferences exist when a pass is posted.
 */
package ng.com.epump.truck.Service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.Base64Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.FulfilmentResponse;
import ng.com.epump.truck.model.SaveFulfilmentObject;
import ng.com.epump.truck.model.Util;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadTransactionService extends Service {
    /**
     * The "credentialFile" preferences hold the upload queue, and every success callback writes
     * through the one shared editor.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String savedTrans;
    String email, password;
    Gson gson;
    BranchPresenter presenter;
    Context context;

    /**
     * Each iteration rebuilds these parts and passes them straight to the presenter, so no
     * callback reads them afterwards.
     */
    MultipartBody.Part driverFile, managerFile, primaryWaybill;
    HandlerThread thread;
    Handler handler;
    /** Entries whose upload is under way, which a new start leaves alone. */
    final Set<String> sending = Collections.synchronizedSet(new HashSet<>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        gson = new Gson();
        context = this;
        preferences = getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = preferences.edit();
        presenter = new BranchPresenter(UploadTransactionService.this);

        // Background priority keeps decoding and image writes off the main thread, where
        // onStartCommand runs.
        thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());

        Log.d("onCreate()", "After service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit() drops passes still waiting in the handler; their entries are removed only on
        // success, so they stay queued for a later start.
        thread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        savedTrans = preferences.getString("SAVED_FULFILLMENTS", "[]");

        // The queue is read and its entries decoded, stored and sent on the service's thread, one
        // start after the other.
        handler.post(() -> {
            // The queue is reread here rather than taken from savedTrans, so the pass sees it as
            // it stands when the pass runs.
            ArrayList<String> list = gson.fromJson(preferences.getString("SAVED_FULFILLMENTS", "[]"), new TypeToken<List<String>>() {
            }.getType());
            if (list != null && list.size() > 0)
                for (String entry : list) {
                    // Empty entries, and those still being sent, are skipped but stay in the queue.
                    if (!entry.isEmpty() && !sending.contains(entry)) {
                        try{

                            // Each entry is a Base64 string of a Java-serialized
                            // SaveFulfilmentObject; a bad string or another class throws into the
                            // catch, leaving the entry queued.
                            byte [] buff = Base64Utils.decode(entry);
                            ByteArrayInputStream bais = new ByteArrayInputStream(buff);
                            ObjectInputStream ois = new ObjectInputStream(bais);

                            SaveFulfilmentObject object = (SaveFulfilmentObject) ois.readObject();

                            bais.close();
                            ois.close();

                            if (object != null) {
                                // Each call inserts a new image into MediaStore and gives null
                                // when storage permission is missing or the write fails.
                                Uri driver = getImageUri(object.getDriver());
                                Uri manager = getImageUri(object.getManager());
                                Uri waybillUri = getImageUri(object.getWaybill());

                                // Both the driver and manager images are required; without either,
                                // nothing is sent and the entry stays queued for a later start.
                                if (driver != null && manager != null) {
                                    // The content URI is turned into a file path so the request
                                    // body can read the image from disk.
                                    File file = new File(Util.getRealPathFromURI(driver, UploadTransactionService.this));
                                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                                    driverFile = MultipartBody.Part.createFormData("WayBillDoc", file.getName(), requestFile);

                                    File file2 = new File(Util.getRealPathFromURI(manager, UploadTransactionService.this));
                                    RequestBody requestFile2 = RequestBody.create(MediaType.parse("multipart/form-data"), file2);
                                    managerFile = MultipartBody.Part.createFormData("ManagerSignature", file2.getName(), requestFile2);

                                    // The waybill image is this entry's own: null when it has none.
                                    primaryWaybill = null;
                                    if (waybillUri != null) {
                                        File file3 = new File(Util.getRealPathFromURI(waybillUri, UploadTransactionService.this));
                                        RequestBody requestFile3 = RequestBody.create(MediaType.parse("multipart/form-data"), file3);
                                        primaryWaybill = MultipartBody.Part.createFormData("PrimaryWaybill", file3.getName(), requestFile3);
                                    }

                                    // An entry whose volume is zero or less is not uploaded, so
                                    // this pass never removes it from the queue.
                                    if (object.getVolume() > 0) {
                                        // Marked before the request starts, so a start that runs
                                        // before the callback skips it. If the same string is
                                        // queued twice, the second copy is skipped in this pass.
                                        // Success removes only the first equal string, so the
                                        // other copy is sent on a later start.
                                        sending.add(entry);
                                        presenter.fulfilSchedule(object.getScheduleId(), object.getWayBillNo(), object.getVolume(), object.getNote(),
                                                object.getRepName(), object.getUllage(), object.getNh(), object.getLh(), object.getOh(), driverFile,
                                                managerFile, primaryWaybill, new Callbacks.OnScheduleFulfilmentComplete() {
                                                    @Override
                                                    public void onSuccess(FulfilmentResponse response, String message) {
                                                        // Only success removes the entry from the queue as it
                                                        // stands now, with entries saved since, and writes it
                                                        // back. commit() writes synchronously. On error the
                                                        // entry stays for the next start. Either way the
                                                        // images stored for the upload are removed.
                                                        ArrayList<String> queued = gson.fromJson(preferences.getString("SAVED_FULFILLMENTS", "[]"), new TypeToken<List<String>>() {
                                                        }.getType());
                                                        queued.remove(entry);
                                                        editor.putString("SAVED_FULFILLMENTS", gson.toJson(queued));
                                                        editor.commit();
                                                        sending.remove(entry);
                                                        for (Uri uri : new Uri[]{driver, manager, waybillUri}) if (uri != null) getContentResolver().delete(uri, null, null);
                                                    }

                                                    @Override
                                                    public void onError(String message, String title) {
                                                        sending.remove(entry);
                                                        for (Uri uri : new Uri[]{driver, manager, waybillUri}) if (uri != null) getContentResolver().delete(uri, null, null);
                                                    }
                                                });
                                    }
                                }
                            }


                        }catch (Exception e){
                            // Any decoding or file error is printed, and the loop moves on to the
                            // next entry.
                            e.printStackTrace();
                        }
                    }
                }
        });
        // START_STICKY asks the system to restart the service after it is killed, so the queue is
        // retried then; the intent is never read.
        return START_STICKY;
    }

    /**
     * Stores the bitmap in the shared image store and returns its content URI. The title is the
     * first group of a random UUID, eight hex characters. Returns null without write permission or
     * on any exception, such as a null bitmap.
     */
    private Uri getImageUri(Bitmap bitmap) {
        try {
            Context inContext = getApplicationContext();
            if (ActivityCompat.checkSelfPermission(inContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                String title = UUID.randomUUID().toString().split("-")[0];
                String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), bitmap, title, null);
                return Uri.parse(path);
            }
        } catch (Exception e) {
        }

        return null;
    }
}
