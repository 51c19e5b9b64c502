package product.clicklabs.jugnoo.datastructure;

/**
 * The flag that every answer of the app's server carries, with the number the server uses.
 */
public enum ApiResponseFlags {
    ACTION_COMPLETE(200),
    ACTION_FAILED(400),
    INVALID_ACCESS_TOKEN(401),
    SHOW_ERROR_MESSAGE(402),
    RIDE_ACCEPTED(210),
    RIDE_ARRIVED(211),
    RIDE_STARTED(212),
    RIDE_ENDED(213),
    DRIVER_LOCATION(220),
    RIDE_PATH_INFO_SUCCESS(221),
    TELR_PAYMENT_SUCCESS(230);

    private final int ordinal;

    ApiResponseFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
