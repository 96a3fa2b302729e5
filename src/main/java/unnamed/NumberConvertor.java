package unnamed;

/**
 * Turns a NumberEditText's value into the text it shows.
 */
public interface NumberConvertor {
    String convert(double val);
}
