package unnamed;

/**
 * Finds the strategy for a subtype of a polymorphic base, or null if none is registered.
 */
public interface SerializerProvider<T> {

    y71<T> findSerializer(aw encoder, T value);

    hs<? extends T> findDeserializer(fj decoder, String name);

    String getSerialName();
}
