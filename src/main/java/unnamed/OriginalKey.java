/*
 * Keys cached source data by an id and a signature key. The digest gets the id's UTF-8 bytes
 * followed by the signature's own bytes, and equals and hashCode use the same two fields, so equal
 * keys hash and digest alike. Both fields must be non-null, since every method dereferences them.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * The key of the source data: the id and the signature only.
 */
class OriginalKey implements Key {

    private final String id;
    private final Key signature;

    OriginalKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
        digest.update(id.getBytes("UTF-8"));
        signature.updateDiskCacheKey(digest);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OriginalKey)) {
            return false;
        }
        OriginalKey key = (OriginalKey) other;
        return id.equals(key.id) && signature.equals(key.signature);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + signature.hashCode();
    }
}
