package ng.com.epump.truck.model;

/**
 * Reply of GET /sale/VerifyVoucher. Only handed on to the callbacks; nothing reads a field of it.
 */
public class VoucherResponse {
}
