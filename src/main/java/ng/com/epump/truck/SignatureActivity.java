/*
 * SignatureView collects every touch point into one Path and repaints after each touch event;
 * clear empties the path. On save, getSignature renders the view at its current size into a
 * bitmap, which is compressed to PNG and returned as the result.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

/**
 * A pad to sign on. Save returns RESULT_OK with "BitmapImage", the PNG bytes of the signature as
 * drawn; back returns RESULT_CANCELED.
 */
public class SignatureActivity extends AppCompatActivity {
    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        signatureView = findViewById(R.id.signatureView);
        Button btnClear = findViewById(R.id.btnClear);
        Button btnSave = findViewById(R.id.btnSave);
        btnClear.setOnClickListener(v -> signatureView.clear());
        btnSave.setOnClickListener(v -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            signatureView.getSignature().compress(Bitmap.CompressFormat.PNG, 100, bytes);
            setResult(Activity.RESULT_OK, new Intent().putExtra("BitmapImage", bytes.toByteArray()));
            finish();
        });
    }

    /** Draws the strokes of a finger or pen in black on white. */
    public static class SignatureView extends View {
        /**
         * One Path holds all strokes; each ACTION_DOWN starts a new sub-path with moveTo, so
         * separate strokes are not joined.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only DOWN and MOVE change the path; UP and other actions just redraw.
            if (event.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(event.getX(), event.getY());
            else if (event.getAction() == MotionEvent.ACTION_MOVE) path.lineTo(event.getX(), event.getY());
            invalidate();
            // Returning true keeps the view receiving the rest of the gesture; otherwise no MOVE
            // events would follow the DOWN.
            return true;
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap getSignature() {
            // Width and height are 0 before layout, and createBitmap rejects a zero size; Math.max
            // gives a 1x1 image instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw calls onDraw, so the bitmap gets the white background as well as the strokes.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
