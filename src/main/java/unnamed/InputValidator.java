package unnamed;

/**
 * Accepts a phone number as typed in the phone fields, which may hold separating spaces.
 */
public class InputValidator implements TextValidator {

    public boolean validate(String text) {
        String digits = text == null ? "" : text.replace(" ", "");
        return digits.matches("[0-9]{11}");
    }

    @Override
    public final boolean isValid(String text) {
        return validate(text);
    }
}
