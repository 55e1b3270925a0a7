/*
 * Wraps a single user message string; the empty constructor and setter let it be created blank and
 * filled in later.
 */
package an.osintsev.collector;

public class LikeMessage {
    private String messageUser;

    public LikeMessage(String messageUser) {
        this.messageUser = messageUser;
    }

    public LikeMessage() {
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }
}
