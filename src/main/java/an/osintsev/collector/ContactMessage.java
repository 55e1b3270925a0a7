/*
 * Holds one contact entry that Firebase maps to and from the database: the other user's id, name
 * and photo, the last message text, its time and a status. The full constructor stamps the current
 * device time. The no-argument constructor and the accessor pairs let Firebase build instances on
 * read.
 */
package an.osintsev.collector;

import java.util.Date;

/**
 * POJO for a single Contact
 */
public class ContactMessage {

    private String userName;
    private String userFoto;
    private String unID;
    private String LastText;
    private long messageTime;
    /**
     * ContactActivity shows 1 with the incoming icon and 2 with the outgoing icon. Any other
     * value, including the default 0, shows no icon.
     */
    private int status = 0;

    public ContactMessage(String unID, String LastText, String userName, String userFoto, int status) {
        this.unID = unID;
        this.LastText = LastText;
        this.userName = userName;
        this.userFoto = userFoto;
        this.status = status;
        // Device time in milliseconds. ContactActivity sorts contacts by this value.
        messageTime = new Date().getTime();
    }

    public ContactMessage() {
        // Empty constructor required for Firebase.
    }

    public String getunID() {
        return unID;
    }

    public void setunID(String unID) {
        this.unID = unID;
    }

    public String getLastText() {
        return LastText;
    }

    public void setLastText(String LastText) {
        this.LastText = LastText;
    }

    public String getuserName() {
        return userName;
    }

    public void setuserName(String userName) {
        this.userName = userName;
    }

    public void setuserFoto(String userFoto) {
        this.userFoto = userFoto;
    }

    public String getuserFoto() {
        return userFoto;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public int getstatus() {
        return status;
    }

    public void setstatus(int status) {
        this.status = status;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
