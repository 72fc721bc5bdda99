package unnamed;

/**
 * Strategy that writes a value of type T (found by SerializerProvider.findSerializer).
 */
public interface y71<T> {
}
