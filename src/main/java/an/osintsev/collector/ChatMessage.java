/*
 * Holds one chat message as a bean that Firebase maps to and from the database. The no-argument
 * constructor and the getter/setter pairs let Firebase build instances on read. The full
 * constructor fills every field and stamps the time.
 */
package an.osintsev.collector;

import java.util.Date;

/**
 * POJO for a single chat message.
 */
public class ChatMessage {
    private String messageText;
    private String messageUser;
    private String messageEmail;
    private String messageFoto;
    private long messageTime;
    /**
     * Role code of the author. It stays 0 when it is not set.
     */
    private int user = 0;
    private int type = 0;
    private String messageUid;
    /**
     * A boxed Integer, so it can be null when the value is absent, unlike the int fields.
     */
    private Integer app;


    public ChatMessage(String messageText, String messageUser, String emailname, String messageFoto, int user, int type, String messageUid, Integer app) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageEmail=emailname;
        this.messageFoto=messageFoto;
        this.user = user;
        this.type = type;
        this.app=app;

        // Initialize to current time

        messageTime = new Date().getTime();
        this.messageUid=messageUid;
    }

    public ChatMessage() {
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

    public void setMessageEmail(String messageEmail) {
        this.messageEmail = messageEmail;
    }


    public void setMessageFoto(String messageFoto) {
        this.messageFoto = messageFoto;
    }

    public String getMessageFoto(){
        return messageFoto;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * Firebase derives property names from these accessor names, so renaming a getter or setter
     * changes the key that is read or written.
     */
    public int getuser() {return user;}
    public void setuser(int user) {
        this.user=user;
    }
    public int gettype() {return type;}
    public void settype(int type)
    {
        this.type=type;
    }

    public void setmessageUid(String messageUid)
    {
        this.messageUid=messageUid;
    }

    public String getmessageUid() {return messageUid;}

    public Integer getapp(){return app;}

    public void setapp(Integer app){this.app=app;}
}
