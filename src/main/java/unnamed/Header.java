package unnamed;

/**
 * A request header of HttpRequest. Nothing reads its members yet.
 */
public interface Header {
}
