package product.clicklabs.jugnoo.datastructure;

/**
 * A server call kept on the phone to be sent again later, by the path it goes to.
 */
public enum PendingCall {
    SKIP_RATING_BY_CUSTOMER("/skip_rating_by_customer");

    private final String path;

    PendingCall(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
