package unnamed;

/**
 * Stand-in for the ad-measurement SDK's ad session type (ad SDK, not rebuilt).
 */
public interface AdSessionInterface {
}
