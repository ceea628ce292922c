package ng.com.epump.truck.model;

/**
 * One row of POST /api/sales/ProductSalesDaily. Only handed on to the callbacks; no screen reads a field of it yet,
 * so the JSON keys are not mapped here.
 */
public class ProductSalesDaily {
}
