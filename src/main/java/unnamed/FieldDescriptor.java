package unnamed;

/**
 * Names the field that a ValueEncoderContext encodes a value for.
 */
public class FieldDescriptor {
}
