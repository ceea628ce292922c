/*
 * Declares the contract for the app's remote calls as the nested NetworkRequest interface. Every
 * method returns void and takes one of the Callbacks interfaces as its last parameter, so a result
 * reaches the caller only through that callback's onSuccess or onError. Inputs come in three
 * forms: plain String or UUID ids and date strings, the shared RequestModel or a request-specific
 * model, and OkHttp RequestBody and MultipartBody.Part values for uploads.
 */
package ng.com.epump.truck.data;

import java.util.UUID;

import ng.com.epump.truck.model.AmountVM;
import ng.com.epump.truck.model.ArrivalNotificationModel;
import ng.com.epump.truck.model.AuthorizeCardRequest;
import ng.com.epump.truck.model.BranchWallet;
import ng.com.epump.truck.model.CardActivationModel;
import ng.com.epump.truck.model.Deposit;
import ng.com.epump.truck.model.DriverLocationModel;
import ng.com.epump.truck.model.FeedbackModel;
import ng.com.epump.truck.model.PaymentNotification;
import ng.com.epump.truck.model.PinSetupRequest;
import ng.com.epump.truck.model.PosInformationRequest;
import ng.com.epump.truck.model.QuickFuelRequest;
import ng.com.epump.truck.model.RequestModel;
import ng.com.epump.truck.model.ReverseQuickFuelRequest;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.StartJourneyModel;
import ng.com.epump.truck.model.SubmitOdometerModel;
import ng.com.epump.truck.model.TankDipRequest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds nothing but NetworkRequest. As a member of an interface, NetworkRequest is implicitly
 * public and static, so code names it DataRequest.NetworkRequest.
 */
public interface DataRequest {

    /**
     * Its methods are implicitly public and abstract, so an implementing class must supply all of
     * them and declare each one public.
     */
    interface NetworkRequest {
        /**
         * getPOSCharge and getCode take only a callback and receive a single String through
         * OnStringRequestComplete.
         */
        void getPOSCharge(Callbacks.OnStringRequestComplete callback);

        void getCode(Callbacks.OnStringRequestComplete callback);

        /**
         * register takes the shared RequestModel as input, and success returns two strings through
         * OnRegisterComplete.
         */
        void register(RequestModel requestModel, Callbacks.OnRegisterComplete callback);

        void login(String userName, String password, Callbacks.OnLoginComplete callback);

        /**
         * companySales scopes by companyId and sales by branchId. Both take start and end dates as
         * Strings, so the type checks nothing about the date format.
         */
        void companySales(String companyId, String startDate, String endDate, Callbacks.OnProductSalesComplete callback);

        void sales(String branchId, String startDate, String endDate, Callbacks.OnProductSalesComplete callback);

        /**
         * dailySales and monthlySales carry their filters inside RequestModel instead of separate
         * parameters, and each needs its own callback type.
         */
        void dailySales(RequestModel requestModel, Callbacks.OnProductSalesDailyComplete callback);

        void monthlySales(RequestModel requestModel, Callbacks.OnProductSalesMonthlyComplete callback);

        void recordTrans(RequestModel requestModel, Callbacks.OnRecordTransComplete callback);

        /**
         * These four branch reports take a branchId and a single startDate, with no end date,
         * unlike sales and getDeposits.
         */
        void getPumpSales(String branchId, String startDate, Callbacks.OnGetPumpSalesComplete callback);

        void getTankSales(String branchId, String startDate, Callbacks.OnGetTankSalesComplete callback);

        void getPosVoucherSales(String branchId, String startDate, Callbacks.OnGetPosVoucherSalesComplete callback);

        void getBankTrans(String branchId, String startDate, Callbacks.OnGetBankTransComplete callback);

        void accountSummary(RequestModel requestModel, Callbacks.OnAccountSummaryComplete callback);

        void tanks(RequestModel requestModel, Callbacks.OnTanksComplete callback);

        void tankTrans(RequestModel requestModel, Callbacks.OnTankTransComplete callback);

        /**
         * tankDischarge and tankTrans share the same input and callback types, so calling one in
         * place of the other still compiles.
         */
        void tankDischarge(RequestModel requestModel, Callbacks.OnTankTransComplete callback);

        void fillTank(RequestModel requestModel, Callbacks.OnFillTankComplete callback);

        /**
         * startFill and endFill take a TankDipRequest rather than a RequestModel, and both answer
         * through OnTankFillComplete.
         */
        void startFill(TankDipRequest requestModel, Callbacks.OnTankFillComplete callback);

        void endFill(TankDipRequest requestModel, Callbacks.OnTankFillComplete callback);

        void tankDip(RequestModel requestModel,Callbacks.OnTankDipComplete callback);

        void dipping(RequestModel requestModel,Callbacks.OnDipLoadComplete callback);

        void pumps(String branchId, Callbacks.OnPumpsComplete callback);

        /**
         * truckPumps mirrors pumps but is keyed by truckId. Both ids are Strings, so passing a
         * branch id here still compiles.
         */
        void truckPumps(String truckId, Callbacks.OnPumpsComplete callback);

        void pumpDetail(RequestModel requestModel, Callbacks.OnPumpDetailComplete callback);

        void branches(String companyId, Callbacks.OnBranchesComplete callback);

        /**
         * mappedToDriver is boxed, so null can be passed as a third value besides true and
         * false. Implementations must handle it.
         */
        void getTrucks(String companyId,String supervisorId, Boolean mappedToDriver, Callbacks.OnTrucksLoadComplete callback);

        /**
         * getTruckDriver, getCompany, getBranch, mProperties and getVolumes take no input besides
         * the callback.
         */
        void getTruckDriver(Callbacks.OnDriverDetailComplete callback);

        void getCompany(Callbacks.OnCompaniesComplete callback);

        void pumpTrans(RequestModel requestModel, Callbacks.OnPumpTransComplete callback);

        void getBranch(Callbacks.OnBranchesComplete callback);

        void mProperties(Callbacks.OnMPropertiesLoadComplete callback);

        void getVolumes(Callbacks.OnMPropertiesLoadComplete callback);

        void rtt(RequestModel requestModel, Callbacks.OnPumpTransComplete callback);

        void voucherShifts(RequestModel requestModel, Callbacks.OnVoucherShiftsComplete callback);

        void verifyVoucher(RequestModel requestModel, Callbacks.OnVerifyVoucherComplete callback);

        void deviceSales(RequestModel requestModel, Callbacks.OnDeviceSalesComplete callback);

        void quickFuel(QuickFuelRequest requestModel, Callbacks.OnQuickFuelComplete callback);

        void reverseQuickFuel(ReverseQuickFuelRequest requestModel, Callbacks.OnReverseQuickFuelComplete callback);

        void pastTransactions(RequestModel requestModel, Callbacks.OnPastTransactionsComplete callback);

        void updateSales(RequestModel requestModel, Callbacks.OnUpdateSalesComplete callback);

        void prodPrices(RequestModel requestModel, Callbacks.OnProductPricesComplete callback);

        void staff(RequestModel requestModel, Callbacks.OnStaffComplete callback);

        void createStaff(RequestModel requestModel, Callbacks.OnCreateStaffComplete callback);

        void createShift(RequestModel requestModel, Callbacks.OnCreateShiftComplete callback);

        void shift(RequestModel requestModel, Callbacks.OnShiftsLoadComplete callback);

        void assignShift(RequestModel requestModel, Callbacks.OnAssignShiftComplete callback);

        void shiftAssignments(RequestModel requestModel, Callbacks.OnShiftAssignmentsLoadComplete callback);

        /**
         * deposit passes branchId apart from the Deposit body, while shiftDeposit puts everything
         * in a RequestModel. Both share OnDepositComplete.
         */
        void deposit(String branchId,Deposit requestModel, Callbacks.OnDepositComplete callback);

        void shiftDeposit(RequestModel requestModel, Callbacks.OnDepositComplete callback);

        void closeShift(RequestModel requestModel, Callbacks.OnCloseShiftComplete callback);

        void states(Callbacks.OnStatesLoadComplete callback);

        void getBranchWallet(String branchId, Callbacks.OnBranchWalletLoadComplete callback);

        /**
         * Argument order here is branchId, start, end. All three are Strings, so a swapped
         * order still compiles.
         */
        void getDeposits(String branchId,String start,String end, Callbacks.OnDepositsLoadComplete callback);

        void bankAccounts(RequestModel requestModel, Callbacks.OnBanksLoadComplete callback);

        void addBank(RequestModel requestModel, Callbacks.OnAddBankComplete callback);

        void banks(Callbacks.OnBanksComplete callback);

        void recordExpense(RequestModel requestModel, Callbacks.OnRecordExpenseComplete callback);

        /**
         * branchId comes first here, as in getDeposits and getTankSales, followed by the
         * period. Callers must follow each signature's own order.
         */
        void expenses(String branchId,String start,String end, Callbacks.OnExpensesLoadComplete callback);

        /**
         * Each text field is passed as its own RequestBody and each document as a
         * MultipartBody.Part, so callers build these parts before calling. The eight RequestBody
         * parameters share one type, so only their position keeps wayBillNo, volume, note,
         * repName, ullage, nh, lh and oh apart.
         */
        void fulfilSchedule(UUID scheduleId, RequestBody wayBillNo, RequestBody volume, RequestBody note, RequestBody repName, RequestBody ullage, RequestBody nh, RequestBody lh,
                            RequestBody oh, MultipartBody.Part wayBillDoc,
                            MultipartBody.Part managerSignature,
                            MultipartBody.Part primaryWaybill,
                            Callbacks.OnScheduleFulfilmentComplete callback);

        /**
         * authorizeCard reports through OnDeviceSalesComplete, so its success value is a String.
         */
        void authorizeCard(AuthorizeCardRequest requestModel, Callbacks.OnDeviceSalesComplete callback);

        /**
         * submitOdometer and the other calls that use OnRequestComplete receive no data on
         * success, only the signal that it succeeded.
         */
        void submitOdometer(SubmitOdometerModel requestModel, Callbacks.OnRequestComplete callback);

        /**
         * Schedule ids are UUID here and in fulfilSchedule and startScheduleProcessing. Company
         * ids are a UUID in arrivalNotification, but a String in getComments and feedback.
         */
        void getWayBills(UUID scheduleId, Callbacks.OnWaybillsComplete callback);

        void getComments(String companyId, Callbacks.OnCommentLoadComplete callback);

        void feedback(String companyId, FeedbackModel feedbackModel, Callbacks.OnRequestComplete callback);

        void startScheduleProcessing(UUID scheduleId, StartJourneyModel startJourneyModel, Callbacks.OnRequestComplete callback);

        void updateDriverLocation(DriverLocationModel locationModel, Callbacks.OnRequestComplete callback);

        void arrivalNotification(UUID companyId, ArrivalNotificationModel model, Callbacks.OnRequestComplete callback);

        /**
         * setupPin takes the card number as a separate String, apart from the PinSetupRequest
         * body.
         */
        void setupPin(String cardNumber, PinSetupRequest pinSetupRequest, Callbacks.OnRequestComplete callback);

        void activateCard(CardActivationModel cardActivationModel, Callbacks.OnCardActivationComplete callback);

        void addBranchWallet(BranchWallet branchWallet, Callbacks.OnRequestComplete callback);

        /**
         * cashOut passes branchId separately and the amount as an AmountVM.
         */
        void cashOut(String branchId, AmountVM amountVM, Callbacks.OnRequestComplete callback);

        /**
         * getSchedules and getTruckVouchers are keyed by truckId, followed by a start and an end
         * date, all Strings in that order.
         */
        void getSchedules(String truckId, String startDate, String endDate, Callbacks.OnSchedulesLoadComplete callback);

        void getTruckVouchers(String truckId, String startDate, String endDate, Callbacks.OnVouchersLoadComplete callback);

        void mRequests(RequestModel requestModel, Callbacks.OnMaintenanceRequestsLoadComplete callback);

        void resolveRequest(RequestModel requestModel, Callbacks.OnResolveRequestComplete callback);

        void priceChange(RequestModel requestModel, Callbacks.OnPriceChangeComplete callback);

        void recordRequest(RequestModel requestModel, Callbacks.OnRecordRequestComplete callback);

        /**
         * requestImage uploads a single multipart file and shares OnRecordRequestComplete with
         * recordRequest.
         */
        void requestImage(MultipartBody.Part file, Callbacks.OnRecordRequestComplete callback);

        void updateOrderStatus(Schedule schedule, Callbacks.OnProductOrderUpdateComplete callback);

        /**
         * notifyPayment sends a PaymentNotification, and success hands back a PaymentNotification
         * as well.
         */
        void notifyPayment(PaymentNotification paymentNotification, Callbacks.OnNotifyPaymentComplete callback);

        void getPOSInformation(PosInformationRequest requestModel, Callbacks.OnGetPOSInformationComplete callback);
    }
}
