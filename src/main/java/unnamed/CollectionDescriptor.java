package unnamed;

/**
 * Describes a collection type by its element type; the second constructor argument only marks the
 * constructor.
 */
public abstract class CollectionDescriptor {

    private final ElementDescriptor elementDescriptor;

    CollectionDescriptor(ElementDescriptor elementDescriptor, Object marker) {
        this.elementDescriptor = elementDescriptor;
    }

    public abstract String getName();
}
