/*
 * Declares a single no-argument callback, onPushDisplay, returning nothing.
 */
package product.clicklabs.jugnoo.datastructure;

public interface DisplayPushHandler {
    public void onPushDisplay();
}
