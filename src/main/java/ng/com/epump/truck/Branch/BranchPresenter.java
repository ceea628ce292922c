/*
 * Implements BranchContract.branchActionListener by turning each contract call into one request on
 * a freshly built NetworkReqImpl. Methods that take a Payload first copy selected fields into a
 * new RequestModel, while the others hand their arguments straight through. Every network call
 * gets an anonymous callback of the same interface, which forwards onSuccess and onError to the
 * caller's callback without changing the values. The only shared state is the Context given to the
 * constructor. That Context is used to build each NetworkReqImpl and by the private asset loader.
 * No call order is enforced here, and each method stands alone.
 */
package ng.com.epump.truck.Branch;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.data.NetworkReqImpl;
import ng.com.epump.truck.model.AmountVM;
import ng.com.epump.truck.model.ArrivalNotificationModel;
import ng.com.epump.truck.model.BankAccount;
import ng.com.epump.truck.model.BankModel;
import ng.com.epump.truck.model.Branch;
import ng.com.epump.truck.model.BranchWallet;
import ng.com.epump.truck.model.CardActivationModel;
import ng.com.epump.truck.model.CardActivationResponse;
import ng.com.epump.truck.model.Deposit;
import ng.com.epump.truck.model.Dipping;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.DriverLocationModel;
import ng.com.epump.truck.model.Expense;
import ng.com.epump.truck.model.FeedbackComment;
import ng.com.epump.truck.model.FeedbackModel;
import ng.com.epump.truck.model.FulfilmentResponse;
import ng.com.epump.truck.model.MaintenanceRequest;
import ng.com.epump.truck.model.POSInformation;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PaymentNotification;
import ng.com.epump.truck.model.PinSetupRequest;
import ng.com.epump.truck.model.PosInformationRequest;
import ng.com.epump.truck.model.ProductPrice;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.PumpTransaction;
import ng.com.epump.truck.model.RequestModel;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.Shift;
import ng.com.epump.truck.model.ShiftAssignment;
import ng.com.epump.truck.model.Staff;
import ng.com.epump.truck.model.StartJourneyModel;
import ng.com.epump.truck.model.State;
import ng.com.epump.truck.model.SubmitOdometerModel;
import ng.com.epump.truck.model.Tank;
import ng.com.epump.truck.model.TankDipRequest;
import ng.com.epump.truck.model.TankFillVM;
import ng.com.epump.truck.model.TankTransaction;
import ng.com.epump.truck.model.Truck;
import ng.com.epump.truck.model.Voucher;
import ng.com.epump.truck.model.VoucherShift;
import ng.com.epump.truck.model.VoucherShiftCloseResponse;
import ng.com.epump.truck.model.WaybillResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds no per-request state. Each method builds its own NetworkReqImpl, so calls made through
 * this class share no client object and can run in any order.
 */
public class BranchPresenter implements BranchContract.branchActionListener {

    /**
     * The Context that every NetworkReqImpl is built from, and the source of getAssets() for
     * loadJSONFromAsset. It is set once in the constructor and never reassigned in this class.
     */
    private Context activity;

    /**
     * Stores the given Context without checking it. A null Context is not rejected here; it is
     * only passed on when a method runs.
     */
    public BranchPresenter(Context activity){
        this.activity = activity;
    }

    /**
     * Forwards the company id exactly as given. The branch list and message from NetworkReqImpl
     * reach the caller untouched, and an error passes both of its strings on.
     */
    @Override
    public void branches(String companyId, final Callbacks.OnBranchesComplete callback) {

        new NetworkReqImpl(activity).branches(companyId, new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> branches, String successMessage) {
                callback.onSuccess(branches, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void tanks(Payload payload, final Callbacks.OnTanksComplete callback) {
        // tanks needs only the branch. The new RequestModel gets nothing else, so any other
        // Payload fields are ignored.
        RequestModel model = new RequestModel();
        // getBranchId() is turned into text with toString(). A null branch id therefore throws
        // NullPointerException here, before any request is made. The same holds for every method
        // below that calls payload.getBranchId().toString().
        model.setBranchId(payload.getBranchId().toString() );
        // A new NetworkReqImpl is created for this single call. The wrapper hands the Tank list
        // and message straight back to the caller.
        new NetworkReqImpl(activity).tanks(model, new Callbacks.OnTanksComplete() {
            @Override
            public void onSuccess(List<Tank> tanks, String successMessage) {
                callback.onSuccess(tanks, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void tankTrans(Payload payload, final Callbacks.OnTankTransComplete callback) {
        // Copies the branch, the tank and the start/end window. tankDischarge builds the same four
        // fields and differs only in the NetworkReqImpl method it calls.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString() );
        model.setTankId(payload.getTankId());
        model.setStart(payload.getStart());
        model.setEnd(payload.getEnd());
        new NetworkReqImpl(activity).tankTrans(model, new Callbacks.OnTankTransComplete() {
            @Override
            public void onSuccess(List<TankTransaction> transactionList, String successMessage) {
                callback.onSuccess(transactionList, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void tankDischarge(Payload payload, final Callbacks.OnTankTransComplete callback) {
        // Results come back as TankTransaction lists through OnTankTransComplete, the same
        // callback type that tankTrans uses, so one handler type serves both.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString() );
        model.setTankId(payload.getTankId());
        model.setStart(payload.getStart());
        model.setEnd(payload.getEnd());
        new NetworkReqImpl(activity).tankDischarge(model, new Callbacks.OnTankTransComplete() {
            @Override
            public void onSuccess(List<TankTransaction> transactionList, String successMessage) {
                callback.onSuccess(transactionList, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void fillTank(Payload payload, final Callbacks.OnFillTankComplete callback) {
        // The tank id is written into the model's generic id field rather than a tank id field. It
        // is sent together with the branch id, current volume and current cost price.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setId(payload.getTankId());
        model.setCurrentVolume(payload.getCurrentVolume());
        model.setCurrentCostPrice(payload.getCurrentCostPrice());

        // On success a String result and a message arrive, and both are passed through unchanged.
        new NetworkReqImpl(activity).fillTank(model, new Callbacks.OnFillTankComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void startFill(TankDipRequest request, final Callbacks.OnTankFillComplete callback)
    {
        // The TankDipRequest goes to NetworkReqImpl as it is, with no RequestModel mapping. The
        // TankFillVM returned on success is handed straight back.
        new NetworkReqImpl(activity).startFill(request, new Callbacks.OnTankFillComplete() {
            @Override
            public void onSuccess(TankFillVM result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });

    }

    @Override
    public void endFill(TankDipRequest request, final Callbacks.OnTankFillComplete callback)
    {
        // Uses the same request and callback types as startFill, so the two methods differ only in
        // which NetworkReqImpl operation runs.
        new NetworkReqImpl(activity).endFill(request, new Callbacks.OnTankFillComplete() {
            @Override
            public void onSuccess(TankFillVM results, String successMessage) {
                callback.onSuccess(results, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void tankDip(Payload payload, final Callbacks.OnTankDipComplete callback) {
        // Sends the branch, tank, current volume and start, but no end. dippings, by contrast,
        // also copies the end.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setTankId(payload.getTankId());
        model.setCurrentVolume(payload.getCurrentVolume());
        model.setStart(payload.getStart());
        new NetworkReqImpl(activity).tankDip(model, new Callbacks.OnTankDipComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void dippings(Payload payload, final Callbacks.OnDipLoadComplete callback){
        // Sets the same branch, tank and start/end fields as tankTrans, but the result type is a
        // list of Dipping.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setTankId(payload.getTankId());
        model.setEnd(payload.getEnd());
        model.setStart(payload.getStart());

        // The NetworkReqImpl method here is named dipping, in the singular, while the contract
        // method is dippings.
        new NetworkReqImpl(activity).dipping(model, new Callbacks.OnDipLoadComplete() {
            @Override
            public void onSuccess(List<Dipping> dip, String successMessage) {
                callback.onSuccess(dip, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void pumps(String branchId, final Callbacks.OnPumpsComplete callback) {

        // Takes the branch id directly as a String. No Payload conversion or toString() happens
        // before NetworkReqImpl receives it.
        new NetworkReqImpl(activity).pumps(branchId, new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String successMessage) {
                callback.onSuccess(pumps, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void truckPumps(String truckId, final Callbacks.OnPumpsComplete callback)
    {
        // Uses the same callback type as pumps, so both deliver a Pump list. The only difference
        // is that a truck id is sent instead of a branch id.
        new NetworkReqImpl(activity).truckPumps(truckId, new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String successMessage) {
                callback.onSuccess(pumps, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void pumpDetail(Payload payload, final Callbacks.OnPumpDetailComplete callback) {
        // Only the payload id is copied and no branch id is read, so a Payload whose branch id is
        // null still works here.
        RequestModel model = new RequestModel();
        model.setId(payload.getId());

        new NetworkReqImpl(activity).pumpDetail(model, new Callbacks.OnPumpDetailComplete() {
            @Override
            public void onSuccess(Pump pumps, String successMessage) {
                callback.onSuccess(pumps, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void pumpTrans(Payload payload, final Callbacks.OnPumpTransComplete callback) {
        // Besides the branch, the pump and the start/end window, the esales flag from isEsales()
        // is carried into the model.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString() );
        model.setPumpId(payload.getPumpId());
        model.setStart(payload.getStart());
        model.setEnd(payload.getEnd());
        model.setEsales(payload.isEsales());

        new NetworkReqImpl(activity).pumpTrans(model, new Callbacks.OnPumpTransComplete() {
            @Override
            public void onSuccess(List<PumpTransaction> transactionList, String successMessage) {
                callback.onSuccess(transactionList, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void voucherShifts(Payload payload, final Callbacks.OnVoucherShiftsComplete callback)
    {
        // Copies the same branch, pump and date fields as pumpTrans, but leaves out the esales
        // flag.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString() );
        model.setPumpId(payload.getPumpId());
        model.setStart(payload.getStart());
        model.setEnd(payload.getEnd());

        new NetworkReqImpl(activity).voucherShifts(model, new Callbacks.OnVoucherShiftsComplete() {
            @Override
            public void onSuccess(List<VoucherShift> transactions, String successMessage) {
                callback.onSuccess(transactions, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void closeVoucherShift(Payload payload, final Callbacks.OnCloseVoucherShiftComplete callback)
    {
        // Needs only the branch and the pump, and sets no dates. The server reply arrives as a
        // VoucherShiftCloseResponse.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString() );
        model.setPumpId(payload.getPumpId());

        new NetworkReqImpl(activity).closeVoucherShift(model, new Callbacks.OnCloseVoucherShiftComplete() {
            @Override
            public void onSuccess(VoucherShiftCloseResponse result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void rtt(Payload payload, final Callbacks.OnPumpTransComplete callback) {
        // Copies the branch, the payload id and a description. The reply is typed as a
        // PumpTransaction list through OnPumpTransComplete, the same callback that pumpTrans uses.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString() );
        model.setId(payload.getId());
        model.setDescription(payload.getDescription());

        new NetworkReqImpl(activity).rtt(model, new Callbacks.OnPumpTransComplete() {
            @Override
            public void onSuccess(List<PumpTransaction> transactionList, String successMessage) {
                callback.onSuccess(transactionList, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void prodPrices(Payload payload, final Callbacks.OnProductPricesComplete callback) {
        // Loads product prices for one branch. The model carries the branch id and nothing else.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());

        new NetworkReqImpl(activity).prodPrices(model, new Callbacks.OnProductPricesComplete() {
            @Override
            public void onSuccess(List<ProductPrice> products, String successMessage) {
                callback.onSuccess(products, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }


    @Override
    public void staff(Payload payload, final Callbacks.OnStaffComplete callback) {

        // Copies the branch, shift and company ids, plus the assignment flag from isAssignment().
        // The company id is read from the payload separately from the branch id.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setShiftId(payload.getShiftId());
        model.setAssignment(payload.isAssignment());
        model.setCompanyId(payload.getCompanyId());
        new NetworkReqImpl(activity).staff(model, new Callbacks.OnStaffComplete() {
            @Override
            public void onSuccess(List<Staff> staff, String successMessage) {
                callback.onSuccess(staff, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void createStaff(Payload payload, final Callbacks.OnCreateStaffComplete callback) {
        // Personal details are copied one field at a time. The phone number is read with
        // getPhoneNumber() and written with setPhone, so the two names differ on each side.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setFirstName(payload.getFirstName());
        model.setLastName(payload.getLastName());
        model.setCardName(payload.getCardName());
        model.setGender(payload.getGender());
        model.setPhone(payload.getPhoneNumber());
        model.setEmail(payload.getEmail());
        model.setStreet(payload.getStreet());
        model.setState(payload.getState());

        new NetworkReqImpl(activity).createStaff(model, new Callbacks.OnCreateStaffComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void createShift(Payload payload, final Callbacks.OnCreateShiftComplete callback) {
        // Sends only the branch and the shift name. The outcome comes back as a plain String
        // result.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setShiftName(payload.getShiftName());

        new NetworkReqImpl(activity).createShift(model, new Callbacks.OnCreateShiftComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void assignShift(Payload payload, final Callbacks.OnAssignShiftComplete callback) {

        // Copies the staff, pump, branch and shift ids, the opening read and the shift name. The
        // staff and pump ids are set first, but a null branch id still throws before any request
        // is sent.
        RequestModel model = new RequestModel();
        model.setStaffId(payload.getStaffId());
        model.setPumpId(payload.getPumpId());
        model.setBranchId(payload.getBranchId().toString());
        model.setShiftId(payload.getShiftId());
        model.setOpeningRead(payload.getOpeningRead());
        model.setShiftName(payload.getShiftName());

            new NetworkReqImpl(activity).assignShift(model, new Callbacks.OnAssignShiftComplete() {
                @Override
                public void onSuccess(String result, String successMessage) {
                    callback.onSuccess(result, successMessage);
                }

                @Override
                public void onError(String error, String errorMessage) {
                    callback.onError(error, errorMessage);
                }
            });

    }

    @Override
    public void shift(Payload payload, final Callbacks.OnShiftsLoadComplete callback) {
        // Loads the shifts of one branch, with only the branch id in the model.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());

        new NetworkReqImpl(activity).shift(model, new Callbacks.OnShiftsLoadComplete() {
            @Override
            public void onSuccess(List<Shift> shifts, String successMessage) {
                callback.onSuccess(shifts, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void shiftAssignments(Payload payload, final Callbacks.OnShiftAssignmentsLoadComplete callback) {
        // Looks up assignments by shift id alone. No branch id is read, so a null branch id in the
        // payload does not matter here.
        RequestModel model = new RequestModel();
        model.setShiftId(payload.getShiftId());

        new NetworkReqImpl(activity).shiftAssignments(model, new Callbacks.OnShiftAssignmentsLoadComplete() {
            @Override
            public void onSuccess(List<ShiftAssignment> assignments, String successMessage) {
                callback.onSuccess(assignments, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void shiftDeposit(Payload payload, final Callbacks.OnDepositComplete callback) {
        // Builds a deposit keyed by shift rather than by branch, with the shift id, amount, bank
        // and teller number.
        RequestModel model = new RequestModel();
        model.setShiftId(payload.getShiftId());
        model.setAmount(payload.getAmount());
        // The payload's getBank() value is stored in the model's bank name field.
        model.setBankName(payload.getBank());
        model.setTeller_Number(payload.getTeller_Number());

        new NetworkReqImpl(activity).shiftDeposit(model, new Callbacks.OnDepositComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void closeShift(Payload payload, final Callbacks.OnCloseShiftComplete callback) {
        // Closes the shift by its id and attaches a description. The branch is not read.
        RequestModel model = new RequestModel();
        model.setShiftId(payload.getShiftId());
        model.setDescription(payload.getDescription());

        new NetworkReqImpl(activity).closeShift(model, new Callbacks.OnCloseShiftComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void states(final Callbacks.OnStatesLoadComplete callback) {

        // Takes no input at all. Whatever State list NetworkReqImpl returns is passed on.
        new NetworkReqImpl(activity).states(new Callbacks.OnStatesLoadComplete() {
            @Override
            public void onSuccess(List<State> states, String successMessage) {
                callback.onSuccess(states, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });

    }

    @Override
    public void getBranchWallet(String branchId, final Callbacks.OnBranchWalletLoadComplete callback) {

        // The branch id arrives as a String. Unlike the Payload-based methods, no toString() call
        // happens here.
        new NetworkReqImpl(activity).getBranchWallet(branchId, new Callbacks.OnBranchWalletLoadComplete() {
            @Override
            public void onSuccess(BranchWallet wallet, String successMessage) {
                callback.onSuccess(wallet, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void addBranchWallet(BranchWallet wallet, final Callbacks.OnRequestComplete callback) {

        // OnRequestComplete carries no data on success, so the wrapper's onSuccess takes no
        // arguments and only signals completion.
        new NetworkReqImpl(activity).addBranchWallet(wallet, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });

    }

    @Override
    public void bankAccounts(Payload payload,final Callbacks.OnBanksLoadComplete callback) {

        // Uses only the branch id and returns that branch's BankAccount list.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());

        new NetworkReqImpl(activity).bankAccounts(model, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> accounts, String successMessage) {
                callback.onSuccess(accounts, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void deposit(String branchId, Deposit deposit,final Callbacks.OnDepositComplete callback) {

        // Unlike shiftDeposit, this takes a ready Deposit object and a branch id, with no
        // RequestModel mapping.
        new NetworkReqImpl(activity).deposit(branchId, deposit, new Callbacks.OnDepositComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getDeposits(String branchId, String start, String end, final Callbacks.OnDepositsLoadComplete callback) {

        // The start and end strings go through untouched. No date parsing or order check is done
        // here, so an end earlier than the start reaches NetworkReqImpl as given.
        new NetworkReqImpl(activity).getDeposits(branchId, start, end, new Callbacks.OnDepositsLoadComplete() {
            @Override
            public void onSuccess(List<Deposit> deposits, String successMessage) {
                callback.onSuccess(deposits, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void cashOut(String branchId, AmountVM amount, final Callbacks.OnRequestComplete callback) {

        // Takes an AmountVM and a branch id. Completion is signalled through OnRequestComplete
        // with no result value.
        new NetworkReqImpl(activity).cashOut(branchId, amount, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });


    }

    @Override
    public void expenses(String branchId, String start, String end, final Callbacks.OnExpensesLoadComplete callback) {

        // Follows the same branch-plus-date-window shape as getDeposits, but returns Expense
        // items.
        new NetworkReqImpl(activity).expenses(branchId, start, end, new Callbacks.OnExpensesLoadComplete() {
            @Override
            public void onSuccess(List<Expense> expenses, String successMessage) {
                callback.onSuccess(expenses, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void recordExpense(Payload payload, final Callbacks.OnRecordExpenseComplete callback) {

        // Copies the branch, amount, payment mode, account and description into the model.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setAmount(payload.getAmount());
        model.setPaymentMode(payload.getPaymentMode());
        // getAccount() fills the model's account number field, and addBank uses the same mapping.
        model.setAccountNumber(payload.getAccount());
        model.setDescription(payload.getDescription());

        new NetworkReqImpl(activity).recordExpense(model, new Callbacks.OnRecordExpenseComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error,errorMessage);
            }
        });
    }

    @Override
    public void addBank(Payload payload, final Callbacks.OnAddBankComplete callback) {

        // Copies the branch, bank, account number, account name and bank code. As in shiftDeposit,
        // getBank() fills the bank name field.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setBankName(payload.getBank());
        model.setAccountNumber(payload.getAccount());
        model.setAccountName(payload.getAccountName());
        model.setBankCode(payload.getBankCode());

        new NetworkReqImpl(activity).addBank(model, new Callbacks.OnAddBankComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error,errorMessage);
            }
        });

    }

    @Override
    public void banks(final Callbacks.OnBanksComplete callback) {

        // Takes no input and returns a list of BankModel. This is a different type from the
        // BankAccount list that bankAccounts loads for a branch.
        new NetworkReqImpl(activity).banks(new Callbacks.OnBanksComplete() {
            @Override
            public void onSuccess(List<BankModel> banks, String successMessage) {
                callback.onSuccess(banks, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error,errorMessage);
            }
        });
    }



    @Override
    public void mProperties(final Callbacks.OnMPropertiesLoadComplete callback) {

        // Yields a plain list of Strings. getVolumes reuses this same callback interface for its
        // own list.
        new NetworkReqImpl(activity).mProperties(new Callbacks.OnMPropertiesLoadComplete() {
            @Override
            public void onSuccess(List<String> mProperties, String successMessage) {
                callback.onSuccess(mProperties, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void mRequests(Payload payload, final Callbacks.OnMaintenanceRequestsLoadComplete callback) {

        // Only the payload id is copied, so it is the only value the MaintenanceRequest lookup
        // receives.
        RequestModel model = new RequestModel();
        model.setId(payload.getId());

        new NetworkReqImpl(activity).mRequests(model, new Callbacks.OnMaintenanceRequestsLoadComplete() {
            @Override
            public void onSuccess(List<MaintenanceRequest> maintenanceRequests, String successMessage) {
                callback.onSuccess(maintenanceRequests, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void recordRequest(Payload payload, final Callbacks.OnRecordRequestComplete callback) {
        // Copies the branch, type, type name, description and an image string.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setType(payload.getType());
        model.setTypeName(payload.getTypeName());
        model.setDescription(payload.getDescription());
        // Here the image travels inside the model as a string, while requestImage sends an image
        // as a multipart part.
        model.setImageString(payload.getImageString());

        new NetworkReqImpl(activity).recordRequest(model, new Callbacks.OnRecordRequestComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }



    public void priceChange(Payload payload, final Callbacks.OnPriceChangeComplete callback)
    {
        // Copies the branch, price, id, product id and password into the model before the request
        // is made.
        RequestModel model = new RequestModel();
        model.setBranchId(payload.getBranchId().toString());
        model.setPrice(payload.getPrice());
        model.setId(payload.getId());
        model.setProductId(payload.getProductId());
        model.setPassword(payload.getPassword());

        new NetworkReqImpl(activity).priceChange(model, new Callbacks.OnPriceChangeComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void requestImage(MultipartBody.Part body, final Callbacks.OnRecordRequestComplete callback)
    {
        // Passes the multipart part through untouched. It reuses OnRecordRequestComplete, the same
        // callback type as recordRequest.
        new NetworkReqImpl(activity).requestImage(body, new Callbacks.OnRecordRequestComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void resolveRequest(Payload payload, final Callbacks.OnResolveRequestComplete callback) {

        // Copies only the id and the amount, and no branch id is read.
        RequestModel model = new RequestModel();
        model.setId(payload.getId());
        model.setAmount(payload.getAmount());

        new NetworkReqImpl(activity).resolveRequest(model, new Callbacks.OnResolveRequestComplete() {
            @Override
            public void onSuccess(String result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getCode(final Callbacks.OnStringRequestComplete callback)
    {

        // OnStringRequestComplete delivers a single result string on success with no message,
        // unlike most callbacks in this class.
        new NetworkReqImpl(activity).getCode(new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    /**
     * The first argument is passed as the truck id together with the start and end strings,
     * without conversion.
     */
    @Override
    public void getSchedules(String truckId, String start, String end, final Callbacks.OnSchedulesLoadComplete callback)
    {
        // The Schedule objects in the reply are passed through as they are. updateOrderStatus
        // takes a Schedule of the same type.
        new NetworkReqImpl(activity).getSchedules(truckId, start, end, new Callbacks.OnSchedulesLoadComplete() {
            @Override
            public void onSuccess(List<Schedule> schedules, String successMessage) {
                callback.onSuccess(schedules, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getTruckVouchers(String truckId, String start, String end, final Callbacks.OnVouchersLoadComplete callback)
    {
        // Has the same truck id and start/end shape as getSchedules, but returns Voucher items.
        new NetworkReqImpl(activity).getTruckVouchers(truckId, start, end, new Callbacks.OnVouchersLoadComplete() {
            @Override
            public void onSuccess(List<Voucher> vouchers, String successMessage) {
                callback.onSuccess(vouchers, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    /**
     * mappedToDriver is a boxed Boolean, so null can reach NetworkReqImpl unchanged. The
     * supervisor id is also forwarded as given.
     */
    @Override
    public void getTrucks(String companyId, String supervisorId, Boolean mappedToDriver, final Callbacks.OnTrucksLoadComplete callback){
        // The three arguments are handed over in the same order they arrive: company id,
        // supervisor id, then the flag.
        new NetworkReqImpl(activity).getTrucks(companyId, supervisorId, mappedToDriver,  new Callbacks.OnTrucksLoadComplete() {
            @Override
            public void onSuccess(List<Truck> trucks, String successMessage) {
                callback.onSuccess(trucks, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void updateOrderStatus(Schedule schedule, final Callbacks.OnProductOrderUpdateComplete callback) {
        // Sends the whole Schedule object, with no mapping. A Schedule also comes back on success.
        new NetworkReqImpl(activity).updateOrderStatus(schedule, new Callbacks.OnProductOrderUpdateComplete() {
            @Override
            public void onSuccess(Schedule schedule, String successMessage) {
                // The callback parameter named schedule shadows the method's argument. What
                // reaches the caller is therefore the Schedule from the reply, not the one passed
                // in.
                callback.onSuccess(schedule, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void updateDriverLocation(DriverLocationModel model, final Callbacks.OnRequestComplete callback){
        // Sends the DriverLocationModel as given. Success carries no data.
        new NetworkReqImpl(activity).updateDriverLocation(model, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void notifyPayment(PaymentNotification notification, final Callbacks.OnNotifyPaymentComplete callback) {
        // The returned PaymentNotification shadows the argument named notification, so the caller
        // receives the reply object.
        new NetworkReqImpl(activity).notifyPayment(notification, new Callbacks.OnNotifyPaymentComplete() {
            @Override
            public void onSuccess(PaymentNotification notification, String successMessage) {
                callback.onSuccess(notification, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getPOSInformation(PosInformationRequest request, final Callbacks.OnGetPOSInformationComplete callback) {
        // Hands the PosInformationRequest over unchanged. A single POSInformation comes back on
        // success.
        new NetworkReqImpl(activity).getPOSInformation(request, new Callbacks.OnGetPOSInformationComplete() {
            @Override
            public void onSuccess(POSInformation result, String successMessage) {
                callback.onSuccess(result, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getPOSCharge(final Callbacks.OnStringRequestComplete callback) {
        // Uses the same result-only callback as getCode: success gives one String and no message.
        new NetworkReqImpl(activity).getPOSCharge(new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void activateCard(CardActivationModel model, final Callbacks.OnCardActivationComplete callback) {
        // Sends the CardActivationModel as given. The CardActivationResponse from the reply goes
        // straight to the caller.
        new NetworkReqImpl(activity).activateCard(model, new Callbacks.OnCardActivationComplete() {
            @Override
            public void onSuccess(CardActivationResponse response, String successMessage) {
                callback.onSuccess(response, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    /**
     * The card number travels as its own argument, separate from the PIN request body.
     */
    @Override
    public void setupPin(String cardNumber, PinSetupRequest request, final Callbacks.OnRequestComplete callback) {
        // Completion carries no data, and an error passes its two strings on unchanged.
        new NetworkReqImpl(activity).setupPin(cardNumber, request, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getTruckDriver(final Callbacks.OnDriverDetailComplete callback){

        // Takes no id. NetworkReqImpl receives only the callback and returns a DriverDetail.
        new NetworkReqImpl(activity).getTruckDriver(new Callbacks.OnDriverDetailComplete() {
            @Override
            public void onSuccess(DriverDetail detail, String successMessage) {
                callback.onSuccess(detail, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void submitOdometer(SubmitOdometerModel model, final Callbacks.OnRequestComplete callback){
        // Sends the SubmitOdometerModel as given. Success only signals completion.
        new NetworkReqImpl(activity).submitOdometer(model, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void fulfilSchedule(UUID scheduleId, String wayBillNo, double quantity, String note, String repName, String ullage, String nh, String lh, String oh, MultipartBody.Part wayBillDoc, MultipartBody.Part managerSignature, MultipartBody.Part primaryWaybill, final Callbacks.OnScheduleFulfilmentComplete callback){

        // Each string field becomes its own text/plain RequestBody. This matches the body types
        // that NetworkReqImpl.fulfilSchedule takes next to the three MultipartBody.Part files.
        RequestBody wayBillNoPart = RequestBody.create(MediaType.parse("text/plain"), wayBillNo);
        // quantity is a double and is turned into text with String.valueOf. For example, 1500
        // becomes "1500.0" and 12.5 stays "12.5". Values of ten million or more switch to exponent
        // form, so 10000000 becomes "1.0E7".
        RequestBody qty = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(quantity));
        RequestBody notePart = RequestBody.create(MediaType.parse("text/plain"), note);
        RequestBody repNamePart = RequestBody.create(MediaType.parse("text/plain"), repName);
        RequestBody ullagePart = RequestBody.create(MediaType.parse("text/plain"), ullage);
        RequestBody nhPart = RequestBody.create(MediaType.parse("text/plain"), nh);
        RequestBody lhPart = RequestBody.create(MediaType.parse("text/plain"), lh);
        RequestBody ohPart = RequestBody.create(MediaType.parse("text/plain"), oh);

        // Arguments go in a fixed positional order: schedule id, waybill number, quantity, note,
        // rep name, ullage, nh, lh, oh, then the waybill document, manager signature and primary
        // waybill. Swapping two arguments of the same type would still compile but would send the
        // wrong field.
        new NetworkReqImpl(activity).fulfilSchedule(scheduleId, wayBillNoPart, qty, notePart, repNamePart, ullagePart, nhPart, lhPart, ohPart, wayBillDoc, managerSignature, primaryWaybill, new Callbacks.OnScheduleFulfilmentComplete() {
            @Override
            public void onSuccess(FulfilmentResponse response, String successMessage) {
                callback.onSuccess(response, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    /**
     * Schedule ids here are typed as UUID. getComments and feedback take a company id as a String.
     */
    @Override
    public void getWayBills(UUID scheduleId, final Callbacks.OnWaybillsComplete callback){

        // Returns the WaybillResponse list for the given schedule through the caller's callback.
        new NetworkReqImpl(activity).getWayBills(scheduleId, new Callbacks.OnWaybillsComplete() {
            @Override
            public void onSuccess(List<WaybillResponse> response, String successMessage) {
                callback.onSuccess(response, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void startScheduleProcessing(UUID scheduleId, StartJourneyModel model, final Callbacks.OnRequestComplete callback) {
        // Sends the schedule UUID together with a StartJourneyModel. Completion carries no data.
        new NetworkReqImpl(activity).startScheduleProcessing(scheduleId, model,new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void arrivalNotification(UUID companyId, ArrivalNotificationModel model, final Callbacks.OnRequestComplete callback) {
        // Unlike getComments and feedback, this method takes the company id as a UUID.
        new NetworkReqImpl(activity).arrivalNotification(companyId, model, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getVolumes(final Callbacks.OnMPropertiesLoadComplete callback) {

        // Reuses OnMPropertiesLoadComplete, so volumes arrive as a list of Strings, just like
        // mProperties.
        new NetworkReqImpl(activity).getVolumes(new Callbacks.OnMPropertiesLoadComplete() {
            @Override
            public void onSuccess(List<String> volumes, String successMessage) {
                callback.onSuccess(volumes, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void getComments(String companyId, final Callbacks.OnCommentLoadComplete callback) {

        // Passes the company id through and returns a list of FeedbackComment.
        new NetworkReqImpl(activity).getComments(companyId, new Callbacks.OnCommentLoadComplete() {
            @Override
            public void onSuccess(List<FeedbackComment> comments, String successMessage) {
                callback.onSuccess(comments, successMessage);
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }

    @Override
    public void feedback(String companyId, FeedbackModel model, final Callbacks.OnRequestComplete callback) {
        // Sends a FeedbackModel for the given company. Success only signals completion.
        new NetworkReqImpl(activity).feedback(companyId, model,new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String error, String errorMessage) {
                callback.onError(error, errorMessage);
            }
        });
    }


    /**
     * Reads a whole asset into memory and parses it with Gson into the given Type. Because the
     * parameter is a Type, callers can ask for generic types such as List<Branch>. On IOException
     * it prints the stack trace and returns null, so callers must handle a null result.
     */
    private <T> T loadJSONFromAsset(String assetName, Type classOfT) {
        String json = null;
        try {
            InputStream is;
            is = activity.getAssets().open(assetName);

            // The buffer size comes from available(), and the stream is read once into that single
            // array.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // A new Gson instance is made for each call. fromJson maps the JSON text onto classOfT. A
        // JSON syntax error surfaces as Gson's unchecked JsonSyntaxException, which is not caught
        // here.
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }



}
