/*
 * Lists the branch and truck operations the screens can ask for: schedules and their fulfilment,
 * pumps, tanks and dips, shifts, staff, expenses, deposits, wallets, cards and payments. Every
 * method returns void and hands its outcome to a Callbacks listener, so results arrive through
 * that listener rather than as a return value. Many take a generic Payload, while others take a
 * typed request model, plain string ids or date strings. Several listener types are shared by more
 * than one method, so one handler can serve related calls.
 */
package ng.com.epump.truck.Branch;

import java.util.UUID;

import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.AmountVM;
import ng.com.epump.truck.model.ArrivalNotificationModel;
import ng.com.epump.truck.model.BranchWallet;
import ng.com.epump.truck.model.CardActivationModel;
import ng.com.epump.truck.model.Deposit;
import ng.com.epump.truck.model.DriverLocationModel;
import ng.com.epump.truck.model.FeedbackModel;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PaymentNotification;
import ng.com.epump.truck.model.PinSetupRequest;
import ng.com.epump.truck.model.PosInformationRequest;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.StartJourneyModel;
import ng.com.epump.truck.model.SubmitOdometerModel;
import ng.com.epump.truck.model.TankDipRequest;

import okhttp3.MultipartBody;

public interface BranchContract {
    interface branchActionListener {
        /**
         * Dates travel as strings and no format is enforced at this level; expenses, getDeposits
         * and getTruckVouchers use the same start and end pair.
         */
        void getSchedules(String truckId, String startDate, String endDate, Callbacks.OnSchedulesLoadComplete onSchedulesLoadComplete);

        /**
         * Takes the whole Schedule rather than an id, and reports through a product-order listener
         * instead of the generic OnRequestComplete.
         */
        void updateOrderStatus(Schedule schedule, Callbacks.OnProductOrderUpdateComplete onRequestComplete);

        /**
         * Schedule-scoped calls and the company-keyed arrival notice take a UUID, while branch
         * and truck ids elsewhere are plain strings.
         */
        void arrivalNotification(UUID companyId, ArrivalNotificationModel model, Callbacks.OnRequestComplete onRequestComplete);
        /**
         * As with the other schedule calls keyed by UUID, the id is passed apart from the model
         * body.
         */
        void startScheduleProcessing(UUID scheduleId, StartJourneyModel model, Callbacks.OnRequestComplete onRequestComplete);
        void getWayBills(UUID scheduleId, Callbacks.OnWaybillsComplete onWaybillsComplete);
        void updateDriverLocation(DriverLocationModel model, Callbacks.OnRequestComplete onRequestComplete);
        /**
         * pumps is keyed by branch id and truckPumps by truck id, yet both report through
         * OnPumpsComplete, so one handler can serve either.
         */
        void pumps(String branchId, Callbacks.OnPumpsComplete onPumpsComplete);
        void truckPumps(String truckId, Callbacks.OnPumpsComplete onPumpsComplete);
        void pumpDetail(Payload payload, Callbacks.OnPumpDetailComplete onPumpDetailComplete);
        void tanks(Payload payload, Callbacks.OnTanksComplete onTanksComplete);
        void prodPrices(Payload payload, Callbacks.OnProductPricesComplete onRequestComplete);
        void expenses(String branchId, String start, String end, Callbacks.OnExpensesLoadComplete onExpensesLoadComplete);
        void getPOSInformation(PosInformationRequest payload, Callbacks.OnGetPOSInformationComplete onGetPOSInformationComplete);
        void recordRequest(Payload payload, Callbacks.OnRecordRequestComplete onRecordRequestComplete);
        void resolveRequest(Payload payload, Callbacks.OnResolveRequestComplete onResolveRequestComplete);
        /**
         * Takes no arguments and shares OnMPropertiesLoadComplete with getVolumes, so a listener
         * written for one fits the other.
         */
        void mProperties(Callbacks.OnMPropertiesLoadComplete onMPropertiesLoadComplete);
        void assignShift(Payload payload, Callbacks.OnAssignShiftComplete onAssignShiftComplete);
        void closeVoucherShift(Payload payload, Callbacks.OnCloseVoucherShiftComplete onCloseVoucherShiftComplete);
        void staff(Payload payload, Callbacks.OnStaffComplete onStaffComplete);
        void shiftAssignments(Payload payload, Callbacks.OnShiftAssignmentsLoadComplete onShiftAssignmentsLoadComplete);
        void voucherShifts(Payload payload, Callbacks.OnVoucherShiftsComplete onVoucherShiftsComplete);
        void shift(Payload payload, Callbacks.OnShiftsLoadComplete onShiftsLoadComplete);
        void pumpTrans(Payload payload, Callbacks.OnPumpTransComplete onPumpTransComplete);
        /**
         * Shares OnPumpTransComplete with pumpTrans, so the same handler receives both result
         * sets.
         */
        void rtt(Payload payload, Callbacks.OnPumpTransComplete onPumpTransComplete);
        void tankDip(Payload payload, Callbacks.OnTankDipComplete onTankDipComplete);
        void mRequests(Payload payload, Callbacks.OnMaintenanceRequestsLoadComplete onMaintenanceRequestsLoadComplete);
        void recordExpense(Payload payload, Callbacks.OnRecordExpenseComplete onRecordExpenseComplete);
        void tankTrans(Payload payload, Callbacks.OnTankTransComplete onTankTransComplete);
        void createShift(Payload payload, Callbacks.OnCreateShiftComplete onCreateShiftComplete);
        void closeShift(Payload payload, Callbacks.OnCloseShiftComplete onCloseShiftComplete);
        void createStaff(Payload payload, Callbacks.OnCreateStaffComplete onCreateStaffComplete);
        void bankAccounts(Payload payload, Callbacks.OnBanksLoadComplete onBanksLoadComplete);
        void banks(Callbacks.OnBanksComplete onBanksComplete);
        /**
         * deposit and shiftDeposit both report through OnDepositComplete; deposit takes a branch
         * id plus a typed Deposit, while shiftDeposit takes only a Payload.
         */
        void deposit(String branchId, Deposit deposit, Callbacks.OnDepositComplete onDepositComplete);
        void getDeposits(String branchId, String start, String end, Callbacks.OnDepositsLoadComplete onDepositsLoadComplete);
        void getComments(String companyId, Callbacks.OnCommentLoadComplete onCommentLoadComplete);
        void fillTank(Payload payload, Callbacks.OnFillTankComplete onFillTankComplete);
        void branches(String companyId, Callbacks.OnBranchesComplete onBranchesComplete);
        /**
         * mappedToDriver is a boxed Boolean, so null is accepted as well as true and false.
         */
        void getTrucks(String companyId, String supervisorId, Boolean mappedToDriver, Callbacks.OnTrucksLoadComplete onTrucksLoadComplete);
        void getVolumes(Callbacks.OnMPropertiesLoadComplete onMPropertiesLoadComplete);
        void getTruckDriver(Callbacks.OnDriverDetailComplete onDriverDetailComplete);
        /**
         * VouchersActivity calls this with the stored driver's assigned truck id, or an empty
         * string when none is assigned, and with empty dates until its filter dialog supplies
         * them.
         */
        void getTruckVouchers(String truckId, String startDate, String endDate, Callbacks.OnVouchersLoadComplete onVouchersLoadComplete);
        void shiftDeposit(Payload payload, Callbacks.OnDepositComplete onDepositComplete);
        /**
         * Shares OnTankTransComplete with tankTrans, so one listener type handles both discharge
         * and transaction results.
         */
        void tankDischarge(Payload payload, Callbacks.OnTankTransComplete onTankTransComplete);
        void states(Callbacks.OnStatesLoadComplete onStatesLoadComplete);

        /**
         * startFill and endFill take the same TankDipRequest type and listener, so the two are
         * told apart only by which method is called.
         */
        void startFill(TankDipRequest tankDipRequest, Callbacks.OnTankFillComplete onTankFillComplete);

        void endFill(TankDipRequest tankDipRequest, Callbacks.OnTankFillComplete onTankFillComplete);

        void dippings(Payload payload, Callbacks.OnDipLoadComplete onDipLoadComplete);
        void getBranchWallet(String branchId, Callbacks.OnBranchWalletLoadComplete onBranchWalletLoadComplete);

        void addBank(Payload payload, Callbacks.OnAddBankComplete onAddBankComplete);

        /**
         * Takes no input and delivers its result through OnStringRequestComplete, the same
         * listener getCode uses.
         */
        void getPOSCharge(Callbacks.OnStringRequestComplete onStringRequestComplete);

        void submitOdometer(SubmitOdometerModel model, Callbacks.OnRequestComplete onRequestComplete);

        void addBranchWallet(BranchWallet wallet, Callbacks.OnRequestComplete onRequestComplete);

        void activateCard(CardActivationModel requestBody, Callbacks.OnCardActivationComplete onCardActivationComplete);

        void notifyPayment(PaymentNotification paymentNotification, Callbacks.OnNotifyPaymentComplete onNotifyPaymentComplete);

        /**
         * Mixes plain values with three multipart file parts for the waybill document, manager
         * signature and primary waybill. quantity is a primitive double and cannot be null, while
         * every String and Part argument is a reference and can be passed as null at this level.
         */
        void fulfilSchedule(UUID scheduleId, String wayBillNo, double quantity, String note, String repName, String ullage, String nh, String lh, String oh, MultipartBody.Part wayBillDoc, MultipartBody.Part managerSignature, MultipartBody.Part primaryWaybill, Callbacks.OnScheduleFulfilmentComplete onScheduleFulfilmentComplete);

        void getCode(Callbacks.OnStringRequestComplete onStringRequestComplete);

        /**
         * Pairs a branch id string with an AmountVM body, the same id-plus-body shape as deposit.
         */
        void cashOut(String branchId, AmountVM amountVM, Callbacks.OnRequestComplete onRequestComplete);

        /**
         * Sends only a multipart file part and reuses the OnRecordRequestComplete listener that
         * recordRequest also uses.
         */
        void requestImage(MultipartBody.Part file, Callbacks.OnRecordRequestComplete onRecordRequestComplete);

        /**
         * Takes the company id as a String, whereas arrivalNotification takes it as a UUID, so
         * callers may need to convert between the two forms.
         */
        void feedback(String companyId, FeedbackModel feedbackModel, Callbacks.OnRequestComplete onRequestComplete);

        /**
         * Keyed by card number rather than by a branch, truck or schedule id, with the request
         * body carried separately.
         */
        void setupPin(String cardNumber, PinSetupRequest pinSetupRequest, Callbacks.OnRequestComplete onRequestComplete);
    }
}
