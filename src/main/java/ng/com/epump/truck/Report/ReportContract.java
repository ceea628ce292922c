/*
 * Declares the operations a report screen can ask for: four branch queries keyed by a branch id
 * and a start date, plus an account summary built from a payload, each answering through its own
 * callback type.
 */
package ng.com.epump.truck.Report;

import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Payload;

public interface ReportContract {

    interface reportActionListener {
        public void getTankSales(String branchId, String startDate, Callbacks.OnGetTankSalesComplete onGetTankSalesComplete);

        public void getPumpSales(String branchId, String startDate, Callbacks.OnGetPumpSalesComplete onGetPumpSalesComplete);

        public void getBankTrans(String branchId, String startDate, Callbacks.OnGetBankTransComplete onGetBankTransComplete);

        public void getPosVoucherSales(String branchId, String startDate, Callbacks.OnGetPosVoucherSalesComplete onGetPosVoucherSalesComplete);

        /**
         * Takes a whole payload rather than separate strings, so a start, an end and a branch can
         * travel together in one argument.
         */
        public void acctSummary(Payload payload, Callbacks.OnAccountSummaryComplete onAccountSummaryComplete);
    }

}
