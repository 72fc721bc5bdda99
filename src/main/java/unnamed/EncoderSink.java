/*
 * Two typed write operations, one per value kind, each able to throw IOException when a write
 * fails.
 */
package unnamed;

import java.io.IOException;

/**
 * Writes one field's value; inline values are written without their field header.
 */
public interface EncoderSink {

    void encodeString(FieldDescriptor field, String value, boolean inline) throws IOException;

    void encodeBoolean(FieldDescriptor field, boolean value, boolean inline) throws IOException;
}
