package unnamed;

/**
 * The method of an HttpRequest. Nothing names a method yet.
 */
public enum RequestMethod {
}
