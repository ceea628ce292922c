/*
 * Collects a fulfilment record for the schedule held in Constants.SCHEDULE and either submits it
 * through BranchPresenter.fulfilSchedule or stores it on the device for later. The record holds
 * volume, waybill number, representative name, note, four readings, two signatures and an optional
 * waybill photo. onCreate binds views and chooses between a waybill picker for DropOff runs and a
 * free-text field. It wires the buttons and starts two asynchronous loads: suggested volumes and
 * the schedule's waybill numbers. Signature and camera results arrive in onActivityResult, which
 * fills the bitmap and multipart fields that both buttons later read, so signatures must be
 * captured before either button does anything. getImageUri writes a bitmap to the media store and
 * returns null without write-storage permission, which both buttons report as a permission
 * problem.
 */
package ng.com.epump.truck;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.Base64Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.adapter.AutoSuggestAdapter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.FulfilmentResponse;
import ng.com.epump.truck.model.SaveFulfilmentObject;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.ScheduleRunType;
import ng.com.epump.truck.model.Util;
import ng.com.epump.truck.model.WaybillResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * State lives in fields because the button lambdas, presenter callbacks and onActivityResult run
 * as separate calls that must share it.
 */
public class ScheduleFulfilmentActivity extends AppCompatActivity {
    AutoCompleteTextView txtVolume;
    EditText txtWaybillNo;
    EditText txtRepName;
    EditText txtNote;
    EditText txtUllage;
    EditText txtNH;
    EditText txtLH;
    EditText txtOH;
    LinearLayout layoutImages;
    LinearLayout btnUpload;
    ListView wayBillListView;
    ArrayAdapter<String> waybillAdapter;
    /**
     * getWaybills replaces this list on a non-empty response, and the picker reads the field at
     * each click, so it shows whichever list is current at that moment.
     */
    ArrayList<String> waybillNumbers;
    Dialog dialog;
    /**
     * Built in onActivityResult under the form name PrimaryWaybill when a camera photo is taken;
     * if no photo is taken it stays null and is still passed to fulfilSchedule.
     */
    MultipartBody.Part primaryWaybill;
    /**
     * Filled from signature results with request codes 111 and 112; both buttons stop with a toast
     * while either signature bitmap is null.
     */
    Bitmap driverBitmap;
    Bitmap managerBitmap;
    /**
     * Camera thumbnail from request code 100; it goes only into the saved object, where it may be
     * null.
     */
    Bitmap waybillBitmap;
    Dialog loader;
    Button btnSubmit;
    Button btnSave;
    TextView txtDepotAddress;
    Context context;
    Activity activity;
    Schedule schedule;
    AlertDialog alert;
    TextView wayBillSelector;
    ImageView imgDriver, imgManager;
    ImageView uploadedImage;
    BranchPresenter presenter;
    /**
     * Rebuilt on every submit press from freshly written media-store copies of the signatures.
     */
    MultipartBody.Part driverFile;
    MultipartBody.Part managerFile;
    /**
     * Used both for the permission requests and as one of the codes checked in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static String[] PERMISSIONS={
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * The credentialFile preferences also hold the SAVED_FULFILLMENTS queue that btnSave appends
     * to; the single editor is reused for every write.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_fulfilment);
        activity = this;
        context = this;
        preferences = getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = preferences.edit();
        presenter = new BranchPresenter(activity);
        btnUpload = findViewById(R.id.btnUpload);
        layoutImages = findViewById(R.id.layoutImages);
        uploadedImage = findViewById(R.id.uploadedImage);
        txtVolume = findViewById(R.id.txtVolume);
        txtWaybillNo = findViewById(R.id.txtWaybillNo);
        txtRepName = findViewById(R.id.txtRepName);
        txtNote = findViewById(R.id.txtNote);
        txtUllage = findViewById(R.id.txtUllage);
        txtNH = findViewById(R.id.txtNH);
        txtLH = findViewById(R.id.txtLH);
        txtOH = findViewById(R.id.txtOH);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSave = findViewById(R.id.btnSave);
        txtDepotAddress = findViewById(R.id.txtDepotAddress);
        imgDriver = findViewById(R.id.imgDriver);
        imgManager = findViewById(R.id.imgManager);
        wayBillSelector = findViewById(R.id.wayBillSelector);
        // The schedule comes from a static holder that must be set before this screen starts,
        // because the next line dereferences it.
        schedule = Constants.SCHEDULE;
        Schedule.Destination destination = schedule.getScheduleDestination();
        // DropOff runs hide the text field and show the picker instead; the hidden field still
        // receives the picked number, because both buttons read the waybill number only from
        // txtWaybillNo.
        if (schedule.getScheduleRunType() == ScheduleRunType.DropOff.ordinal()) {
            wayBillSelector.setVisibility(View.VISIBLE);
            txtWaybillNo.setVisibility(View.GONE);
        }else {
            wayBillSelector.setVisibility(View.GONE);
            txtWaybillNo.setVisibility(View.VISIBLE);
        }
        // Stays empty when there is no destination; otherwise, for example, name A, address B and
        // state C give "A, B, C".
        String address = "";
        if (destination != null) {
            address = String.format("%s, %s, %s", destination.getName(), destination.getAddress(), destination.getState());
        }
        txtDepotAddress.setText(address);
        // One loader dialog serves both buttons, so it also shows the submitting text while
        // saving.
        loader = Util.loader("Submitting waybill...", activity);
        // Request code 111 marks the driver signature in onActivityResult.
        imgDriver.setOnClickListener(v -> {
            Intent intent = new Intent(context, SignatureActivity.class);
            startActivityForResult(intent, 111);
        });
        // Request code 112 marks the manager signature in onActivityResult.
        imgManager.setOnClickListener(v -> {
            Intent intent = new Intent(context, SignatureActivity.class);
            startActivityForResult(intent, 112);
        });
        // Checks run in order: both signatures present, both media-store writes returned a URI,
        // and volume above zero. A zero or unparsable volume ends the press with no message and no
        // network call, even though the signature parts were already built.
        btnSubmit.setOnClickListener(v -> {
            String waybillNo = txtWaybillNo.getText().toString();
            double volume = 0;
            String inputVol = txtVolume.getText().toString();
            String ullage = txtUllage.getText().toString();
            String nh = txtNH.getText().toString();
            String lh = txtLH.getText().toString();
            String oh = txtOH.getText().toString();
            String repName = txtRepName.getText().toString();
            // Non-numeric text, such as a lone ".", leaves the volume at 0.
            if (!inputVol.isEmpty()) {
                try {
                    volume = Double.parseDouble(inputVol);
                } catch (NumberFormatException ignored) {
                }
            }
            String note = txtNote.getText().toString();
            if (driverBitmap != null && managerBitmap != null) {
                Uri driverUri = getImageUri(context, driverBitmap);
                Uri managerUri = getImageUri(context, managerBitmap);
                uploadedImage.setImageURI(driverUri);
                File file;
                RequestBody requestImage;
                if (driverUri != null && managerUri != null) {
                    // The path from Util.getRealPathFromURI backs a File that the request body
                    // streams; the two signature parts go under the form names WayBillDoc and
                    // ManagerSignature.
                    file = new File(Util.getRealPathFromURI(driverUri, context));
                    requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    driverFile = MultipartBody.Part.createFormData("WayBillDoc", file.getName(), requestImage);
                    file = new File(Util.getRealPathFromURI(managerUri, context));
                    requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    managerFile = MultipartBody.Part.createFormData("ManagerSignature", file.getName(), requestImage);
                    if (volume > 0) {
                        loader.show();
                        // Blank optional fields get defaults: the four readings become "0" and the
                        // rep name and note become "N/A", so the presenter never receives an empty
                        // string for them.
                        if (ullage.isEmpty()) {
                            ullage = "0";
                        }
                        if (nh.isEmpty()) {
                            nh = "0";
                        }
                        if (lh.isEmpty()) {
                            lh = "0";
                        }
                        if (oh.isEmpty()) {
                            oh = "0";
                        }
                        if (repName.isEmpty()) {
                            repName = "N/A";
                        }
                        if (note.isEmpty()) {
                            note = "N/A";
                        }
                        // The waybill number may be empty if nothing was picked or typed, and
                        // primaryWaybill is null when no photo was taken. On success the alert
                        // leads back to ScheduleActivity and finishes this screen.
                        presenter.fulfilSchedule(schedule.getId(), waybillNo, volume, note, repName, ullage, nh, lh, oh, driverFile, managerFile, primaryWaybill, new Callbacks.OnScheduleFulfilmentComplete() {
                            @Override
                            public void onSuccess(FulfilmentResponse response, String message) {
                                loader.dismiss();
                                alert = Util.alert("Success", "Schedule Fulfilled", activity, v -> {
                                    alert.dismiss();
                                    Intent intent = new Intent(context, ScheduleActivity.class);
                                    startActivity(intent);
                                    finish();
                                }, true);
                            }

                            @Override
                            public void onError(String title, String message) {
                                loader.dismiss();
                                // Only the title is shown, and the form keeps its values and
                                // signatures so the user can press again.
                                alert = Util.alert("Error", title, activity, v -> {
                                    alert.dismiss();
                                }, false);
                            }
                        });
                    }
                } else {
                    Toast.makeText(activity, "Kindly Allow Storage Permission", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(activity,
                        "Your signature is compulsory for the form to be submitted",
                        Toast.LENGTH_LONG).show();
            }
        });
        // Runs the same checks and defaults as submit but uploads nothing. The bitmaps go into a
        // SaveFulfilmentObject, which is Java-serialized, Base64-encoded and appended to a JSON
        // string array under SAVED_FULFILLMENTS. Here the media-store writes serve only as the
        // permission check and the preview.
        btnSave.setOnClickListener(v -> {
            String waybillNo = txtWaybillNo.getText().toString();
            double volume = 0;
            String inputVol = txtVolume.getText().toString();
            String ullage = txtUllage.getText().toString();
            String nh = txtNH.getText().toString();
            String lh = txtLH.getText().toString();
            String oh = txtOH.getText().toString();
            String repName = txtRepName.getText().toString();
            // Non-numeric text, such as a lone ".", leaves the volume at 0.
            if (!inputVol.isEmpty()) {
                try {
                    volume = Double.parseDouble(inputVol);
                } catch (NumberFormatException ignored) {
                }
            }
            String note = txtNote.getText().toString();
            if (driverBitmap != null && managerBitmap != null) {
                Uri driverUri = getImageUri(context, driverBitmap);
                Uri managerUri = getImageUri(context, managerBitmap);
                uploadedImage.setImageURI(driverUri);
                if (driverUri != null && managerUri != null) {
                    if (volume > 0) {
                        loader.show();
                        if (ullage.isEmpty()) {
                            ullage = "0";
                        }
                        if (nh.isEmpty()) {
                            nh = "0";
                        }
                        if (lh.isEmpty()) {
                            lh = "0";
                        }
                        if (oh.isEmpty()) {
                            oh = "0";
                        }
                        if (repName.isEmpty()) {
                            repName = "N/A";
                        }
                        if (note.isEmpty()) {
                            note = "N/A";
                        }
                        // waybillBitmap is stored as is, so a saved entry without a photo carries
                        // null there.
                        SaveFulfilmentObject saveFulfilmentObject = new SaveFulfilmentObject();
                        saveFulfilmentObject.setScheduleId(schedule.getId());
                        saveFulfilmentObject.setDriver(driverBitmap);
                        saveFulfilmentObject.setManager(managerBitmap);
                        saveFulfilmentObject.setWaybill(waybillBitmap);
                        saveFulfilmentObject.setWayBillNo(waybillNo);
                        saveFulfilmentObject.setVolume(volume);
                        saveFulfilmentObject.setNote(note);
                        saveFulfilmentObject.setRepName(repName);
                        saveFulfilmentObject.setLh(lh);
                        saveFulfilmentObject.setNh(nh);
                        saveFulfilmentObject.setOh(oh);
                        saveFulfilmentObject.setUllage(ullage);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        try {
                            // writeObject needs SaveFulfilmentObject and everything it holds to be
                            // serializable. Any exception lands in the catch and shows a Failed
                            // alert with its message; a failure before the commit leaves the
                            // stored queue unchanged.
                            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                            objectOutputStream.writeObject(saveFulfilmentObject);
                            objectOutputStream.flush();
                            String encoded = Base64Utils.encode(byteArrayOutputStream.toByteArray());
                            // A missing key reads as "[]", so the first save starts a fresh list;
                            // a queue holding one entry becomes a two-entry array after this
                            // append. commit writes synchronously, so the entry is on disk before
                            // the success alert appears.
                            ArrayList<String> stringList = new Gson().fromJson(preferences.getString("SAVED_FULFILLMENTS", "[]"), new TypeToken<List<String>>() {
                            }.getType());
                            stringList.add(encoded);
                            editor.putString("SAVED_FULFILLMENTS", new Gson().toJson(stringList)).commit();
                            loader.dismiss();
                            alert = Util.alert("Success", "Details saved and to be pushed to the cloud later.", activity, view -> {
                                alert.dismiss();
                                Intent intent = new Intent(context, ScheduleActivity.class);
                                startActivity(intent);
                                finish();
                            }, true);
                        }catch (Exception e){
                            e.printStackTrace();
                            loader.dismiss();
                            alert = Util.alert("Failed", e.getMessage(), activity, view -> {
                                alert.dismiss();
                            }, false);
                        }
                    }
                } else {
                    Toast.makeText(activity, "Kindly Allow Storage Permission", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(activity,
                        "Your signature is compulsory for the form to be submitted",
                        Toast.LENGTH_LONG).show();
            }
        });
        // Without write permission the press only requests the three PERMISSIONS and does not open
        // the camera, so the user must press again after granting. With permission the camera
        // result comes back under request code 100.
        btnUpload.setOnClickListener(v -> {
            if (ActivityCompat.checkSelfPermission( activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,PERMISSIONS,REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 100);
            }

        });
        preloadVolume();
        // The picker opens only for DropOff runs; for other runs the selector is hidden anyway.
        wayBillSelector.setOnClickListener(v -> {
            if (schedule.getScheduleRunType() == ScheduleRunType.DropOff.ordinal()) {
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.waybill_dialog_searchable_spinner);

                // setLayout takes pixels, so the dialog is 650 by 800 pixels regardless of screen
                // density.
                dialog.getWindow().setLayout(650, 800);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                EditText editText = dialog.findViewById(R.id.edit_text);
                wayBillListView = dialog.findViewById(R.id.list_view);

                // The adapter is built at click time from the current waybillNumbers, so a list
                // that arrives after onCreate is still shown. Picking an item fills both the
                // hidden field and the selector.
                waybillAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, waybillNumbers);
                wayBillListView.setAdapter(waybillAdapter);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filtering runs asynchronously, and getItem in the click handler reads
                        // the filtered list, so a clicked position maps to the item the user sees.
                        waybillAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                wayBillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        txtWaybillNo.setText(waybillAdapter.getItem(position));
                        wayBillSelector.setText(waybillAdapter.getItem(position));
                        dialog.dismiss();
                    }
                });
            }
        });
        // Set after the listeners are attached but before getWaybills, so the picker has an empty,
        // non-null list until the request answers; an empty response keeps that empty list.
        waybillNumbers = new ArrayList<>();
        getWaybills();
        // At startup only the missing permissions among camera and write storage are requested, in
        // one request.
        ArrayList<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CAMERA);
        }
    }

    /**
     * Fetches suggested volumes and attaches them as drop-down suggestions that appear after one
     * typed character. On error the field stays a plain text box and no message is shown.
     */
    private void preloadVolume() {
        presenter.getVolumes(new Callbacks.OnMPropertiesLoadComplete(){

            @Override
            public void onSuccess(List<String> response, String message) {
                AutoSuggestAdapter autoSuggestAdapter = new AutoSuggestAdapter(context, android.R.layout.simple_dropdown_item_1line, response);
                txtVolume.setAdapter(autoSuggestAdapter);
                txtVolume.setThreshold(1);
            }

            @Override
            public void onError(String title, String message) {

            }
        });
    }

    /**
     * Loads the waybill numbers for this schedule so the DropOff picker can offer them.
     */
    private void getWaybills() {
        presenter.getWayBills(schedule.getId(), new Callbacks.OnWaybillsComplete(){

            @Override
            public void onSuccess(List<WaybillResponse> waybillResponseList, String message) {
                // An empty response leaves the current list untouched rather than clearing it.
                if (waybillResponseList.size() > 0){
                    waybillNumbers = new ArrayList<>();
                    for (WaybillResponse waybillResponse : waybillResponseList){
                        waybillNumbers.add(waybillResponse.getWaybillNo());
                    }
                }
            }

            @Override
            public void onError(String title, String message) {
                // On failure the screen switches to free-text waybill entry, even for DropOff
                // runs, so a number can still be typed.
                Toast.makeText(activity, "Unable to fetch way bills", Toast.LENGTH_LONG).show();
                txtWaybillNo.setVisibility(View.VISIBLE);
                wayBillSelector.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dispatches on the request code: 100 is the camera photo, 111 the driver signature and 112
     * the manager signature.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            uploadedImage.setVisibility(View.VISIBLE);
            if (data.getExtras() != null) {
                // ACTION_IMAGE_CAPTURE started without an output URI returns a small thumbnail
                // bitmap in the "data" extra.
                waybillBitmap = (Bitmap) data.getExtras().get("data");
                if (waybillBitmap != null) {
                    Uri tempUri = getImageUri(context, waybillBitmap);
                    uploadedImage.setImageURI(tempUri);
                    File file = new File(Util.getRealPathFromURI(tempUri, context));
                    RequestBody requestImage = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // The photo is written to the media store first so it has a file path that the
                    // PrimaryWaybill part can stream.
                    primaryWaybill = MultipartBody.Part.createFormData("PrimaryWaybill", file.getName(), requestImage);
                }
            }
        }else if (requestCode == REQUEST_CAMERA){
            if (resultCode == Activity.RESULT_OK) {
                Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 100);
            }
        }else if (requestCode == 111) {
            if(resultCode == Activity.RESULT_OK){
                // The BitmapImage extra holds encoded image bytes, which BitmapFactory decodes
                // into the bitmap the buttons check.
                byte[] img =data.getByteArrayExtra("BitmapImage");
                driverBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                imgDriver.setImageBitmap(driverBitmap);
            }
        }else if (requestCode == 112){
            if(resultCode == Activity.RESULT_OK){
                byte[] img =data.getByteArrayExtra("BitmapImage");
                managerBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                imgManager.setImageBitmap(managerBitmap);
            }
        }
    }

    /**
     * With write permission, insertImage saves inImage to the media store titled by the first UUID
     * segment, the eight hex digits before the first dash. Without permission it returns null,
     * which both buttons report as a storage-permission problem.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String uniqueID = UUID.randomUUID().toString();
            String[] split = uniqueID.split("-");
            String title = split[0];
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, title, null);
            return Uri.parse(path);
        }else {
            return null;
        }
    }
}
