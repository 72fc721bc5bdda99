/*
 * AutoValue value type holding a payload event, a transformer to bytes, a destination, a name and
 * an encoding; instances come only from the generated builder.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
abstract class ImageRequest {

    public static Builder builder() {
        return new AutoValue_ImageRequest.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract ImageRequest build();

        abstract Builder setPayload(RequestEvent<?> payload);

        abstract Builder setTransform(PayloadTransformer<?, byte[]> transform);

        public abstract Builder setTarget(Destination target);

        public abstract Builder setName(String name);

        abstract Builder setEncoder(PayloadEncoding encoder);
    }

    /**
     * Applies the transformer to the payload's data through raw types, so agreement between the
     * payload type and the transformer's input is not checked at compile time.
     */
    public byte[] encode() {
        PayloadTransformer transform = getTransform();
        Object payload = getPayload().getData();
        return (byte[]) transform.apply(payload);
    }

    abstract RequestEvent<?> getPayload();

    public abstract String getName();

    abstract PayloadTransformer<?, byte[]> getTransform();

    public abstract PayloadEncoding getEncoder();

    public abstract Destination getTarget();
}
