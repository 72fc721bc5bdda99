package unnamed;

/**
 * Stand-in for the ad network's ad event callback.
 */
public interface AdEventListener {
    void onAdClicked();

    void onAdClosed();
}
