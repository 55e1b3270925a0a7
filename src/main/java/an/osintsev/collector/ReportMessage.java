/*
 * Holds one review: its text, the reviewer's name and photo URL, a timestamp and an integer
 * rating. The getter and setter pairs and the empty constructor let Firebase map it to and from
 * database nodes.
 */
package an.osintsev.collector;

import java.util.Date;

public class ReportMessage {
    private String Report;

    private  String UserName;

    private String messageFoto;

    private  long messageTime;

    private Integer messageRaiting;

    /**
     * Stamps the review with the current time in epoch milliseconds, the value the list query
     * sorts by.
     */
    public ReportMessage (String report, String name, String foto, Integer raiting){

        this.UserName = name;
        this.messageFoto = foto;
        this.Report = report;
        this.messageRaiting = raiting;
        this.messageTime = new Date().getTime();
    }

    /**
     * Used by Firebase when it builds objects from stored data.
     */
    public ReportMessage () {
    }

    public String getReport() {
        return Report;
    }

    public void setReport(String report) {
        Report = report;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String name) {
        UserName = name;
    }

    public void setMessageFoto(String messageFoto){this.messageFoto = messageFoto;}

    public String getMessageFoto() {return messageFoto;}

    public long getMessageTime(){return messageTime;}

    public void setMessageTime(long time){this.messageTime = time;}

    public Integer getMessageRaiting() {
        return messageRaiting;
    }

    public void setMessageRaiting(Integer back_raiting) {
        this.messageRaiting = back_raiting;
    }

}
