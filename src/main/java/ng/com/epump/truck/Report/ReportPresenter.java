/*
 * Fetches report data for the report screen by handing each request to a fresh NetworkReqImpl
 * built from the stored activity. Each method wraps the caller's callback in an anonymous one of
 * the same type that forwards onSuccess and onError unchanged, so lists, messages and error codes
 * reach the caller exactly as the network layer reports them. Only the account summary reshapes
 * its input, copying fields from a Payload into a RequestModel first. The activity is the only
 * state kept between calls.
 */
package ng.com.epump.truck.Report;

import android.app.Activity;

import java.util.List;

import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.data.NetworkReqImpl;
import ng.com.epump.truck.model.AmountVM;
import ng.com.epump.truck.model.EndOfDayReport;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PosVoucherSale;
import ng.com.epump.truck.model.ProductSale;
import ng.com.epump.truck.model.RequestModel;
import ng.com.epump.truck.model.TankSale;

public class ReportPresenter implements ReportContract.reportActionListener {
    /**
     * Read only to construct a NetworkReqImpl on each call.
     */
    private Activity activity;

    public ReportPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The branch id and date go straight to the network layer; this presenter does not check them.
     */
    @Override
    public void getTankSales(String branchId, String startDate, final Callbacks.OnGetTankSalesComplete onGetTankSalesComplete) {
        // A new request object is made on every call, so two report queries running at once share
        // no object created by this presenter.
        NetworkReqImpl req = new NetworkReqImpl(this.activity);
        req.getTankSales(branchId, startDate, new Callbacks.OnGetTankSalesComplete() {
            // The caller's callback is final so this anonymous class can capture it; the wrapper
            // only relays, so whatever list and message arrive, including empty or null ones, pass
            // through as they are.
            @Override
            public void onSuccess(List<TankSale> list, String msg) {
                onGetTankSalesComplete.onSuccess(list, msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                onGetTankSalesComplete.onError(errcode, errmsg);
            }
        });

    }

    @Override
    public void getPumpSales(String branchId, String startDate, final Callbacks.OnGetPumpSalesComplete onGetPumpSalesComplete) {
        NetworkReqImpl req = new NetworkReqImpl(this.activity);
        req.getPumpSales(branchId, startDate, new Callbacks.OnGetPumpSalesComplete() {
            @Override
            public void onSuccess(List<ProductSale> list, String msg) {
                onGetPumpSalesComplete.onSuccess(list, msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                onGetPumpSalesComplete.onError(errcode, errmsg);
            }
        });
    }

    @Override
    public void getBankTrans(String branchId, String startDate, final Callbacks.OnGetBankTransComplete onGetBankTransComplete) {
        NetworkReqImpl req = new NetworkReqImpl(this.activity);
        req.getBankTrans(branchId, startDate, new Callbacks.OnGetBankTransComplete() {
            @Override
            public void onSuccess(List<AmountVM> list, String msg) {
                onGetBankTransComplete.onSuccess(list, msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                onGetBankTransComplete.onError(errcode, errmsg);
            }
        });
    }

    @Override
    public void getPosVoucherSales(String branchId, String startDate, final Callbacks.OnGetPosVoucherSalesComplete onGetPosVoucherSalesComplete) {
        NetworkReqImpl req = new NetworkReqImpl(this.activity);
        req.getPosVoucherSales(branchId, startDate, new Callbacks.OnGetPosVoucherSalesComplete() {
            @Override
            public void onSuccess(List<PosVoucherSale> list, String msg) {
                onGetPosVoucherSalesComplete.onSuccess(list, msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                onGetPosVoucherSalesComplete.onError(errcode, errmsg);
            }
        });
    }

    @Override
    public void acctSummary(Payload payload, final Callbacks.OnAccountSummaryComplete onAccountSummaryComplete) {
        // Only start, end and the branch id in text form are put into the request; no other
        // payload field is copied.
        RequestModel requestModel = new RequestModel();
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());
        requestModel.setBranchId(payload.getBranchId().toString());
        NetworkReqImpl req = new NetworkReqImpl(this.activity);
        // Success delivers a single EndOfDayReport rather than a list; both outcomes are relayed
        // to the caller unchanged.
        req.accountSummary(requestModel, new Callbacks.OnAccountSummaryComplete() {
            @Override
            public void onSuccess(EndOfDayReport eod, String msg) {
                onAccountSummaryComplete.onSuccess(eod, msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                onAccountSummaryComplete.onError(errcode, errmsg);
            }
        });
    }
}
