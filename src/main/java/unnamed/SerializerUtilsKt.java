package unnamed;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class SerializerUtilsKt {
   /**
    * Looks up the serializer for the value's runtime class. If none is found, the class name and
    * serial name are logged before KotlinNothingValueException is thrown, so the result is never null.
    */
   public static final <T> SerializationStrategy<T> serializeOrThrow(SerializerProvider<T> provider, Encoder encoder, T value) {
      Intrinsics.checkNotNullParameter(provider, "<this>");
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(value, "value");
      SerializationStrategy<T> serializer = provider.findSerializer(encoder, value);
      if (serializer != null) {
         return serializer;
      } else {
         ErrorLogger.reportMissingEncoder(ClassUtils.getName(value.getClass()), provider.getSerialName());
         throw new KotlinNothingValueException();
      }
   }

   /**
    * Looks up the deserializer for the given name. If none is found, the name and serial name are
    * logged before KotlinNothingValueException is thrown, so the result is never null.
    */
   public static final <T> DeserializationStrategy<? extends T> deserializeOrThrow(SerializerProvider<T> provider, Decoder decoder, String name) {
      Intrinsics.checkNotNullParameter(provider, "<this>");
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      DeserializationStrategy<? extends T> deserializer = provider.findDeserializer(decoder, name);
      if (deserializer != null) {
         return deserializer;
      } else {
         ErrorLogger.reportMissingDecoder(name, provider.getSerialName());
         throw new KotlinNothingValueException();
      }
   }
}
