package unnamed;

/**
 * Strategy that reads a value of type T (found by SerializerProvider.findDeserializer).
 */
public interface hs<T> {
}
