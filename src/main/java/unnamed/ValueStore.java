/*
 * Typed value holder that can also be set from a string.
 */
package unnamed;

public interface ValueStore<T> {

    T get();

    void set(T value);

    void setString(String source);
}
