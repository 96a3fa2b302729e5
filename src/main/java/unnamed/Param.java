package unnamed;

/**
 * A request parameter of HttpRequest. Nothing reads its members yet.
 */
public interface Param {
}
