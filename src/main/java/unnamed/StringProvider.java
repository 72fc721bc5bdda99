/*
 * Supplies the String from ContextModule.provideString through one shared lazily created instance.
 * get delegates to the static method, which checks the value through Preconditions.checkNotNull.
 */
package unnamed;

public final class StringProvider implements TypedProvider<String> {

    private static final class Holder {
        private static final StringProvider INSTANCE = new StringProvider();
    }

    public static StringProvider getInstance() {
        return Holder.INSTANCE;
    }

    public static String provideString() {
        return Preconditions.checkNotNull(ContextModule.provideString(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provideString();
    }
}
