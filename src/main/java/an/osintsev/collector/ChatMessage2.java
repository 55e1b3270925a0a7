package an.osintsev.collector;

import java.util.Date;

/**
 * POJO for a single message of a ready catalogue's discussion (ChatActivity2).
 */
public class ChatMessage2 {
    private String messageText;
    private String messageUser;
    private String messageEmail;
    private long messageTime;
    private int user = 0;


    public ChatMessage2(String messageText, String messageUser, String emailname, int user) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageEmail=emailname;
        this.user = user;

        // Initialize to current time

        messageTime = new Date().getTime();
    }

    public ChatMessage2() {
        // Empty constructor required for Firebase.
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public String getMessageEmail() {
        return messageEmail;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public int getuser() {return user;}
    public void setuser(int user) {
        this.user=user;
    }
}
