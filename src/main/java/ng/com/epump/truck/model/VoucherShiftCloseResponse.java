package ng.com.epump.truck.model;

/**
 * Reply of POST /sale/CloseVoucherShift. Only handed on to the callbacks; nothing reads a field of it.
 */
public class VoucherShiftCloseResponse {
}
