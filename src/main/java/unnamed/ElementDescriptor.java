package unnamed;

/**
 * Describes the element type of a collection (see ArraySerialDescriptor).
 */
public interface ElementDescriptor {
}
