package unnamed;

public final class SerializerUtilsKt {
   /**
    * Looks up the serializer for the value's runtime class. If none is found, the class name and
    * serial name are logged before hi0 is thrown, so the result is never null.
    */
   public static final <T> y71<T> serializeOrThrow(SerializerProvider<T> paramSerializerProvider, aw encoder, T paramT) {
      Preconditions2.checkNotNull(paramSerializerProvider, "<this>");
      Preconditions2.checkNotNull(encoder, "encoder");
      Preconditions2.checkNotNull(paramT, "value");
      y71<T> serializedValue = paramSerializerProvider.findSerializer(encoder, paramT);
      if (serializedValue != null) {
         return serializedValue;
      } else {
         ErrorLogger.reportMissingEncoder(ClassUtils.getName(paramT.getClass()), paramSerializerProvider.getSerialName());
         throw new hi0();
      }
   }

   /**
    * Looks up the deserializer for the given name. If none is found, the name and serial name are
    * logged before hi0 is thrown, so the result is never null.
    */
   public static final <T> hs<? extends T> deserializeOrThrow(SerializerProvider<T> paramSerializerProvider, fj decoder, String name) {
      Preconditions2.checkNotNull(paramSerializerProvider, "<this>");
      Preconditions2.checkNotNull(decoder, "decoder");
      hs<? extends T> loader = paramSerializerProvider.findDeserializer(decoder, name);
      if (loader != null) {
         return loader;
      } else {
         ErrorLogger.reportMissingDecoder(name, paramSerializerProvider.getSerialName());
         throw new hi0();
      }
   }
}
