package unnamed;

public final class ArraySerialDescriptor extends CollectionDescriptor {

    @Override
    public String getName() {
        return "kotlin.Array";
    }


    /**
     * elemType must be non-null; the check runs after super has already received it.
     */
    public ArraySerialDescriptor(ElementDescriptor elemType) {
        super(elemType, null);
        Preconditions2.checkNotNull(elemType, "elementDesc");
    }

}
