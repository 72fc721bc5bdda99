/*
 * Returns a class's binary name as Class.getName reports it, such as Outer$Inner.
 */
package unnamed;

public final class ClassUtils {

    public static String getName(Class<?> type) {
        return type.getName();
    }
}
