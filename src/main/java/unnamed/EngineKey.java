/*
 * Identifies a cached resource by id, signature, size and the ids of its decoders, transformation,
 * encoders and transcoder. equals and hashCode compare those parts by their getId strings rather
 * than by object identity, so two keys built from different but equally named components are
 * equal. updateDiskCacheKey feeds a digest with every part except the transcoder, and getSafeKey
 * narrows the key to id and signature. Hash code, string form and safe key are computed on first
 * use and cached, which relies on every part being final.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

class EngineKey implements Key {
    private final String         id;
    private final int            width;
    private final int            height;
    private final ResourceEncoder encoder;
    private final ResourceDecoder  resourceDecoder;
    private final ResourceDecoder  sourceDecoder;
    private final Transformation                        transformation;
    private final ResourceTranscoder                          transcoder;
    private final Encoder                           sourceEncoder;
    private final Key                signature;
    /**
     * 0 means not yet computed, so a key whose hash really is 0 is recomputed on every call.
     */
    private       int                          hashCodeCache;
    private       Key safeKey;
    private       String                       stringCache;

    public EngineKey(String id, Key signature, int width, int height,
            ResourceDecoder resourceDecoder, ResourceDecoder sourceDecoder, Transformation transformation,
            ResourceEncoder encoder, ResourceTranscoder transcoder, Encoder sourceEncoder) {
        this.id = id;
        this.signature = signature;
        this.width = width;
        this.height = height;
        this.resourceDecoder = resourceDecoder;
        this.sourceDecoder = sourceDecoder;
        this.transformation = transformation;
        this.encoder = encoder;
        this.transcoder = transcoder;
        this.sourceEncoder = sourceEncoder;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
        // Width then height as two big-endian ints; for example, 100 x 200 gives 00 00 00 64 00 00
        // 00 C8.
        byte[] bytes = ByteBuffer.allocate(8).putInt(this.width).putInt(this.height).array();
        // The update order is part of the digest: the same parts fed in another order give a
        // different key.
        this.signature.updateDiskCacheKey(digest);
        digest.update(this.id.getBytes("UTF-8"));
        digest.update(bytes);
        // An absent component adds the bytes of an empty string, that is nothing, so a null
        // decoder and one whose id is empty give the same digest.
        digest.update((this.resourceDecoder != null ? this.resourceDecoder.getId() : "").getBytes(
                "UTF-8"));
        digest.update((this.sourceDecoder != null ? this.sourceDecoder.getId() : "").getBytes(
                "UTF-8"));
        digest.update((this.transformation != null ? this.transformation.getId() : "").getBytes(
                "UTF-8"));
        // The transcoder is not digested, so keys that differ only in transcoder share a disk
        // digest while equals still tells them apart.
        digest.update((this.encoder != null ? this.encoder.getId() : "").getBytes("UTF-8"));
        digest.update((this.sourceEncoder != null ? this.sourceEncoder.getId() : "").getBytes("UTF-8"));
    }

    public Key getSafeKey() {
        if (this.safeKey == null) {
            // Built once from id and signature and reused afterwards.
            this.safeKey = new OriginalKey(this.id, this.signature);
        }

        return this.safeKey;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            EngineKey engineKey = (EngineKey) other;
            if (this.id.equals(engineKey.id) && this.signature.equals(engineKey.signature)
                    && this.height == engineKey.height && this.width == engineKey.width) {
                // XOR is true when exactly one side is null, which makes the keys unequal; when
                // both are null the next comparison runs.
                if ((this.transformation == null) ^ (engineKey.transformation == null)) {
                    return false;
                } else if (this.transformation != null && !this.transformation.getId()
                        .equals(engineKey.transformation.getId())) {
                    return false;
                } else if ((this.sourceDecoder == null) ^ (engineKey.sourceDecoder == null)) {
                    return false;
                } else if (this.sourceDecoder != null && !this.sourceDecoder.getId()
                        .equals(engineKey.sourceDecoder.getId())) {
                    return false;
                } else if ((this.resourceDecoder == null) ^ (engineKey.resourceDecoder == null)) {
                    return false;
                } else if (this.resourceDecoder != null && !this.resourceDecoder.getId()
                        .equals(engineKey.resourceDecoder.getId())) {
                    return false;
                } else if ((this.encoder == null) ^ (engineKey.encoder == null)) {
                    return false;
                } else if (this.encoder != null && !this.encoder.getId()
                        .equals(engineKey.encoder.getId())) {
                    return false;
                } else if ((this.transcoder == null) ^ (engineKey.transcoder == null)) {
                    return false;
                } else if (this.transcoder != null && !this.transcoder.getId()
                        .equals(engineKey.transcoder.getId())) {
                    return false;
                } else if ((this.sourceEncoder == null) ^ (engineKey.sourceEncoder == null)) {
                    return false;
                } else {
                    // Reached only when every earlier component matched. A null source encoder on both
                    // sides counts as equal.
                    return this.sourceEncoder == null ||
                            this.sourceEncoder.getId().equals(engineKey.sourceEncoder.getId());
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (this.hashCodeCache == 0) {
            this.hashCodeCache = this.id.hashCode();
            // Each part is folded in field order as 31 * previous + part; for example, id hash h,
            // signature hash s and width 100 give (h * 31 + s) * 31 + 100 before height is added.
            this.hashCodeCache = 31 * this.hashCodeCache + this.signature.hashCode();
            this.hashCodeCache = 31 * this.hashCodeCache + this.width;
            this.hashCodeCache = 31 * this.hashCodeCache + this.height;
            this.hashCodeCache = 31 * this.hashCodeCache +
                    (this.resourceDecoder != null ? this.resourceDecoder.getId().hashCode() : 0);
            this.hashCodeCache = 31 * this.hashCodeCache +
                    (this.sourceDecoder != null ? this.sourceDecoder.getId().hashCode() : 0);
            this.hashCodeCache = 31 * this.hashCodeCache +
                    (this.transformation != null ? this.transformation.getId().hashCode() : 0);
            this.hashCodeCache = 31 * this.hashCodeCache +
                    (this.encoder != null ? this.encoder.getId().hashCode() : 0);
            this.hashCodeCache = 31 * this.hashCodeCache +
                    (this.transcoder != null ? this.transcoder.getId().hashCode() : 0);
            this.hashCodeCache = 31 * this.hashCodeCache +
                    (this.sourceEncoder != null ? this.sourceEncoder.getId().hashCode() : 0);
        }

        return this.hashCodeCache;
    }

    @Override
    public String toString() {
        if (this.stringCache == null) {
            // Each component id is quoted and joined by '+', with '' for an absent one, after id,
            // signature and the [width x height] size.
            this.stringCache = (new StringBuilder()).append("EngineKey{").append(this.id)
                    .append('+').append(this.signature).append("+[").append(this.width).append('x')
                    .append(this.height).append("]+").append('\'')
                    .append(this.resourceDecoder != null ? this.resourceDecoder.getId() : "")
                    .append('\'').append('+').append('\'')
                    .append(this.sourceDecoder != null ? this.sourceDecoder.getId() : "")
                    .append('\'').append('+').append('\'')
                    .append(this.transformation != null ? this.transformation.getId() : "")
                    .append('\'').append('+').append('\'')
                    .append(this.encoder != null ? this.encoder.getId() : "").append('\'')
                    .append('+').append('\'')
                    .append(this.transcoder != null ? this.transcoder.getId() : "").append('\'')
                    .append('+').append('\'')
                    .append(this.sourceEncoder != null ? this.sourceEncoder.getId() : "").append('\'')
                    .append('}').toString();
        }

        return this.stringCache;
    }
}
