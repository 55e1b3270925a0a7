package an.osintsev.collector;

/**
 * POJO for a single message of a ready catalogue's discussion (ChatActivity2): a chat message
 * with text, poster, e-mail, time and the poster's kind only.
 */
public class ChatMessage2 extends ChatMessage {

    public ChatMessage2(String messageText, String messageUser, String emailname, int user) {
        super(messageText, messageUser, emailname, null, user, 0, null, null);
    }

    public ChatMessage2() {
        // Empty constructor required for Firebase.
    }
}
