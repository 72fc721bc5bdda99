/*
 * Lets a caller write one value for a field into an EncoderSink. reset must be called with the
 * field and the inline flag before each use; add then forwards to the sink with them, and a second
 * add before the next reset throws EncodingException.
 */
package unnamed;

import java.io.IOException;

class ValueEncoderContext implements ValueEncoder {
 private final EncoderSink encoder;
  private boolean valueEncoded = false;
  private FieldDescriptor currentField;
  private boolean isInline = false;

  ValueEncoderContext(EncoderSink encoder) {
    this.encoder = encoder;
  }

  void reset(FieldDescriptor field, boolean inline) {
    this.valueEncoded = false;
    this.currentField = field;
    this.isInline = inline;
  }

  /**
   * Enforces the one-value rule: the first call sets the flag, and any later call throws until
   * reset clears it.
   */
  private void markEncoded() {
    if (valueEncoded) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    valueEncoded = true;
  }

  @Override
  public ValueEncoder add(String value) throws IOException {
    markEncoded();
    encoder.encodeString(currentField, value, isInline);
    return this;
  }

  @Override
  public ValueEncoder add(boolean value) throws IOException {
    markEncoded();
    encoder.encodeBoolean(currentField, value, isInline);
    return this;
  }
}
