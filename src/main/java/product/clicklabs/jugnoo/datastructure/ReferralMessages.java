package product.clicklabs.jugnoo.datastructure;

/**
 * The referral texts the server gives the user: the short line on the referral screen, the
 * details behind its link (HTML or plain) and the message shared with friends.
 */
public class ReferralMessages {
    public String shortMessage;
    public String detailsMessage;
    public String sharingMessage;

    public ReferralMessages(String shortMessage, String detailsMessage, String sharingMessage) {
        this.shortMessage = shortMessage;
        this.detailsMessage = detailsMessage;
        this.sharingMessage = sharingMessage;
    }
}
