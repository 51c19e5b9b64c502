package product.clicklabs.jugnoo.datastructure;

/**
 * The tags of the drawer menu's entries that the screens look for (MenuInfo.getTag()).
 */
public enum MenuInfoTags {
    JUGNOO_STAR("star_subscription"),
    EMAIL_SUPPORT("email_support"),
    CHAT_SUPPORT("chat_support"),
    OFFERS("offers"),
    FREE_RIDES("free_rides");

    private final String tag;

    MenuInfoTags(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
