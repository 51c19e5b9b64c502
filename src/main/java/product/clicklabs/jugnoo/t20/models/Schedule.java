package product.clicklabs.jugnoo.t20.models;

/**
 * A driver's schedule (held by DriverInfo).
 */
public class Schedule {
}
