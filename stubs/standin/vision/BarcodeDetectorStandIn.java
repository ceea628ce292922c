/*
 * Stand-in for the Play services app's barcode engine, which BarcodeDetector reaches through the
 * Play services app (absent here), as a Robolectric shadow of BarcodeDetector: it reads the code
 * that CameraStandIn wrote into the frame's grey plane and reports it as a QR code. Apply with
 * @Config(shadows = ...).
 */
package standin.vision;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@Implements(BarcodeDetector.class)
public class BarcodeDetectorStandIn {

    @Implementation
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        ByteBuffer grey = frame.getGrayscaleImageData();
        if (grey != null && grey.limit() > 2 && grey.get(0) == 'Q') {
            byte[] text = new byte[grey.get(1) & 0xff];
            for (int i = 0; i < text.length; i++) text[i] = grey.get(2 + i);
            Barcode barcode = new Barcode();
            barcode.format = Barcode.QR_CODE;
            barcode.valueFormat = Barcode.TEXT;
            barcode.rawValue = barcode.displayValue = new String(text, StandardCharsets.UTF_8);
            found.append(0, barcode);
        }
        return found;
    }

    @Implementation
    public boolean isOperational() {
        return true;
    }
}
