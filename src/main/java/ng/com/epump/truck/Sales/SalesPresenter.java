/*
 * Sends sales requests to the network layer for a sales screen, building a fresh NetworkReqImpl
 * from the stored activity on every call. Most methods first copy chosen fields of a Payload into
 * a request object (RequestModel, or QuickFuelRequest and ReverseQuickFuelRequest for quick fuel),
 * then hand it over with an anonymous callback that relays onSuccess and onError to the caller
 * unchanged. The branch and company sales queries pass their strings straight through, and
 * authorizeCard passes its request as given. The activity is the only state kept between calls.
 */
package ng.com.epump.truck.Sales;

import android.app.Activity;

import java.util.List;

import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.data.NetworkReqImpl;
import ng.com.epump.truck.model.AuthorizeCardRequest;
import ng.com.epump.truck.model.EOD_Transaction;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.ProductSale;
import ng.com.epump.truck.model.ProductSalesDaily;
import ng.com.epump.truck.model.ProductSalesMonthly;
import ng.com.epump.truck.model.QuickFuelRequest;
import ng.com.epump.truck.model.QuickFuelResponse;
import ng.com.epump.truck.model.RequestModel;
import ng.com.epump.truck.model.ReverseQuickFuelRequest;
import ng.com.epump.truck.model.ReverseQuickFuelResponse;
import ng.com.epump.truck.model.VoucherResponse;

public class SalesPresenter implements SalesContract.salesActionListener {
    /**
     * Read only to construct the network request object for each call.
     */
    private Activity activity;

    public SalesPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void prodSales(String branchId, String startDate, String endDate,final Callbacks.OnProductSalesComplete onProductSalesComplete) {
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.sales(branchId,startDate,endDate,new Callbacks.OnProductSalesComplete() {
            // The caller's callback is final so this anonymous class can capture it; both outcomes
            // are forwarded without change.
            @Override
            public void onSuccess(List<ProductSale> list, String msg) {
                onProductSalesComplete.onSuccess(list,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                onProductSalesComplete.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void companyProdSales(String companyId, String startDate, String endDate,final Callbacks.OnProductSalesComplete callback) {
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.companySales(companyId,startDate,endDate,new Callbacks.OnProductSalesComplete() {
            @Override
            public void onSuccess(List<ProductSale> list, String msg) {
                callback.onSuccess(list,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void prodDailySales(Payload payload, final Callbacks.OnProductSalesDailyComplete callback) {
        RequestModel requestModel=new RequestModel();
        // Only the branch id is copied, so any start or end on the payload has no effect on daily
        // sales, unlike prodMonthlySales.
        requestModel.setBranchId(payload.getBranchId().toString());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.dailySales(requestModel, new Callbacks.OnProductSalesDailyComplete() {
            @Override
            public void onSuccess(List<ProductSalesDaily> list,String msg) {
                callback.onSuccess(list,msg);
            }

            @Override
            public void onError(String errcode,String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });

    }

    @Override
    public void prodMonthlySales(Payload payload, final Callbacks.OnProductSalesMonthlyComplete callback) {
        RequestModel requestModel=new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        // Monthly sales add the payload's start and end to the branch id.
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.monthlySales(requestModel, new Callbacks.OnProductSalesMonthlyComplete() {
            @Override
            public void onSuccess(List<ProductSalesMonthly> list,String msg) {
                callback.onSuccess(list,msg);
            }

            @Override
            public void onError(String errcode,String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void recordTrans(Payload payload, final Callbacks.OnRecordTransComplete callback) {
        RequestModel requestModel=new RequestModel();
        // Exactly four fields are sent: branch id, closing read, RTT and pump id; nothing else
        // from the payload reaches the request.
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setClosingRead(payload.getClosingRead());
        requestModel.setRTT(payload.getRTT());
        requestModel.setPumpId(payload.getPumpId());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.recordTrans(requestModel, new Callbacks.OnRecordTransComplete() {
            @Override
            public void onSuccess(String result, String msg) {
                callback.onSuccess(result,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void updateSales(Payload payload, final Callbacks.OnUpdateSalesComplete callback) {
        RequestModel requestModel=new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setPumpTransactionId(payload.getPumpTransactionId());
        // String.valueOf turns the odometer into text, so a value of 12345 is sent as "12345";
        // deviceSales instead passes getOd() to setOdometer with no conversion.
        requestModel.setOdometer(String.valueOf(payload.getOdometer()));
        requestModel.setPlateNumber(payload.getPlateNumber());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.updateSales(requestModel, new Callbacks.OnUpdateSalesComplete() {
            @Override
            public void onSuccess(String result, String msg) {
                callback.onSuccess(result,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void verifyVoucher(Payload payload, final Callbacks.OnVerifyVoucherComplete callback) {
        RequestModel requestModel=new RequestModel();
        // Voucher verification sends device id, tag, date, token, transaction type and branch id,
        // but no amount, product or price.
        requestModel.setDeviceId(payload.getDi());
        requestModel.setTag(payload.getTg());
        requestModel.setDate(payload.getDt());
        requestModel.setToken(payload.getTk());
        requestModel.setTransactionType(payload.getTt());
        requestModel.setBranchId(payload.getBranchId().toString());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.verifyVoucher(requestModel, new Callbacks.OnVerifyVoucherComplete() {
            @Override
            public void onSuccess(VoucherResponse voucherResponse,String msg) {
                callback.onSuccess(voucherResponse,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void deviceSales(Payload payload, final Callbacks.OnDeviceSalesComplete callback) {
        // Builds the fullest request in this class, copying every device-sale field from the
        // payload plus the branch id and amount.
        RequestModel requestModel = new RequestModel();
        requestModel.setDeviceId(payload.getDi());
        requestModel.setTag(payload.getTg());
        requestModel.setDate(payload.getDt());
        requestModel.setProduct(payload.getPd());
        requestModel.setToken(payload.getTk());
        requestModel.setOdometer(payload.getOd());
        requestModel.setTotalAmount(payload.getTa());
        requestModel.setTransactionId(payload.getTi());
        requestModel.setPrice(payload.getPl());
        requestModel.setTransactionType(payload.getTt());
        // getPn() feeds both setPn here and setPlateNumber a few steps below, so those two request
        // fields always carry the same value.
        requestModel.setPn(payload.getPn());
        requestModel.setVt(payload.getVt());
        requestModel.setPumpName(payload.getPm());
        requestModel.setPlateNumber(payload.getPn());
        requestModel.setBranchId(payload.getBranchId().toString());
        // The amount comes from getAmount, separate from the total set from getTa above, so the
        // two can differ.
        requestModel.setAmount(payload.getAmount());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.deviceSales(requestModel, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String result, String msg) {
                callback.onSuccess(result,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void authorizeCard(AuthorizeCardRequest card, final Callbacks.OnDeviceSalesComplete callback) {
        // The card request goes to the network layer unchanged; its result arrives as a String
        // through OnDeviceSalesComplete, the same callback type deviceSales uses.
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.authorizeCard(card, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String result, String msg) {
                callback.onSuccess(result,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void quickFuel(Payload payload, final Callbacks.OnQuickFuelComplete callback) {
        // Quick fuel uses its own request type, copying Nm, Pin and Mt, with the payload's amount
        // set through setAm.
        QuickFuelRequest requestModel = new QuickFuelRequest();
        requestModel.setNm(payload.getNm());
        requestModel.setPin(payload.getPin());
        requestModel.setAm(payload.getAmount());
        requestModel.setMt(payload.getMt());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.quickFuel(requestModel, new Callbacks.OnQuickFuelComplete() {
            @Override
            public void onSuccess(QuickFuelResponse quickFuelResponse, String msg) {
                callback.onSuccess(quickFuelResponse,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }

    @Override
    public void reverseQuickFuel(Payload payload, final Callbacks.OnReverseQuickFuelComplete callback) {
       // A null payload makes this method return without calling the network layer or the
       // callback, so the caller gets neither success nor error; the other payload methods
       // dereference payload directly and throw NullPointerException instead.
       if(payload != null)
       {
           // The reversal request carries Nm, amount and Mt but, unlike quickFuel, no Pin.
           ReverseQuickFuelRequest requestModel = new ReverseQuickFuelRequest();
           requestModel.setNm(payload.getNm());
           requestModel.setAm(payload.getAmount());
           requestModel.setMt(payload.getMt());
           NetworkReqImpl req=new NetworkReqImpl(this.activity);
           req.reverseQuickFuel(requestModel, new Callbacks.OnReverseQuickFuelComplete() {
               @Override
               public void onSuccess(ReverseQuickFuelResponse reverseQuickFuelResponse, String msg) {
                   callback.onSuccess(reverseQuickFuelResponse,msg);
               }

               @Override
               public void onError(String errcode, String errmsg) {
                   callback.onError(errcode,errmsg);
               }
           });
       }
    }

    @Override
    public void pastTransactions(Payload payload, final Callbacks.OnPastTransactionsComplete callback) {
        // Past transactions send start, end and branch id, the same three fields acctSummary sends
        // in ReportPresenter.
        RequestModel requestModel=new RequestModel();
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());
        requestModel.setBranchId(payload.getBranchId().toString());
        NetworkReqImpl req=new NetworkReqImpl(this.activity);
        req.pastTransactions(requestModel, new Callbacks.OnPastTransactionsComplete() {
            @Override
            public void onSuccess(List<EOD_Transaction> eod_transaction, String msg) {
                callback.onSuccess(eod_transaction,msg);
            }

            @Override
            public void onError(String errcode, String errmsg) {
                callback.onError(errcode,errmsg);
            }
        });
    }
}
