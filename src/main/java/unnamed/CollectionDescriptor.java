/*
 * An abstract base that takes an element descriptor and a marker but keeps neither; subclasses
 * supply only getName.
 */
package unnamed;

/**
 * Describes a collection type by its element type; the second constructor argument only marks the
 * constructor.
 */
public abstract class CollectionDescriptor {

    CollectionDescriptor(ElementDescriptor elementDescriptor, Object marker) {
    }

    public abstract String getName();
}
