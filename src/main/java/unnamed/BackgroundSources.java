package unnamed;

/**
 * Blur sources that are not one of the photos: the bundled default picture.
 */
public enum BackgroundSources {
    DEFAULT("assets://bg/default.jpg");

    public final String path;

    BackgroundSources(String path) {
        this.path = path;
    }
}
