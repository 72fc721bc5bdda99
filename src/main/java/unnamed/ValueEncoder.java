/*
 * Fluent contract: add a string or a boolean and get back an encoder for chaining.
 */
package unnamed;

import java.io.IOException;

public interface ValueEncoder {

    ValueEncoder add(String value) throws IOException;

    ValueEncoder add(boolean value) throws IOException;
}
