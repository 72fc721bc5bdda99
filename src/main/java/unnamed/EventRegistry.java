/*
 * Contract for keeping MessageEvent objects under a string id and removing them by that id.
 */
package unnamed;

public interface EventRegistry {

    public void register(String id, MessageEvent event);

    public void unregister(String id);

}
