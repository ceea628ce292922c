/*
 * Scans a QR or Data Matrix code with the camera and turns its text into pump Wi-Fi settings.
 * onCreate sets up the action bar, an alternative link to SalesPumpActivity and camera switching
 * by swipe or tap, then createCameraSource builds the detector and camera source. The camera
 * starts when the preview surface exists and camera permission is held, or later in
 * onRequestPermissionsResult. On a detection, a background thread may store SSID, password, IP and
 * pump name in Constants and call Util.connectAP, and the activity returns the raw code as
 * "barCode" and finishes; the receivedResponse flag is shared between these threads.
 */
package ng.com.epump.truck;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.OnSwipeTouchListener;
import ng.com.epump.truck.model.Util;

public class BarCodeActivity extends AppCompatActivity {
    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST = 1000;
    /** The pumps' access-point network, a setting: the scanned SSID's last part is the host. */
    public static String AP_NETWORK = "192.168.4.";
    private SurfaceView cameraPreview;
    private View lineView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private Context context;
    private Activity activity;
    private Camera mCamera;
    private CameraManager cameraManager;
    private Camera.Parameters parameters;
    /**
     * Set by the first connect thread that finds it false; a thread that finds it already true
     * does nothing.
     */
    private boolean receivedResponse = false;
    private TextView tvAlternative;
    private ImageView imgSwitchCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);
        activity = this;
        context = this;

        //Setting up the custom actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.barcode_activity_actionbar, null);
            //Setting up the title text and the back button
            TextView txtTitle = v.findViewById(R.id.txtTitle);
            txtTitle.setText(String.format("Buy Fuel"));

            ImageView imgBack = v.findViewById(R.id.imgBack);
            imgBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BarCodeActivity.super.onBackPressed();
                }
            });
            actionBar.setCustomView(v);
        }

        tvAlternative = findViewById(R.id.tvAlternative);
        tvAlternative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the scanner for SalesPumpActivity; with FLAG_ACTIVITY_CLEAR_TOP, an
                // existing SalesPumpActivity in the task gets the activities above it cleared, and
                // finish() drops this screen too.
                Intent i = new Intent(context, SalesPumpActivity.class);
                i.putExtra("action", Constants.ACTION);
                i.putExtra("method", Constants.METHOD);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        cameraPreview = findViewById(R.id.cameraPreview);
        // Swiping up or down on the preview toggles the camera exactly as the switch icon does.
        cameraPreview.setOnTouchListener(new OnSwipeTouchListener(BarCodeActivity.this) {
            @Override
            public void onSwipeTop() {
                switchCamera();
            }

            @Override
            public void onSwipeBottom() {
                switchCamera();
            }
        });
        lineView = findViewById(R.id.lineView);
        imgSwitchCamera = findViewById(R.id.imgSwitchCamera);
        imgSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
        // Must follow the cameraPreview lookup, because createCameraSource registers the surface
        // callback on its holder.
        createCameraSource();
    }

    private void createCameraSource() {
        // Limited to Data Matrix and QR codes; other barcode formats produce no detections.
        barcodeDetector = new
                BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.DATA_MATRIX | Barcode.QR_CODE)
                .build();


        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();


        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Without camera permission the request is made only on API 23 and later; the
                // camera is then started from onRequestPermissionsResult instead of here.
                if (ActivityCompat.checkSelfPermission(BarCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                    }
                } else {
                    try {
                        cameraSource.start(cameraPreview.getHolder());
                        // Runs after start, when the surface has been created, so
                        // cameraPreview.getHeight() used by animateLine is non-zero.
                        animateLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops the camera while there is no surface; it is started again only when
                // surfaceCreated runs.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    // Called for every non-empty detection, even one whose text has fewer than two
                    // fields.
                    Util.wifiManager(true, activity);
                    // Uses only the first detected code; its trimmed text is split on '|', so
                    // "PUMP-12|Pump 3" gives ["PUMP-12", "Pump 3"].
                    String[] barCode = barcodes.valueAt(0).displayValue.trim().split("\\|");
                    if (barCode.length >= 2) {
                        // Each detected frame can start a new thread, so the receivedResponse
                        // check limits the connection setup to a thread that sees the flag still
                        // false.
                        new Thread(() -> {
                            if (!receivedResponse) {
                                receivedResponse = true;
                                String ssid = barCode[0];
                                String[] ssids = ssid.trim().split("-");
                                String ipAddress = AP_NETWORK + ssids[ssids.length - 1];
                                String pumpName = barCode[1];
                                String password = "YOUR_AP_PASSWORD";
                                // The settings are written to the static Constants fields before
                                // connectAP is called with the same values.
                                Constants.SSID = ssid;
                                Constants.PASSWORD = password;
                                Constants.IP_ADDRESS = ipAddress;
                                Constants.PUMPNAME = pumpName;
                                Util.connectAP(ssid, password, false, activity, ipAddress, pumpName);
                            }
                        }).start();
                    }
                    // Runs whether or not the code had two fields, so any detection ends the
                    // scanner with RESULT_CANCELED and the trimmed text under "barCode".
                    Intent intent = new Intent();
                    intent.putExtra("barCode", barcodes.valueAt(0).displayValue.trim());
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Stops the current source and builds a new one on the same detector with the opposite facing:
     * back becomes front, any other facing becomes back. A 1600x1024 preview is requested, and the
     * line animation is not restarted here; start errors are only printed.
     */
    private void switchCamera() {
        cameraSource.stop();
        int camId = (cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK) ? CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK;
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setFacing(camId)
                .setRequestedPreviewSize(1600, 1024)
                .build();
        try {
            cameraSource.start(cameraPreview.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and the barcode detector with it.
        cameraSource.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Acts only on CAMERA_REQUEST when the first permission is CAMERA and it was granted; a
        // denial starts nothing.
        if (requestCode == CAMERA_REQUEST && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(android.Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //bind the camera
                    try {
                        cameraSource.start(cameraPreview.getHolder());
                        animateLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private void animateLine() {
        // Moves the line vertically from y=50 to height−50, e.g. a 1000 px preview sweeps 50→950
        // in 3 s, then back, forever.
        Animation animation = new TranslateAnimation(0, 0, 50, cameraPreview.getHeight() - 50);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        lineView.startAnimation(animation);
    }
}
