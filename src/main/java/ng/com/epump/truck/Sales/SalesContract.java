/*
 * Declares the sales operations a screen can request, from branch and company sales over a date
 * range to recording, updating and verifying single transactions, card authorization, and quick
 * fuel with its reversal; every result comes back through a callback.
 */
package ng.com.epump.truck.Sales;

import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.AuthorizeCardRequest;
import ng.com.epump.truck.model.Payload;

public interface SalesContract {

    interface salesActionListener
    {
        public void prodSales(String branchId, String startDate, String endDate,Callbacks.OnProductSalesComplete onProductSalesComplete);

        /**
         * Uses the same callback type as prodSales, so branch and company queries both yield a
         * list of product sales.
         */
        public void companyProdSales(String companyId, String startDate, String endDate,Callbacks.OnProductSalesComplete onProductSalesComplete);

        public void prodDailySales(Payload payload,Callbacks.OnProductSalesDailyComplete callback);

        public void prodMonthlySales(Payload payload,Callbacks.OnProductSalesMonthlyComplete callback);

        public void recordTrans(Payload payload, Callbacks.OnRecordTransComplete onRecordTransComplete);

        public void updateSales(Payload payload, Callbacks.OnUpdateSalesComplete onUpdateSalesComplete);

        public void verifyVoucher(Payload payload, Callbacks.OnVerifyVoucherComplete onVerifyVoucherComplete);

        public void deviceSales(Payload payload, Callbacks.OnDeviceSalesComplete onDeviceSales);

        /**
         * Takes a ready-built card request instead of a payload and reuses the device-sales
         * callback type.
         */
        public void authorizeCard(AuthorizeCardRequest card, Callbacks.OnDeviceSalesComplete onDeviceSales);

        public void quickFuel(Payload payload, Callbacks.OnQuickFuelComplete onQuickFuelComplete);

        public void reverseQuickFuel(Payload payload, Callbacks.OnReverseQuickFuelComplete onReverseQuickFuelComplete);

        public void pastTransactions(Payload payload, Callbacks.OnPastTransactionsComplete onPastTransactionsComplete);
    }
}
