/*
 * Lets kotlinx serialization pick the concrete strategy, by the value when encoding and by its
 * serial name when decoding; getSerialName names the base.
 */
package unnamed;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * Finds the strategy for a subtype of a polymorphic base, or null if none is registered.
 */
public interface SerializerProvider<T> {

    SerializationStrategy<T> findSerializer(Encoder encoder, T value);

    DeserializationStrategy<? extends T> findDeserializer(Decoder decoder, String name);

    String getSerialName();
}
