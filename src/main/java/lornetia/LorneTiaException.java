package lornetia;

/**
 * The checked exception of the LorneTia programs. Each setMessage call adds to the text it
 * carries, so a shared object keeps the messages of every step that failed before.
 */
public class LorneTiaException extends Exception {
    private StringBuffer text = new StringBuffer();

    public LorneTiaException() {
        super();
    }

    public void setMessage(String msg) {
        // A newline goes only between messages, so a single message comes back unchanged and no
        // message gives an empty string.
        if (text.length() > 0) {
            text.append("\n");
        }
        text.append(msg);
    }

    /**
     * toString keeps the exception's class name ahead of its message.
     */
    public void setMessage(Exception e) {
        setMessage(e.toString());
    }

    public String getMessage() {
        return text.toString();
    }

    public String toString() {
        return "LorneTiaException: " + text.toString();
    }
}
