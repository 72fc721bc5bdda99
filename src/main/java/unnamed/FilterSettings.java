package unnamed;

/**
 * The export's name for the collage's filter state: the same object as FeatureFlags.
 */
public final class FilterSettings {

    public static FeatureFlags getInstance() {
        return FeatureFlags.getInstance();
    }
}
