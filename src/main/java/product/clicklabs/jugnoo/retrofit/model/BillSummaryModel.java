package product.clicklabs.jugnoo.retrofit.model;

/**
 * One line of an order's bill, as the history answer gives it.
 */
public class BillSummaryModel {
}
