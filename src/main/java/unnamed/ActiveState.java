/*
 * Stateless singleton completion state whose only behaviour is printing itself as Active.
 */
package unnamed;

final class ActiveState implements CompletionState {

    public static final ActiveState INSTANCE = new ActiveState();

    private ActiveState() { }

    @Override
    public String toString() {
        return "Active";
    }
}
