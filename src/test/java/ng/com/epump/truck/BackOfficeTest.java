/*
 * Exercises the branch, sales and report presenters' network calls end to end against a
 * BackendServer, signed in as a manager. Before each test the server is started,
 * Constants.BASE_URL points at it and a manager's access token is committed to the credentials
 * preferences; a bare Activity then hosts the three presenters. Every call goes through call,
 * which hands the presenter a proxy of its callback interface and pumps the main looper until the
 * proxy records a callback. ok, json and error then read that reply. The tests rely on the
 * server's seeded branch, pump P1, tank and prices, and on the sales each test records itself.
 */
package ng.com.epump.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import ng.com.epump.truck.Account.AccountPresenter;
import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.Report.ReportPresenter;
import ng.com.epump.truck.Sales.SalesPresenter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.data.NetworkReqImpl;
import ng.com.epump.truck.model.AmountVM;
import ng.com.epump.truck.model.Branch;
import ng.com.epump.truck.model.BranchWallet;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Deposit;
import ng.com.epump.truck.model.DriverLocationModel;
import ng.com.epump.truck.model.EndOfDayReport;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PayloadBuilder;
import ng.com.epump.truck.model.PumpTransaction;
import ng.com.epump.truck.model.RequestModel;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.Shift;
import ng.com.epump.truck.model.ShiftAssignment;
import ng.com.epump.truck.model.Staff;
import ng.com.epump.truck.model.SubmitOdometerModel;
import ng.com.epump.truck.model.Tank;
import ng.com.epump.truck.model.TankDipRequest;
import ng.com.epump.truck.model.TankFillVM;
import ng.com.epump.truck.model.TankSale;
import ng.com.epump.truck.model.TankTransaction;
import ng.com.epump.truck.model.TokenResponse;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import standin.backend.BackendServer;

/** The presenters' back-office calls against the backend stand-in, signed in as the branch manager. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
    /**
     * B, TANK1 and PUMP1 are ids of rows the server is seeded with. TODAY is LocalDate's ISO text,
     * so a range from TODAY to TODAY covers the sales the tests record now.
     */
    static final String B = "0b8f3c1e-58a4-4c3e-8a0e-1d2b3c4d0001", TANK1 = "3c1d0a7e-5b2f-4e61-9d1a-7a0e2c110001",
            PUMP1 = "5a7d0c11-2b3c-4d5e-8f90-0a1b2c3d0001", TODAY = LocalDate.now().toString();
    static final Gson GSON = new Gson();
    BackendServer server;
    Activity screen;
    BranchPresenter branch;
    SalesPresenter sales;
    ReportPresenter reports;

    @Before
    public void signIn() {
        server = BackendServer.start();
        Constants.BASE_URL = server.url();
        // Only the token and AUTHORIZED are stored here; the branch reaches the presenters in each
        // payload or argument instead.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CREDENTIALS, Context.MODE_PRIVATE).edit()
                .putString("ACCESS_TOKEN", server.issueToken(server.find("users", "email", "manager@station.test")))
                .putBoolean("AUTHORIZED", true).commit();
        // A bare Activity is enough to construct the presenters; no layout is involved.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        branch = new BranchPresenter(screen);
        sales = new SalesPresenter(screen);
        reports = new ReportPresenter(screen);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Makes a call with a callback of the given type and waits for it: the callback method's name, then its arguments. */
    static <T> Object[] call(Class<T> type, Consumer<T> call) throws InterruptedException {
        // Replies go into a blocking queue, so the loop below can wait for one with a timeout
        // whichever thread the callback runs on.
        BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        // The dynamic proxy implements the callback interface. Every method invoked on it,
        // onSuccess, onError or any other, is recorded as its name followed by its arguments, and
        // null is returned to the caller.
        call.accept(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // args is null for a method with no parameters, so the reply then holds only the name.
            Object[] reply = new Object[1 + (args == null ? 0 : args.length)];
            reply[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, reply, 1, args.length);
            replies.add(reply);
            return null;
        })));
        // Up to 500 rounds of idling the main looper and then waiting 20 ms, about ten seconds in
        // all. Idling first lets callbacks posted to the main thread run before each poll.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Object[] reply = replies.poll(20, TimeUnit.MILLISECONDS);
            // Only the first reply is returned; any later call on the same proxy stays in the
            // queue and is dropped.
            if (reply != null) return reply;
        }
        // Reached when no callback arrived in time, so a hung call fails the test instead of
        // blocking it.
        throw new AssertionError("no reply");
    }

    /** The result a successful call brought (its first argument). */
    @SuppressWarnings("unchecked")
    static <R> R ok(Object[] reply) {
        // Any reply other than onSuccess fails the test with the whole reply printed, so an
        // onError message shows in the failure.
        if (!"onSuccess".equals(reply[0])) fail(Arrays.toString(reply));
        // Unchecked cast to whatever type the caller assigns it to; a success callback with no
        // arguments gives null.
        return reply.length > 1 ? (R) reply[1] : null;
    }

    /** The reply's JSON as the callback got it (its second argument). */
    static JsonElement json(Object[] reply) {
        ok(reply);
        // Only suits callbacks whose onSuccess passes the response text as its second argument. ok
        // runs first, so a refused call is reported before any parsing.
        return JsonParser.parseString((String) reply[2]);
    }

    /** The message of a refused call. */
    static String error(Object[] reply) {
        // Asserts the call failed and returns the server's message, which the tests compare in
        // full.
        assertEquals("onError", reply[0]);
        return (String) reply[1];
    }

    static UUID id(String id) {
        return UUID.fromString(id);
    }

    /**
     * Most back-office payloads start from the seeded branch; further fields are chained on before
     * backOfficePayload builds them.
     */
    static PayloadBuilder atBranch() {
        return new PayloadBuilder().setBranchId(id(B));
    }

    /**
     * Throws on an empty array, so a report that returned no rows fails here.
     */
    static JsonObject first(JsonElement rows) {
        return rows.getAsJsonArray().get(0).getAsJsonObject();
    }

    static double num(JsonElement row, String key) {
        return row.getAsJsonObject().get(key).getAsDouble();
    }

    /**
     * Records a P1 reading with the given closing meter value and RTT volume. Litres sold are the
     * rise over the pump's last reading, less RTT: 10350.5 over the seeded 10250.5 with RTT 10
     * gives 90 litres.
     */
    Object[] reading(double closing, double rtt) throws InterruptedException {
        return call(Callbacks.OnRecordTransComplete.class, cb -> sales.recordTrans(atBranch().setPumpId(id(PUMP1)).setClosingRead(closing).setRTT(rtt).backOfficePayload(), cb));
    }

    @Test
    public void reportsAddUpTheSalesRecorded() throws Exception {
        // Starting from the seeded 10250.5, the two readings sell 100 and then 50 litres. That is
        // 150 litres in all at the PMS price of 617.5, or 92625.
        ok(reading(10350.5, 0));
        ok(reading(10400.5, 0));
        JsonElement day = json(call(Callbacks.OnProductSalesComplete.class, cb -> sales.prodSales(B, TODAY, TODAY, cb)));
        assertEquals(1, day.getAsJsonArray().size());
        assertEquals("PMS", first(day).get("productName").getAsString());
        assertEquals(150, num(first(day), "volume"), 0);
        assertEquals(150 * 617.5, num(first(day), "amount"), 0);
        // The day's pump sales report must return exactly the same JSON as the product sales.
        assertEquals(day, json(call(Callbacks.OnGetPumpSalesComplete.class, cb -> reports.getPumpSales(B, TODAY, cb))));
        // The company-wide call groups sales by branch. The seeded company has only this branch,
        // so its amount equals the branch's 92625.
        JsonObject company = first(json(call(Callbacks.OnProductSalesComplete.class, cb -> sales.companyProdSales("6f1c2a52-3b7e-4d1a-9a55-0c1f7e0a0001", TODAY, TODAY, cb))));
        assertEquals("Delta Fuels Ikeja", company.get("branchName").getAsString());
        assertEquals(150 * 617.5, num(company, "amount"), 0);
        List<Branch> branches = ok(call(Callbacks.OnBranchesComplete.class, cb -> branch.branches("6f1c2a52-3b7e-4d1a-9a55-0c1f7e0a0001", cb)));
        assertEquals("Delta Fuels Ikeja", branches.get(0).getName());

        // A range of just today, reused by the monthly, end-of-day and account summary calls.
        Payload range = atBranch().setStart(TODAY).setEnd(TODAY).backOfficePayload();
        JsonObject daily = null;
        // prodDailySales gets no range, so its rows are searched for today's date instead of
        // taking the first.
        for (JsonElement row : json(call(Callbacks.OnProductSalesDailyComplete.class, cb -> sales.prodDailySales(atBranch().backOfficePayload(), cb))).getAsJsonArray())
            if (row.getAsJsonObject().get("date").getAsString().equals(TODAY)) daily = row.getAsJsonObject();
        assertEquals(150, num(daily, "volume"), 0);
        assertEquals(150, num(first(json(call(Callbacks.OnProductSalesMonthlyComplete.class, cb -> sales.prodMonthlySales(range, cb)))), "volume"), 0);
        JsonObject eodRow = first(json(call(Callbacks.OnPastTransactionsComplete.class, cb -> sales.pastTransactions(range, cb))));
        assertEquals("P1", eodRow.get("pumpName").getAsString());
        assertEquals(150, num(eodRow, "volume"), 0);

        // An expense of 2500 lets the account summary's net income be checked: 92625 cash sold
        // less 2500 gives 90125.
        ok(call(Callbacks.OnRecordExpenseComplete.class, cb -> branch.recordExpense(atBranch().setAmount(2500).setDescription("Cleaning").backOfficePayload(), cb)));
        EndOfDayReport eod = ok(call(Callbacks.OnAccountSummaryComplete.class, cb -> reports.acctSummary(range, cb)));
        assertEquals(150 * 617.5, eod.getCashSold(), 0);
        assertEquals(150, eod.getvSold(), 0);
        assertEquals(2500, eod.getExpenditure(), 0);
        assertEquals(150 * 617.5 - 2500, eod.getNetIncome(), 0);

        List<TankSale> tanks = ok(call(Callbacks.OnGetTankSalesComplete.class, cb -> reports.getTankSales(B, TODAY, cb)));
        assertEquals("Tank 1", tanks.get(0).getTankName());
        assertEquals(150, tanks.get(0).getVolumeSold(), 0);
        // The POS and voucher report is asked for a past day that the server is seeded with, not
        // for today.
        JsonObject pos = first(json(call(Callbacks.OnGetPosVoucherSalesComplete.class, cb -> reports.getPosVoucherSales(B, "2024-03-04", cb))));
        assertEquals("Voucher", pos.get("salesType").getAsString());
        assertEquals(12340, num(pos, "amount"), 0);
        // An unparsable start date is refused with a message quoting it; the end date is left
        // null.
        assertEquals("The date '31/31/2024' is not valid", error(call(Callbacks.OnProductSalesComplete.class, cb -> sales.prodSales(B, "31/31/2024", null, cb))));

        // a device sale counts alike in the account summary and in the company's branch sales
        ok(call(Callbacks.OnDeviceSalesComplete.class, cb -> sales.deviceSales(new PayloadBuilder().setTi("DS-1").setTa(1235).setPl(617.5)
                .setTt("v").setPd("pms").setDt(new Date()).setBranchId(id(B)).deviceSalesPayload(), cb)));
        // A device sale of 1235 at 617.5 a litre is 2 litres, which lifts the volume sold from 150
        // to 152.
        assertEquals(152, ((EndOfDayReport) ok(call(Callbacks.OnAccountSummaryComplete.class, cb -> reports.acctSummary(range, cb)))).getvSold(), 0);
        JsonArray byBranch = json(call(Callbacks.OnProductSalesComplete.class, cb -> sales.companyProdSales("6f1c2a52-3b7e-4d1a-9a55-0c1f7e0a0001", TODAY, TODAY, cb))).getAsJsonArray();
        // There is still one row: the device sale adds to the same branch instead of forming its
        // own row, so the amount is 92625 + 1235 = 93860.
        assertEquals(1, byBranch.size());
        assertEquals(150 * 617.5 + 1235, num(byBranch.get(0), "amount"), 0);
    }

    @Test
    public void tankDipsFillsAndDischarges() throws Exception {
        // A today-only range for the seeded tank, reused for the dippings, discharge and
        // tank-transaction lists.
        Payload tank1 = atBranch().setTankId(id(TANK1)).setStart(TODAY).setEnd(TODAY).backOfficePayload();
        // A dip of 17000 litres is recorded, and today's dippings must hold only that one.
        ok(call(Callbacks.OnTankDipComplete.class, cb -> branch.tankDip(atBranch().setTankId(id(TANK1)).setCurrentVolume(17000).backOfficePayload(), cb)));
        JsonElement dips = json(call(Callbacks.OnDipLoadComplete.class, cb -> branch.dippings(tank1, cb)));
        assertEquals(1, dips.getAsJsonArray().size());
        assertEquals(17000, num(first(dips), "volume"), 0);

        // A truck fill starts at 17000 and ends at 26000 under the id the start returned. The
        // filled volume is the difference, 9000.
        TankFillVM fill = ok(call(Callbacks.OnTankFillComplete.class, cb -> branch.startFill(new TankDipRequest("LAG-123-XY", 17000, TANK1, B), cb)));
        TankDipRequest end = new TankDipRequest("LAG-123-XY", 26000, TANK1, B);
        end.setFillId(fill.getId());
        assertEquals(9000, ((TankFillVM) ok(call(Callbacks.OnTankFillComplete.class, cb -> branch.endFill(end, cb)))).getFilledVolume(), 0);
        // A further 1000 litres at cost price 600 is recorded directly. The discharge list then
        // has two entries: the 9000 from the truck fill, and one whose volume is 26000 + 1000 =
        // 27000.
        ok(call(Callbacks.OnFillTankComplete.class, cb -> branch.fillTank(atBranch().setTankId(id(TANK1)).setCurrentVolume(1000).setCurrentCostPrice(600).backOfficePayload(), cb)));
        List<TankTransaction> in = ok(call(Callbacks.OnTankTransComplete.class, cb -> branch.tankDischarge(tank1, cb)));
        assertEquals(2, in.size());
        assertEquals(9000, in.get(0).getVolumeIn(), 0);
        assertEquals(27000, in.get(1).getVolume(), 0);

        // A reading of 10350.5 draws 100 litres through P1 from this tank, which leaves the tank
        // at 27000 - 100 = 26900.
        ok(reading(10350.5, 0));
        List<TankTransaction> out = ok(call(Callbacks.OnTankTransComplete.class, cb -> branch.tankTrans(tank1, cb)));
        assertEquals("P1", out.get(0).getPumpName());
        assertEquals(100, out.get(0).getVolumeOut(), 0);
        List<Tank> tanks = ok(call(Callbacks.OnTanksComplete.class, cb -> branch.tanks(atBranch().backOfficePayload(), cb)));
        assertEquals(26900, tanks.get(0).getCurrentVolume(), 0);
        // The tank reports the cost price set by the last fill.
        assertEquals(600, tanks.get(0).getCurrentCostPrice(), 0);
        // A fill the tank has no room for is refused, and the message names the volume.
        assertEquals("The tank cannot take 7000.0 litres", error(call(Callbacks.OnFillTankComplete.class,
                cb -> branch.fillTank(atBranch().setTankId(id(TANK1)).setCurrentVolume(7000).backOfficePayload(), cb))));
    }

    @Test
    public void pumpRecordsAndPrices() throws Exception {
        // The seeded last reading is 10250.5, so 10350.5 is 100 litres on the meter. Less the RTT
        // of 10, that is 90 litres sold at 617.5.
        assertEquals("90.0 litres recorded on P1", ok(reading(10350.5, 10)));
        Payload today = atBranch().setPumpId(id(PUMP1)).setStart(TODAY).setEnd(TODAY).backOfficePayload();
        Object[] reply = call(Callbacks.OnPumpTransComplete.class, cb -> branch.pumpTrans(today, cb));
        List<PumpTransaction> trans = ok(reply);
        assertEquals("Manual", trans.get(0).getSalesType());
        assertEquals(90 * 617.5, trans.get(0).getPriceSoldCash(), 0);
        // Asking for e-sales only over the same day finds none, because the manual reading is not
        // an e-sale.
        assertEquals(0, ((List<?>) ok(call(Callbacks.OnPumpTransComplete.class, cb -> branch.pumpTrans(atBranch().setStart(TODAY).setEsales(true).backOfficePayload(), cb)))).size());
        // The transaction's id is taken from the raw JSON of the reply already checked above.
        String id = first(json(reply)).get("id").getAsString();
        // An odometer value and plate number are attached to the existing transaction; the rtt
        // call below returns it marked RTT with that plate.
        ok(call(Callbacks.OnUpdateSalesComplete.class, cb -> sales.updateSales(atBranch().setPumpTransactionId(id(id)).setOdometer(48210).setPlateNumber("LAG-55-KJ").backOfficePayload(), cb)));
        JsonObject rtt = first(json(call(Callbacks.OnPumpTransComplete.class, cb -> branch.rtt(atBranch().setId(id(id)).setDescription("Calibration").backOfficePayload(), cb))));
        assertEquals("LAG-55-KJ", rtt.get("plateNumber").getAsString());
        assertEquals("RTT", rtt.get("salesType").getAsString());

        String pms = first(json(call(Callbacks.OnProductPricesComplete.class, cb -> branch.prodPrices(atBranch().backOfficePayload(), cb)))).get("id").getAsString();
        // A price change needs the manager's password, and a wrong one is refused.
        assertEquals("Invalid password", error(call(Callbacks.OnPriceChangeComplete.class, cb -> branch.priceChange(atBranch().setId(id(pms)).setPrice(650).setPassword("guess").backOfficePayload(), cb))));
        ok(call(Callbacks.OnPriceChangeComplete.class, cb -> branch.priceChange(atBranch().setId(id(pms)).setPrice(650).setPassword("manager123").backOfficePayload(), cb)));
        assertEquals(650, num(first(json(call(Callbacks.OnProductPricesComplete.class, cb -> branch.prodPrices(atBranch().backOfficePayload(), cb)))), "price"), 0);
        // After the change to 650, a reading 10 litres above the last one is priced at the new
        // price: 10 * 650 = 6500, on the second transaction of the day.
        ok(reading(10360.5, 0));
        List<PumpTransaction> after = ok(call(Callbacks.OnPumpTransComplete.class, cb -> branch.pumpTrans(today, cb)));
        assertEquals(10 * 650, after.get(1).getPriceSoldCash(), 0);
        // A closing reading below the pump's last one is refused, and the message quotes that last
        // reading.
        assertEquals("The closing reading is below the pump's last reading (10360.5)", error(reading(10250, 0)));
    }

    @Test
    public void staffShiftsAndAssignments() throws Exception {
        Payload tunde = atBranch().setFirstName("Tunde").setLastName("Ojo").setEmail("tunde@station.test").setPhoneNumber("08031110003").backOfficePayload();
        // createStaff's success carries the new staff member's id, which the assignment below
        // uses.
        String staffId = ok(call(Callbacks.OnCreateStaffComplete.class, cb -> branch.createStaff(tunde, cb)));
        List<Staff> staff = ok(call(Callbacks.OnStaffComplete.class, cb -> branch.staff(atBranch().backOfficePayload(), cb)));
        // The new member is third in the branch's staff list.
        assertEquals("08031110003", staff.get(2).getPhone());
        // Sending the same payload again is refused because the email is a duplicate.
        assertEquals("A staff member with this email already exists", error(call(Callbacks.OnCreateStaffComplete.class, cb -> branch.createStaff(tunde, cb))));

        String shiftId = ok(call(Callbacks.OnCreateShiftComplete.class, cb -> branch.createShift(atBranch().setShiftName("Evening").backOfficePayload(), cb)));
        // The assignment opens P1 for the new shift at 10250.5, the pump's last reading, so the
        // reading below takes it to 10350.5.
        Payload assign = atBranch().setShiftId(id(shiftId)).setStaffId(id(staffId)).setPumpId(id(PUMP1)).setOpeningRead(10250.5).backOfficePayload();
        ok(call(Callbacks.OnAssignShiftComplete.class, cb -> branch.assignShift(assign, cb)));
        // A pump can be assigned only once per shift, so the same assignment again is refused.
        assertEquals("P1 is already assigned in this shift", error(call(Callbacks.OnAssignShiftComplete.class, cb -> branch.assignShift(assign, cb))));
        List<ShiftAssignment> assigned = ok(call(Callbacks.OnShiftAssignmentsLoadComplete.class, cb -> branch.shiftAssignments(new PayloadBuilder().setShiftId(id(shiftId)).backOfficePayload(), cb)));
        assertEquals("Tunde", assigned.get(0).getFirstName());
        // There is no closing reading until the shift is closed.
        assertNull(assigned.get(0).getClosingReading());

        ok(reading(10350.5, 0));
        // This deposit against the shift is what the account summary later reports as cash
        // delivered, 61700.
        ok(call(Callbacks.OnDepositComplete.class, cb -> branch.shiftDeposit(new PayloadBuilder().setShiftId(id(shiftId)).setAmount(61700).setBank("First Bank").setTeller_Number("TL-7").backOfficePayload(), cb)));
        // Closing the shift gives the assignment the pump's latest reading, 10350.5, as its
        // closing reading.
        ok(call(Callbacks.OnCloseShiftComplete.class, cb -> branch.closeShift(new PayloadBuilder().setShiftId(id(shiftId)).setDescription("End of day").backOfficePayload(), cb)));
        assigned = ok(call(Callbacks.OnShiftAssignmentsLoadComplete.class, cb -> branch.shiftAssignments(new PayloadBuilder().setShiftId(id(shiftId)).backOfficePayload(), cb)));
        assertEquals(10350.5, assigned.get(0).getClosingReading(), 0);
        List<Shift> shifts = ok(call(Callbacks.OnShiftsLoadComplete.class, cb -> branch.shift(atBranch().backOfficePayload(), cb)));
        assertEquals("Evening", shifts.get(2).getName());
        assertNotNull(shifts.get(2).getEndTime());
        assertEquals("The shift is already closed", error(call(Callbacks.OnCloseShiftComplete.class, cb -> branch.closeShift(new PayloadBuilder().setShiftId(id(shiftId)).backOfficePayload(), cb))));
        // This summary is given only a start date.
        EndOfDayReport eod = ok(call(Callbacks.OnAccountSummaryComplete.class, cb -> reports.acctSummary(atBranch().setStart(TODAY).backOfficePayload(), cb)));
        assertEquals(61700, eod.getCashDelivered(), 0);

        // P1's range from a seeded past day to today, used first to close its voucher shift and
        // then to list its voucher shifts.
        Payload pump1 = atBranch().setPumpId(id(PUMP1)).setStart("2024-03-04").setEnd(TODAY).backOfficePayload();
        JsonElement closed = json(call(Callbacks.OnCloseVoucherShiftComplete.class, cb -> branch.closeVoucherShift(pump1, cb)));
        assertEquals(12340, num(closed, "amount"), 0);
        JsonArray voucherShifts = json(call(Callbacks.OnVoucherShiftsComplete.class, cb -> branch.voucherShifts(pump1, cb))).getAsJsonArray();
        assertEquals(2, voucherShifts.size());
        // After the close the list holds two shifts, and the second has no endTime.
        assertFalse(voucherShifts.get(1).getAsJsonObject().has("endTime"));
    }

    @Test
    public void banksDepositsWalletAndExpenses() throws Exception {
        // The bank list holds three entries.
        assertEquals(3, json(call(Callbacks.OnBanksComplete.class, cb -> branch.banks(cb))).getAsJsonArray().size());
        // The account to add. Afterwards the branch's account list holds it second, and adding it
        // a second time is refused.
        Payload account = atBranch().setBank("Access Bank").setAccount("0123456789").setAccountName("Delta Fuels Ikeja").setBankCode("044").backOfficePayload();
        ok(call(Callbacks.OnAddBankComplete.class, cb -> branch.addBank(account, cb)));
        JsonArray accounts = json(call(Callbacks.OnBanksLoadComplete.class, cb -> branch.bankAccounts(atBranch().backOfficePayload(), cb))).getAsJsonArray();
        assertEquals("0123456789", accounts.get(1).getAsJsonObject().get("accountNumber").getAsString());
        assertEquals("This account is already added", error(call(Callbacks.OnAddBankComplete.class, cb -> branch.addBank(account, cb))));

        // An expense recorded today shows up in today's expense list with its description and
        // amount.
        ok(call(Callbacks.OnRecordExpenseComplete.class, cb -> branch.recordExpense(atBranch().setAmount(2500).setPaymentMode("Cash").setDescription("Cleaning").backOfficePayload(), cb)));
        JsonObject expense = first(json(call(Callbacks.OnExpensesLoadComplete.class, cb -> branch.expenses(B, TODAY, TODAY, cb))));
        assertEquals("Cleaning", expense.get("description").getAsString());
        assertEquals(2500, num(expense, "amount"), 0);
        // Deposits are asked for with day/month/year dates here, and a seeded deposit of 60000 is
        // found on that past day.
        assertEquals(60000, num(first(json(call(Callbacks.OnDepositsLoadComplete.class, cb -> branch.getDeposits(B, "04/03/2024", "04/03/2024", cb)))), "amount"), 0);
        Deposit deposit = new Deposit();
        deposit.setBankName("First Bank");
        deposit.setAmount(45000);
        deposit.setTellerNumber("TL-9");
        // A deposit made now appears in today's list with its teller number and amount.
        ok(call(Callbacks.OnDepositComplete.class, cb -> branch.deposit(B, deposit, cb)));
        JsonObject banked = first(json(call(Callbacks.OnDepositsLoadComplete.class, cb -> branch.getDeposits(B, TODAY, TODAY, cb))));
        assertEquals("TL-9 45000.0", banked.get("tellerNumber").getAsString() + " " + num(banked, "amount"));
        BranchWallet wallet = new BranchWallet();
        wallet.setBranchId(id(B));
        wallet.setBankName("Access Bank");
        wallet.setAccountNumber("0123456789");
        // A wallet tied to the account added above; getBranchWallet then reports that account
        // number.
        ok(call(Callbacks.OnRequestComplete.class, cb -> branch.addBranchWallet(wallet, cb)));

        AmountVM cashOut = new AmountVM();
        cashOut.setAmount(50000);
        // A cash-out of 50000 leaves the wallet's balance at 200000 and appears in today's bank
        // transactions.
        ok(call(Callbacks.OnRequestComplete.class, cb -> branch.cashOut(B, cashOut, cb)));
        JsonElement settled = json(call(Callbacks.OnBranchWalletLoadComplete.class, cb -> branch.getBranchWallet(B, cb)));
        assertEquals("0123456789", settled.getAsJsonObject().get("accountNumber").getAsString());
        assertEquals(200000, num(settled, "balance"), 0);
        List<AmountVM> bank = ok(call(Callbacks.OnGetBankTransComplete.class, cb -> reports.getBankTrans(B, TODAY, cb)));
        assertEquals(50000, bank.get(0).getAmount(), 0);
        // One more than the 200000 balance just read is refused.
        cashOut.setAmount(200001);
        assertEquals("Insufficient balance", error(call(Callbacks.OnRequestComplete.class, cb -> branch.cashOut(B, cashOut, cb))));
    }

    @Test
    public void maintenanceRequests() throws Exception {
        // The maintenance properties come back as a plain list of names in this order.
        assertEquals(Arrays.asList("Pump", "Tank", "Generator", "Building"), ok(call(Callbacks.OnMPropertiesLoadComplete.class, cb -> branch.mProperties(cb))));
        MultipartBody.Part photo = MultipartBody.Part.createFormData("image", "nozzle.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}));
        // The image is uploaded first. Its success carries the string that recordRequest then
        // stores as imageString, and recordRequest's success carries the new request's id.
        String image = ok(call(Callbacks.OnRecordRequestComplete.class, cb -> branch.requestImage(photo, cb)));
        String id = ok(call(Callbacks.OnRecordRequestComplete.class, cb -> branch.recordRequest(atBranch().setType(1).setTypeName("Pump").setDescription("Nozzle leaks").setImageString(image).backOfficePayload(), cb)));
        // mRequests takes the branch id in the payload's id field, not in branchId; the new
        // request is second in the list.
        JsonArray requests = json(call(Callbacks.OnMaintenanceRequestsLoadComplete.class, cb -> branch.mRequests(new PayloadBuilder().setId(id(B)).backOfficePayload(), cb))).getAsJsonArray();
        JsonObject leak = requests.get(1).getAsJsonObject();
        assertEquals(image, leak.get("imageString").getAsString());
        assertEquals("Delta Fuels Ikeja", leak.get("branchName").getAsString());
        // Resolving the request by its id with a cost of 15000 succeeds once, and a second resolve
        // is refused.
        Payload resolve = new PayloadBuilder().setId(id(id)).setAmount(15000).backOfficePayload();
        ok(call(Callbacks.OnResolveRequestComplete.class, cb -> branch.resolveRequest(resolve, cb)));
        assertEquals("The request is already resolved", error(call(Callbacks.OnResolveRequestComplete.class, cb -> branch.resolveRequest(resolve, cb))));
    }

    @Test
    public void registerStatesAndDriverLocation() throws Exception {
        RequestModel user = new RequestModel();
        user.setEmail("new@station.test");
        user.setPassword("secret12");
        user.setFirstName("Ngozi");
        // Registration goes through NetworkReqImpl directly, and a second registration with the
        // same email is refused.
        ok(call(Callbacks.OnRegisterComplete.class, cb -> new NetworkReqImpl(screen).register(user, cb)));
        assertEquals("The email is already registered", error(call(Callbacks.OnRegisterComplete.class, cb -> new NetworkReqImpl(screen).register(user, cb))));
        // The new account can sign in at once and receives an access token.
        TokenResponse signedIn = ok(call(Callbacks.OnLoginComplete.class, cb -> new AccountPresenter(screen).login("new@station.test", "secret12", cb)));
        assertNotNull(signedIn.getAccessToken());

        // The second state in the list is checked by name.
        assertEquals("Lagos", json(call(Callbacks.OnStatesLoadComplete.class, cb -> branch.states(cb))).getAsJsonArray().get(1).getAsJsonObject().get("name").getAsString());
        DriverLocationModel here = new DriverLocationModel();
        here.setLatitude(6.6018);
        here.setLongitude(3.3515);
        ok(call(Callbacks.OnRequestComplete.class, cb -> branch.updateDriverLocation(here, cb)));
        // The location update is checked in the server's driverLocations table rather than in a
        // reply.
        assertEquals(6.6018, num(server.table("driverLocations").get(0), "latitude"), 0);
        SubmitOdometerModel odometer = new SubmitOdometerModel();
        // A truck id the server has no row for is refused.
        odometer.setTruckId("7e1c0a11-0000-4000-8000-00000000ffff");
        assertEquals("Truck not found", error(call(Callbacks.OnRequestComplete.class, cb -> branch.submitOdometer(odometer, cb))));
        // A schedule built from JSON with an unknown id, so its status update is refused as not
        // found.
        Schedule order = GSON.fromJson("{id:'5c4ed01e-0000-4000-8000-00000000ffff',scheduleState:3}", Schedule.class);
        assertEquals("Schedule not found", error(call(Callbacks.OnProductOrderUpdateComplete.class, cb -> branch.updateOrderStatus(order, cb))));
    }
}
