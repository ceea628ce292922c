/*
 * End-to-end Robolectric tests of the sale screens for vouchers, fuel cards, phone wallets and
 * bank cards paid through a POS app, from picking a pump in SalesPumpActivity to the sale
 * finishing on the pump. Each test signs in with pumps, starts a PumpController, installs the pump
 * link through the Station helpers, and clears PosTerminal.printed; teardown undoes these steps in
 * reverse. Requests to the POS app go out as activities started for result, and pos() answers them
 * with PosTerminal's reply. fromPump injects pump messages as the link's local broadcast. Balances
 * and flags are then read back from the server's tables.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import ng.com.epump.truck.Service.TCPConnectionService;
import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.adapter.PumpAdapter;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Pump;
import standin.backend.BackendServer;
import standin.pos.PosTerminal;
import standin.pump.PumpController;

/** The sale screens from the pump list to the end of the sale, through the backend, pump and POS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    BackendServer backend;
    PumpController pump;

    @Before
    public void setUp() throws Exception {
        // signInWithPumps returns the server it used, which the tests keep for reading tables and
        // for teardown.
        backend = signInWithPumps();
        pump = PumpController.start();
        installLink();
        // printed is a static list, so receipts would otherwise carry over from earlier tests.
        PosTerminal.printed.clear();
    }

    @After
    public void tearDown() {
        // Undone in the reverse order of setUp.
        removeLink();
        pump.stop();
        backend.stop();
    }

    /** Opens the pump list for the method, picks the row and opens the sale screen it leads to. */
    <T extends Activity> T open(String method, int row, Class<T> screen) {
        // The static Constants.METHOD is set as well as the intent extra, before the list screen
        // is built.
        Constants.METHOD = method;
        Intent list = new Intent(app(), SalesPumpActivity.class).putExtra("action", "sales").putExtra("method", method);
        SalesPumpActivity pumps = Robolectric.buildActivity(SalesPumpActivity.class, list).setup().get();
        RecyclerView rv = pumps.findViewById(R.id.lvPump);
        // Exact 480x1600 specs give the RecyclerView a size, so rows are laid out and their
        // holders exist; otherwise findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The row click must start the expected screen, and that same intent, extras included, is
        // used to build the sale screen.
        Intent next = shadowOf(pumps).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The POS terminal's app answers the screen's next request to it, as the terminal would. */
    static Intent pos(Activity a) {
        ShadowActivity.IntentForResult r;
        // Removes started-for-result intents until one whose action starts with
        // "com.globalaccelerex." appears; if none is left, r is null and the test fails on
        // r.intent.
        do r = shadowOf(a).getNextStartedActivityForResult();
        while (r.intent.getAction() == null || !r.intent.getAction().startsWith("com.globalaccelerex."));
        // The result code and data come from PosTerminal and are delivered to the screen as its
        // activity result.
        shadowOf(a).receiveResult(r.intent, PosTerminal.resultCode(r.intent), PosTerminal.answer(r.intent));
        return r.intent;
    }

    /** Types into the PIN dialog on top and presses OK. */
    static void pin(String pin) {
        // The latest AlertDialog's custom view must be the PIN EditText, or the cast fails.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static double balance(BackendServer b, String table, String field, String value) {
        return b.find(table, field, value).get("balance").getAsDouble();
    }

    boolean done(TransactionCoreActivity s) {
        // The sale counts as done when the progress fragment and its print button exist, the
        // button reads "Done", and the pump has recorded at least one transaction.
        return s.progressFragment != null && s.progressFragment.btnPrint != null
                && s.progressFragment.btnPrint.getText().toString().trim().equals("Done") && !pump.transactions().isEmpty();
    }

    // ---- voucher ----

    @Test
    public void voucherSellsUpToItsAmountThroughThePumpLink() throws Exception {
        VoucherActivity sale = open("voucher", 0, VoucherActivity.class);
        // Waits up to ten seconds for Verify to become enabled before the code is typed.
        assertTrue(runUntil(() -> sale.btnVerify.isEnabled(), 10000));
        type(sale, R.id.txtVoucher, "VCH-20001");
        sale.btnVerify.performClick();
        assertTrue(runUntil(() -> sale.rlAmount.getVisibility() == View.VISIBLE, 10000));
        // Verifying already marks the voucher used on the server and keeps its code in
        // VOUCHER_KEEPS, before any fuel is sold.
        assertTrue(backend.find("vouchers", "code", "VCH-20001").get("used").getAsBoolean());
        assertTrue(app().getSharedPreferences("credentialFile", 0).getString("VOUCHER_KEEPS", "").contains("VCH-20001"));

        type(sale, R.id.txtAmountSold, "6000");
        sale.btnSubmit.performClick();
        // 6000 is refused at once with a dialog; 4500 then fits within the voucher.
        assertEquals("Specified amount is greater than the amount on voucher.", dialogMessage());

        type(sale, R.id.txtAmountSold, "4500");
        sale.btnSubmit.performClick();
        // The screen finishes once the pump sale is over.
        assertTrue(runUntil(sale::isFinishing, 10000));
        assertTrue(sale.transactionStarted && sale.transactionCompleted);
        assertEquals("VCH-20001", sale.voucherCardNumber);
        // The pump's first transaction has ta equal to the 4500 sold.
        assertEquals(4500.0, pump.transactions().get(0).get("ta").getAsDouble(), 0.001);
        // After the sale VOUCHER_KEEPS is an empty JSON array.
        assertEquals("[]", app().getSharedPreferences("credentialFile", 0).getString("VOUCHER_KEEPS", ""));
    }

    @Test
    public void aSpentVoucherIsRefused() throws Exception {
        VoucherActivity sale = open("voucher", 0, VoucherActivity.class);
        assertTrue(runUntil(() -> sale.btnVerify.isEnabled(), 10000));
        type(sale, R.id.txtVoucher, "VCH-20002");
        sale.btnVerify.performClick();
        assertTrue(runUntil(() -> dialogMessage().equals("Voucher has already been used"), 10000));
        // With the voucher refused, the amount section stays GONE.
        assertEquals(View.GONE, sale.rlAmount.getVisibility());
    }

    // ---- fuel card ----

    CardActivity cardAuthorised(String card, String amount, String pin) throws Exception {
        // cardUid is static; PosTerminal reports this card when the screen asks it to read NFC.
        PosTerminal.cardUid = card;
        CardActivity sale = open("card", 0, CardActivity.class);
        type(sale, R.id.txtAmountSold, amount);
        sale.btnSubmit.performClick();
        // Submitting the amount first sends a read_nfc request to the POS app, and then the PIN is
        // asked for.
        assertEquals("com.globalaccelerex.read_nfc", pos(sale).getAction());
        pin(pin);
        return sale;
    }

    @Test
    public void cardSaleIsAuthorisedDebitedDispensedAndPrinted() throws Exception {
        CardActivity sale = cardAuthorised("5061000003", "1235", "1234");
        // This card starts with 20000, so once it is debited the balance is 20000 - 1235 = 18765;
        // connected shows the pump link is up.
        assertTrue(runUntil(() -> balance(backend, "fuelCards", "cardNumber", "5061000003") == 20000 - 1235
                && sale.connected, 10000));
        type(sale, R.id.txtOdometer, "12000");
        type(sale, R.id.txtPlate, "KJA123XY");
        sale.btnComplete.performClick();
        // Allows up to 20 seconds for the sale to end on the pump.
        assertTrue(runUntil(() -> done(sale), 20000));
        assertEquals(1235.0, pump.transactions().get(0).get("ta").getAsDouble(), 0.001);

        // the receipt prints at the end; the merchant's copy is offered, and Done leads home
        assertEquals("com.globalaccelerex.printer", pos(sale).getAction());
        // The receipt shows the amount with a thousands separator: 1235 prints as "NGN 1,235".
        assertTrue(PosTerminal.printed.get(0).contains("NGN 1,235"));
        assertEquals("Click OK to print merchant's copy", dialogMessage());
        // btnPrint now reads Done, and pressing it opens HomeActivity.
        sale.progressFragment.btnPrint.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
    }

    /** A message from the pump, as the pump link hands it to the sale screen. */
    static void fromPump(String json) {
        // sendBroadcastSync runs the receivers on the calling thread before it returns, so the
        // assertions after it see the result.
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(new Intent("tcp_message").putExtra("message", json));
    }

    @Test
    public void pumpReportingTimesAMultiplierEndsTheSaleAtTheAmountSold() throws Exception {
        // Changes the server's pump record and rewrites PUMPS, so the app's stored list carries
        // posMultiplierPrice 10.
        backend.find("pumps", "name", "P1").addProperty("posMultiplierPrice", 10);
        app().getSharedPreferences("credentialFile", 0).edit()
                .putString("PUMPS", backend.where("pumps", "branchId", BRANCH).toString()).commit();
        CardActivity sale = cardAuthorised("5061000003", "1235", "1234");
        assertTrue(runUntil(() -> sale.connected, 10000));
        type(sale, R.id.txtOdometer, "12000");
        type(sale, R.id.txtPlate, "KJA123XY");
        sale.btnComplete.performClick();
        // Waits for "Nozzle Up", so the end message reaches a sale that is in progress.
        assertTrue(runUntil(() -> sale.pumpStatus.equals("Nozzle Up"), 20000));
        // the pump ends the sale: 1,235 sold, reported as ten times that
        fromPump("{\"ep\":2,\"pm\":\"P1\",\"tg\":\"P1|5061000003|001234|" + sale.uniqueTg
                + "\",\"ti\":\"EPD-0001-000009\",\"tk\":9,\"ta\":12350,\"tv\":2,\"pl\":617.5}");
        // The amount shown is divided back by the multiplier: 12350 / 10 = 1235, shown as "1,235".
        assertEquals("1,235", Station.text(sale.progressFragment.txtAmtSold));
        sale.progressFragment.btnPrint.performClick();
        assertEquals("com.globalaccelerex.printer", pos(sale).getAction());
        assertTrue(PosTerminal.printed.get(0).contains("NGN 1,235"));
    }

    @Test
    public void afterASaleWhoseLinkReconnectedNoTimerRunsAndTheLinkIsStopped() throws Exception {
        CardActivity sale = cardAuthorised("5061000003", "1235", "1234");
        assertTrue(runUntil(() -> sale.connected, 10000));
        type(sale, R.id.txtOdometer, "12000");
        sale.btnComplete.performClick();
        // countDownTimer is set once the wait for the pump has begun.
        assertTrue(runUntil(() -> sale.countDownTimer != null, 10000));
        // the link connects again and the pump acknowledges it
        fromPump("{\"cm\":\"cn\",\"st\":2,\"di\":\"EPD-0001\",\"pn\":\"P1\"}");
        assertTrue(runUntil(() -> done(sale), 20000));
        // Makes ActivityManager report TCPConnectionService as running.
        ActivityManager.RunningServiceInfo link = new ActivityManager.RunningServiceInfo();
        link.service = new ComponentName(app(), TCPConnectionService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(link));
        while (shadowOf(app()).getNextStoppedService() != null) ;
        int ticks = sale.timer;
        // Moves the main looper's clock five seconds ahead; a timer still running would have
        // changed timer by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ticks, sale.timer);
        // The link service must have been stopped after the sale.
        assertEquals(TCPConnectionService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void cardTappedWithLessThanTheAmountOnItIsRefused() throws Exception {
        CardActivity sale = open("card", 0, CardActivity.class);
        type(sale, R.id.txtAmountSold, "1000");
        sale.btnSubmit.performClick();
        // the card holds 500
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "dt".getBytes(StandardCharsets.US_ASCII), new byte[0],
                "{\"UniqueId\":\"5061000003\",\"Pin\":\"001234\",\"Amount\":500}".getBytes(StandardCharsets.UTF_8));
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(record));
        // A mock tag that exposes only NDEF and carries the message in its extras, so Ndef can
        // read it.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 0);
        // Sets mIntent and calls processIntent directly, as a discovered tag would, instead of
        // going through the POS read.
        sale.mIntent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        sale.processIntent();
        pin("1234");
        assertTrue(runUntil(() -> dialogMessage().equals("Specified amount is greater than the amount on card."), 5000));
        // The amount section stays visible so that a smaller amount can be entered.
        assertEquals(View.VISIBLE, sale.rlAmountSold.getVisibility());
    }

    @Test
    public void anAmountThatIsNoNumberIsAskedForAgain() throws Exception {
        CardActivity card = open("card", 0, CardActivity.class);
        // "." is accepted as text but is not a number; each of the four screens must ask for the
        // amount again.
        type(card, R.id.txtAmountSold, ".");
        card.btnSubmit.performClick();
        assertEquals("Input amount to continue.", dialogMessage());
        QuickFuelActivity wallet = open("phone", 0, QuickFuelActivity.class);
        type(wallet, R.id.txtAmountSold, ".");
        wallet.btnSubmit.performClick();
        assertEquals("Input amount to continue.", dialogMessage());
        // The wallet details area stays hidden.
        assertEquals(View.GONE, wallet.rlDisplay.getVisibility());
        VoucherActivity voucher = open("voucher", 0, VoucherActivity.class);
        type(voucher, R.id.txtAmountSold, ".");
        voucher.btnSubmit.performClick();
        assertEquals("Input amount to continue.", dialogMessage());
        PosPayActivity bankCard = open("pos", 0, PosPayActivity.class);
        type(bankCard, R.id.txtAmountSold, ".");
        bankCard.btnSubmit.performClick();
        // The bank-card screen reports the problem through the field's error and not through a
        // dialog.
        assertEquals("Amount must be greater than zero", bankCard.txtAmountSold.getError().toString());
        // With a cash-back charge stored, row 2 opens a bank-card screen that also works out a
        // charge; typing "." there must not throw.
        app().getSharedPreferences("credentialFile", 0).edit()
                .putString("POS_CASHBACK_CHARGE", backend.table("posCharges").get(0).toString()).commit();
        type(open("pos", 2, PosPayActivity.class), R.id.txtAmountSold, ".");
    }

    @Test
    public void cardWithWrongPinOrLowBalanceIsRefused() throws Exception {
        CardActivity sale = cardAuthorised("5061000003", "1000", "9999");
        // PIN 9999 does not match this card.
        assertTrue(runUntil(() -> dialogMessage().equals("The supplied PIN is incorrect."), 10000));
        // Finishing the screen lets the next open start a new one.
        sale.finish();
        // a card not yet activated has no PIN to match
        CardActivity inactive = cardAuthorised("5061000001", "1000", "1234");
        assertTrue(runUntil(() -> dialogMessage().equals("The supplied PIN is incorrect."), 10000));
        inactive.finish();
        // 50000 is more than the card's 20000 balance.
        CardActivity again = cardAuthorised("5061000003", "50000", "1234");
        assertTrue(runUntil(() -> dialogMessage().equals("You do not have the sufficient balance for the transaction."), 10000));
        assertEquals(View.VISIBLE, again.rlAmountSold.getVisibility());
        // None of the refusals debited the card, so the balance is still 20000.
        assertEquals(20000, balance(backend, "fuelCards", "cardNumber", "5061000003"), 0.001);
    }

    // ---- phone wallet ----

    QuickFuelActivity walletDebited(String pinText) throws Exception {
        QuickFuelActivity sale = open("phone", 0, QuickFuelActivity.class);
        type(sale, R.id.txtAmountSold, "2000");
        sale.btnSubmit.performClick();
        type(sale, R.id.txtPhone, "08031234567");
        type(sale, R.id.txtOdometer, "15000");
        type(sale, R.id.txtPlate, "LND456AB");
        // btnPhone submits the phone and vehicle details, and then the PIN dialog is answered.
        sale.btnPhone.performClick();
        pin(pinText);
        return sale;
    }

    @Test
    public void walletSaleIsDebitedAndDispensed() throws Exception {
        QuickFuelActivity sale = walletDebited("2468");
        assertTrue(runUntil(() -> sale.rlOdometer.getVisibility() == View.VISIBLE, 10000));
        // The wallet's 10000 less 2000 leaves 8000.
        assertEquals(8000, balance(backend, "wallets", "phone", "08031234567"), 0.001);
        sale.btnComplete.performClick();
        assertTrue(runUntil(() -> done(sale), 30000));
        assertEquals(2000.0, pump.transactions().get(0).get("ta").getAsDouble(), 0.001);
        // od and pr on the pump's transaction carry the odometer and plate that were typed.
        assertEquals("15000 LND456AB", pump.transactions().get(0).get("od").getAsString() + " " + pump.transactions().get(0).get("pr").getAsString());
    }

    @Test
    public void walletSaleInDisconnectedModeIsRecordedThenDispensed() throws Exception {
        // In Disconnected mode the sale is recorded as a deviceSales row on the server and then
        // dispensed.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("authorization_preference", "Disconnected").commit();
        QuickFuelActivity sale = walletDebited("2468");
        assertTrue(runUntil(() -> sale.qProcessed, 10000));
        sale.btnComplete.performClick();
        assertTrue(runUntil(() -> done(sale), 30000));
        assertEquals(2000, backend.table("deviceSales").get(0).getAsJsonObject().get("totalAmount").getAsDouble(), 0.001);
        assertEquals(2000.0, pump.transactions().get(0).get("ta").getAsDouble(), 0.001);
        assertEquals("LND456AB", pump.transactions().get(0).get("pr").getAsString());
    }

    @Test
    public void walletWrongPinIsRefusedAndBackReversesTheDebit() throws Exception {
        QuickFuelActivity sale = walletDebited("1111");
        assertTrue(runUntil(() -> dialogMessage().equals("Incorrect PIN"), 10000));
        // The wrong PIN leaves the wallet at 10000.
        assertEquals(10000, balance(backend, "wallets", "phone", "08031234567"), 0.001);

        QuickFuelActivity again = walletDebited("2468");
        assertTrue(runUntil(() -> again.qProcessed, 10000));
        assertEquals(8000, balance(backend, "wallets", "phone", "08031234567"), 0.001);
        again.btnCancel.performClick();
        // Cancel after the debit gives the 2000 back, returning the balance to 10000, and opens
        // HomeActivity.
        assertTrue(runUntil(() -> balance(backend, "wallets", "phone", "08031234567") == 10000, 10000));
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- bank card (POS) ----

    @Test
    public void posPurchaseIsSavedPrintedAndDispensed() throws Exception {
        PosPayActivity sale = open("pos", 0, PosPayActivity.class);
        type(sale, R.id.txtAmountSold, "3087.5");
        sale.btnSubmit.performClick();
        assertEquals("com.globalaccelerex.transaction", pos(sale).getAction());
        // The approved payment is saved in SAVED_TRANS before the receipt request is answered.
        assertTrue(app().getSharedPreferences("credentialFile", 0).getString("SAVED_TRANS", "").contains("3087.5"));
        assertEquals("com.globalaccelerex.printer", pos(sale).getAction());
        assertTrue(PosTerminal.printed.get(0).contains("Customer Copy"));

        assertTrue(runUntil(() -> done(sale), 30000));
        // The pump records 5 units: 3087.5 / 5 = 617.5 per unit.
        assertEquals(5.0, pump.transactions().get(0).get("tv").getAsDouble(), 0.001);
    }

    @Test
    public void posPurchaseWithoutTheTerminalsTimeIsSavedWithTodaysDate() throws Exception {
        PosPayActivity sale = open("pos", 0, PosPayActivity.class);
        type(sale, R.id.txtAmountSold, "1000");
        sale.btnSubmit.performClick();
        // Answered by hand, using the terminal's reply with its datetime and transactionTime
        // fields removed.
        ShadowActivity.IntentForResult purchase = shadowOf(sale).getNextStartedActivityForResult();
        Intent answer = PosTerminal.answer(purchase.intent);
        JsonObject data = JsonParser.parseString(answer.getStringExtra("data")).getAsJsonObject();
        data.remove("datetime");
        data.remove("transactionTime");
        shadowOf(sale).receiveResult(purchase.intent, PosTerminal.resultCode(purchase.intent), answer.putExtra("data", data.toString()));
        // Today's date in the default time zone as yyyy-MM-dd; the saved record must carry it as
        // paymentDate.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(app().getSharedPreferences("credentialFile", 0).getString("SAVED_TRANS", "").contains("\"paymentDate\":\"" + today + "\""));
    }

    @Test
    public void declinedOrCashbackPaymentsSellNoFuel() throws Exception {
        // the terminal declines the card ("02"): a failure slip prints, nothing is sold
        PosPayActivity sale = open("pos", 0, PosPayActivity.class);
        type(sale, R.id.txtAmountSold, "1000");
        sale.btnSubmit.performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(sale).getNextStartedActivityForResult();
        // RESULT_OK with status "02" is a declined payment.
        shadowOf(sale).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent().putExtra("status", "02"));
        assertEquals("com.globalaccelerex.printer", pos(sale).getAction());
        assertTrue(PosTerminal.printed.get(0).contains("TRANSACTION FAILED"));
        // The button returns to "Pay" so the sale can be tried again.
        assertEquals("Pay", sale.btnSubmit.getText().toString());

        // a cashback pump adds the charge and pays out without the pump
        Constants.POS_CASHBACK_CHARGE = "";
        // The first posCharges row from the server, stored as JSON under POS_CASHBACK_CHARGE.
        app().getSharedPreferences("credentialFile", 0).edit()
                .putString("POS_CASHBACK_CHARGE", backend.table("posCharges").get(0).toString()).commit();
        PosPayActivity cashback = open("pos", 2, PosPayActivity.class);
        type(cashback, R.id.txtAmountSold, "5000");
        // 5000 plus a charge of 250 shows a total of 5,250.
        assertEquals("Total Amount: 5,250", Station.text(cashback.findViewById(R.id.txtAmountWithCharge)));
        cashback.btnSubmit.performClick();
        assertEquals("com.globalaccelerex.transaction", pos(cashback).getAction());
        assertEquals("Approved", dialogMessage());
        // The amount saved is the 5000 typed, not 5250 with the charge added.
        assertTrue(app().getSharedPreferences("credentialFile", 0).getString("SAVED_TRANS", "").contains("\"amount\":5000.0"));
        // A cash-back payment sends nothing to the pump.
        assertTrue(pump.transactions().isEmpty());
    }

    // ---- the sale screen's pump sheet ----

    @Test
    public void pumpSheetsListTheirOwnPumpsAndAPickIsSaved() throws Exception {
        CardActivity sale = open("card", 0, CardActivity.class);
        // The same PUMPS list the app saved, parsed with Gson.
        List<Pump> pumps = new Gson().fromJson(app().getSharedPreferences("credentialFile", 0).getString("PUMPS", "[]"),
                new TypeToken<List<Pump>>() {}.getType());
        PumpAdapter all = new PumpAdapter(sale, new ArrayList<>(pumps), PumpAdapter.FULL_OPTION, null);
        // A second sheet holding only the fourth pump; showing both sheets checks that each one
        // keeps its own adapter.
        PumpAdapter last = new PumpAdapter(sale, new ArrayList<>(pumps.subList(3, 4)), PumpAdapter.FULL_OPTION, null);
        PumpBottomDialogFragment sheet = PumpBottomDialogFragment.newInstance(all);
        sheet.show(sale.getSupportFragmentManager(), "all");
        PumpBottomDialogFragment.newInstance(last).show(sale.getSupportFragmentManager(), "last");
        // Idling the looper commits both fragment transactions so the sheets' views exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(all, sheet.lvPump.getAdapter());

        sheet.lvPump.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        sheet.lvPump.layout(0, 0, 480, 1600);
        // Clicking row 1 in the first sheet must save that pump's name as PUMP_NAME.
        sheet.lvPump.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(pumps.get(1).getName(), app().getSharedPreferences("credentialFile", 0).getString("PUMP_NAME", ""));
    }
}
