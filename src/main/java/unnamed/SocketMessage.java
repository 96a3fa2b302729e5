package unnamed;

/**
 * One text that a MessageHandler writes when its channel becomes active.
 */
public class SocketMessage {

    private final String text;

    public SocketMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
