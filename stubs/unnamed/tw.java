package unnamed;

/**
 * Stand-in for the billing library's result of a failed call.
 */
public class tw {
}
