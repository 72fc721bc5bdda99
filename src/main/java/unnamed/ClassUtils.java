package unnamed;

public final class ClassUtils {

    private ClassUtils() {
    }

    public static String getName(Class<?> type) {
        return type.getName();
    }
}
