package ng.com.epump.truck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ng.com.epump.truck.model.Constants;

/**
 * The sale-mode choice: voucher, fuel card, phone (QuickFuel) or bank card (POS). The chosen
 * method goes on to the pump list, which routes the picked pump to that sale screen.
 */
public class TransactionModeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_mode);

        findViewById(R.id.btnVoucher).setOnClickListener(choose("voucher"));
        findViewById(R.id.btnCard).setOnClickListener(choose("card"));
        findViewById(R.id.btnPhone).setOnClickListener(choose("phone"));
        findViewById(R.id.btnPos).setOnClickListener(choose("pos"));
    }

    private View.OnClickListener choose(final String method) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.ACTION = "sales";
                Constants.METHOD = method;
                Intent intent = new Intent(TransactionModeActivity.this, SalesPumpActivity.class);
                intent.putExtra("action", Constants.ACTION);
                intent.putExtra("method", Constants.METHOD);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
    }
}
