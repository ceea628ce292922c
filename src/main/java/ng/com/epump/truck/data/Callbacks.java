/*
 * Groups the completion contracts through which DataRequest.NetworkRequest hands back every
 * asynchronous result, since those request methods return void. A caller passes one of these
 * interfaces as the last argument and receives the outcome through its onSuccess or onError. Every
 * onError takes the same two strings, error and reason, so failure handling can share one shape
 * across all calls. The onSuccess parameters differ. Most pass a typed model or list plus a
 * message string, OnStringRequestComplete passes one string, and OnRequestComplete passes nothing.
 * Several interfaces serve more than one request.
 */
package ng.com.epump.truck.data;

import java.util.List;

import ng.com.epump.truck.model.AmountVM;
import ng.com.epump.truck.model.BankAccount;
import ng.com.epump.truck.model.BankModel;
import ng.com.epump.truck.model.Branch;
import ng.com.epump.truck.model.BranchWallet;
import ng.com.epump.truck.model.CardActivationResponse;
import ng.com.epump.truck.model.Company;
import ng.com.epump.truck.model.Deposit;
import ng.com.epump.truck.model.Dipping;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.EOD_Transaction;
import ng.com.epump.truck.model.EndOfDayReport;
import ng.com.epump.truck.model.Expense;
import ng.com.epump.truck.model.FeedbackComment;
import ng.com.epump.truck.model.FulfilmentResponse;
import ng.com.epump.truck.model.MaintenanceRequest;
import ng.com.epump.truck.model.POSInformation;
import ng.com.epump.truck.model.PaymentNotification;
import ng.com.epump.truck.model.PosVoucherSale;
import ng.com.epump.truck.model.ProductPrice;
import ng.com.epump.truck.model.ProductSale;
import ng.com.epump.truck.model.ProductSalesDaily;
import ng.com.epump.truck.model.ProductSalesMonthly;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.PumpTransaction;
import ng.com.epump.truck.model.QuickFuelResponse;
import ng.com.epump.truck.model.ReverseQuickFuelResponse;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.Shift;
import ng.com.epump.truck.model.ShiftAssignment;
import ng.com.epump.truck.model.Staff;
import ng.com.epump.truck.model.State;
import ng.com.epump.truck.model.Tank;
import ng.com.epump.truck.model.TankFillVM;
import ng.com.epump.truck.model.TankSale;
import ng.com.epump.truck.model.TankTransaction;
import ng.com.epump.truck.model.TokenResponse;
import ng.com.epump.truck.model.Truck;
import ng.com.epump.truck.model.Voucher;
import ng.com.epump.truck.model.VoucherResponse;
import ng.com.epump.truck.model.VoucherShift;
import ng.com.epump.truck.model.VoucherShiftCloseResponse;
import ng.com.epump.truck.model.WaybillResponse;

/**
 * Holds no state or methods of its own. Nested interfaces are implicitly static, so callers write
 * Callbacks.OnLoginComplete without an instance. Every interface here declares two abstract
 * methods, so none is a functional interface and a lambda cannot implement it. An anonymous class
 * or an implementing class is needed.
 */
public class Callbacks {

    /**
     * Passed to login. Success hands over a typed TokenResponse model, with the message as a
     * separate string beside it.
     */
    public interface OnLoginComplete {
        void onSuccess(TokenResponse tokenResponse, String message);
        void onError(String error, String reason);
    }

    /**
     * Success carries two strings, the message read from the reply and the reply's own text.
     */
    public interface OnRegisterComplete {
        void onSuccess(String message, String response);
        void onError(String error, String reason);
    }


    /**
     * Shared by companySales and sales, so one handler can serve both company-scoped and
     * branch-scoped queries. The list elements are ProductSale either way.
     */
    public interface OnProductSalesComplete {
        void onSuccess(List<ProductSale> transactions, String message);
        void onError(String error, String reason);
    }

    /**
     * Daily and monthly results have their own element types, ProductSalesDaily and
     * ProductSalesMonthly. An OnProductSalesComplete handler therefore cannot be passed to
     * dailySales or monthlySales.
     */
    public interface OnProductSalesDailyComplete {
        void onSuccess(List<ProductSalesDaily> transactions, String message);
        void onError(String error, String reason);
    }

    public interface OnProductSalesMonthlyComplete {
        void onSuccess(List<ProductSalesMonthly> transactions, String message);
        void onError(String error, String reason);
    }

    /**
     * Success here yields a plain String as its first parameter rather than a model. Several
     * others do the same, among them OnTankDipComplete, OnCreateStaffComplete and
     * OnDepositComplete. Any structure inside that string is left to the handler.
     */
    public interface OnRecordTransComplete {
        void onSuccess(String string, String message);
        void onError(String error, String reason);
    }

    public interface OnGetTankSalesComplete {
        void onSuccess(List<TankSale> transactions, String message);
        void onError(String error, String reason);
    }

    /**
     * Success carries List<ProductSale>, the same element type as OnProductSalesComplete. Even so,
     * the two interfaces are distinct types and cannot stand in for each other.
     */
    public interface OnGetPumpSalesComplete {
        void onSuccess(List<ProductSale> transactions, String message);
        void onError(String error, String reason);
    }

    public interface OnGetBankTransComplete {
        void onSuccess(List<AmountVM>amounts, String message);
        void onError(String error, String reason);
    }

    public interface OnGetPosVoucherSalesComplete {
        void onSuccess(List<PosVoucherSale>sales, String message);
        void onError(String error, String reason);
    }

    /**
     * Unlike its neighbours, success carries a single EndOfDayReport, even though the parameter is
     * named transactions.
     */
    public interface OnAccountSummaryComplete {
        void onSuccess(EndOfDayReport transactions, String message);
        void onError(String error, String reason);
    }

    public interface OnTanksComplete {
        void onSuccess(List<Tank> tanks, String message);
        void onError(String error, String reason);
    }
    /**
     * Used by both tankTrans and tankDischarge, so a handler cannot tell from the type which
     * request produced the list. Use separate instances if that matters.
     */
    public interface OnTankTransComplete {
        void onSuccess(List<TankTransaction> tank, String message);
        void onError(String error, String reason);
    }

    /**
     * Differs from OnTankFillComplete below despite the similar name. This one, used by fillTank,
     * delivers a String. OnTankFillComplete, used by startFill and endFill, delivers a TankFillVM.
     */
    public interface OnFillTankComplete {
        void onSuccess(String tank, String message);
        void onError(String error, String reason);
    }

    public interface OnTankFillComplete {
        void onSuccess(TankFillVM tankFill, String message);
        void onError(String error, String reason);
    }

    /**
     * tankDip gets a String back through this interface, while dipping returns List<Dipping>
     * through OnDipLoadComplete.
     */
    public interface OnTankDipComplete {
        void onSuccess(String string, String message);
        void onError(String error, String reason);
    }

    public interface OnDipLoadComplete {
        void onSuccess(List<Dipping>dippings, String message);
        void onError(String error, String reason);
    }

    /**
     * Shared by pumps, which is keyed by branchId, and truckPumps, which is keyed by truckId.
     */
    public interface OnPumpsComplete {
        void onSuccess(List<Pump> pumps, String message);
        void onError(String error, String reason);
    }

    public interface OnPumpDetailComplete {
        void onSuccess(Pump pump, String message);
        void onError(String error, String reason);
    }

    /**
     * Shared by branches, which takes a companyId, and getBranch, which takes only the callback.
     */
    public interface OnBranchesComplete {
        void onSuccess(List<Branch> branches, String message);
        void onError(String error, String reason);
    }

    public interface OnDriverDetailComplete {
        void onSuccess(DriverDetail driverDetail, String message);
        void onError(String error, String reason);
    }

    public interface OnCompaniesComplete {
        void onSuccess(List<Company> companies, String message);
        void onError(String error, String reason);
    }

    /**
     * Shared by pumpTrans and rtt. Both take a RequestModel and yield List<PumpTransaction>.
     */
    public interface OnPumpTransComplete {
        void onSuccess(List<PumpTransaction> pumps, String message);
        void onError(String error, String reason);
    }

    public interface OnVoucherShiftsComplete {
        void onSuccess(List<VoucherShift> voucherShifts, String message);
        void onError(String error, String reason);
    }

    public interface OnVerifyVoucherComplete {
        void onSuccess(VoucherResponse voucherShift, String message);
        void onError(String error, String reason);
    }

    /**
     * Shared by deviceSales and authorizeCard. Both report success as a String.
     */
    public interface OnDeviceSalesComplete {
        void onSuccess(String deviceSales, String message);
        void onError(String error, String reason);
    }

    public interface OnQuickFuelComplete {
        void onSuccess(QuickFuelResponse quickFuel, String message);
        void onError(String error, String reason);
    }

    public interface OnReverseQuickFuelComplete {
        void onSuccess(ReverseQuickFuelResponse reverseQuickFuel, String message);
        void onError(String error, String reason);
    }

    public interface OnPastTransactionsComplete {
        void onSuccess(List<EOD_Transaction> eod_transactions, String message);
        void onError(String error, String reason);
    }

    public interface OnUpdateSalesComplete {
        void onSuccess(String updatedSales, String message);
        void onError(String error, String reason);
    }

    public interface OnProductPricesComplete {
        void onSuccess(List<ProductPrice> productPrices, String message);
        void onError(String error, String reason);
    }

    public interface OnStaffComplete {
        void onSuccess(List<Staff> staff, String message);
        void onError(String error, String reason);
    }

    public interface OnCreateStaffComplete {
        void onSuccess(String staff, String message);
        void onError(String error, String reason);
    }

    public interface OnCreateShiftComplete {
        void onSuccess(String shift, String message);
        void onError(String error, String reason);
    }

    public interface OnShiftsLoadComplete {
        void onSuccess(List<Shift> shift, String message);
        void onError(String error, String reason);
    }

    public interface OnAssignShiftComplete {
        void onSuccess(String shift, String message);
        void onError(String error, String reason);
    }

    public interface OnShiftAssignmentsLoadComplete {
        void onSuccess(List<ShiftAssignment> shift, String message);
        void onError(String error, String reason);
    }

    /**
     * Shared by deposit and shiftDeposit.
     */
    public interface OnDepositComplete {
        void onSuccess(String deposit, String message);
        void onError(String error, String reason);
    }

    public interface OnCloseShiftComplete {
        void onSuccess(String shift, String message);
        void onError(String error, String reason);
    }

    /**
     * OnCloseShiftComplete yields a String, but this one yields a VoucherShiftCloseResponse model.
     */
    public interface OnCloseVoucherShiftComplete {
        void onSuccess(VoucherShiftCloseResponse shift, String message);
        void onError(String error, String reason);
    }

    public interface OnStatesLoadComplete {
        void onSuccess(List<State> states, String message);
        void onError(String error, String reason);
    }

    public interface OnBranchWalletLoadComplete {
        void onSuccess(BranchWallet branchWallet, String message);
        void onError(String error, String reason);
    }

    public interface OnBanksLoadComplete {
        void onSuccess(List<BankAccount> bankAccounts, String message);
        void onError(String error, String reason);
    }

    public interface OnDepositsLoadComplete {
        void onSuccess(List<Deposit> deposits, String message);
        void onError(String error, String reason);
    }

    public interface OnAddBankComplete {
        void onSuccess(String bankAccount, String message);
        void onError(String error, String reason);
    }

    public interface OnBanksComplete {
        void onSuccess(List<BankModel> banks, String message);
        void onError(String error, String reason);
    }

    public interface OnRecordExpenseComplete {
        void onSuccess(String expense, String message);
        void onError(String error, String reason);
    }

    public interface OnExpensesLoadComplete {
        void onSuccess(List<Expense>expenses, String message);
        void onError(String error, String reason);
    }

    /**
     * fulfilSchedule's result arrives as a FulfilmentResponse, though the parameter is named
     * schedule.
     */
    public interface OnScheduleFulfilmentComplete {
        void onSuccess(FulfilmentResponse schedule, String message);
        void onError(String error, String reason);
    }

    /**
     * Shared by mProperties and getVolumes. Both yield a bare List<String> with no model wrapper.
     */
    public interface OnMPropertiesLoadComplete {
        void onSuccess(List<String> mProperty, String message);
        void onError(String error, String reason);
    }

    public interface OnCommentLoadComplete {
        void onSuccess(List<FeedbackComment> comments, String message);
        void onError(String error, String reason);
    }

    public interface OnWaybillsComplete {
        void onSuccess(List<WaybillResponse> waybills, String message);
        void onError(String error, String reason);
    }

    /**
     * Shared by recordRequest, which sends a RequestModel, and requestImage, which sends a
     * MultipartBody.Part file. Both yield a String.
     */
    public interface OnRecordRequestComplete {
        void onSuccess(String requests, String message);
        void onError(String error, String reason);
    }

    public interface OnPriceChangeComplete {
        void onSuccess(String priceChangeNotif, String message);
        void onError(String error, String reason);
    }

    public interface OnResolveRequestComplete {
        void onSuccess(String resolvedRequest, String message);
        void onError(String error, String reason);
    }

    public interface OnMaintenanceRequestsLoadComplete {
        void onSuccess(List<MaintenanceRequest> mRequests, String message);
        void onError(String error, String reason);
    }

    public interface OnSchedulesLoadComplete {
        void onSuccess(List<Schedule> schedules, String message);
        void onError(String error, String reason);
    }

    public interface OnVouchersLoadComplete {
        void onSuccess(List<Voucher> vouchers, String message);
        void onError(String error, String reason);
    }

    public interface OnTrucksLoadComplete {
        void onSuccess(List<Truck> trucks, String message);
        void onError(String error, String reason);
    }

    /**
     * updateOrderStatus sends a Schedule, and success hands back a Schedule model of the same
     * type.
     */
    public interface OnProductOrderUpdateComplete {
        void onSuccess(Schedule schedule, String message);
        void onError(String error, String reason);
    }

    public interface OnNotifyPaymentComplete {
        void onSuccess(PaymentNotification notification, String message);
        void onError(String error, String reason);
    }

    public interface OnGetPOSInformationComplete {
        void onSuccess(POSInformation posInformation, String message);
        void onError(String error, String reason);
    }

    public interface OnCardActivationComplete {
        void onSuccess(CardActivationResponse card, String message);
        void onError(String error, String reason);
    }

    /**
     * The only success method here with exactly one parameter. It is used by getPOSCharge and
     * getCode, so the single String is the whole payload and no separate message comes with it.
     */
    public interface OnStringRequestComplete {
        void onSuccess(String message);
        void onError(String error, String reason);
    }

    /**
     * Success carries no data at all. It is used by calls such as submitOdometer, feedback and
     * cashOut, where only the outcome is needed. onError still receives both strings.
     */
    public interface OnRequestComplete {
        void onSuccess();
        void onError(String error, String reason);
    }
}
