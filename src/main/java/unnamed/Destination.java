package unnamed;

/**
 * Where a request goes; ImageRequest holds one and ResultCallback receives one.
 */
public interface Destination {
}
