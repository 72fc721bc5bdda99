package unnamed;

/**
 * Provides the string of StringProvider: the application's package name.
 */
public final class ContextModule {

    public static String provideString() {
        return "photoeditorfree.photoeditorpro.photoeditor";
    }
}
