package unnamed;

/**
 * Decides whether an input field's text is acceptable, e.g. to enable its confirm button.
 */
public interface TextValidator {
    boolean isValid(String text);
}
