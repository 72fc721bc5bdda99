/*
 * Collection descriptor for arrays that reports the name kotlin.Array and rejects a null element
 * descriptor after handing it to the superclass.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ArraySerialDescriptor extends CollectionDescriptor {

    @Override
    public String getName() {
        return "kotlin.Array";
    }


    public ArraySerialDescriptor(ElementDescriptor elemType) {
        super(elemType, null);
        Intrinsics.checkNotNullParameter(elemType, "elementDesc");
    }

}
