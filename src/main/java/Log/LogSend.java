/*
 * Contract for a log sender: start sending, toggle sending, set the interval.
 */
package Log;

public interface LogSend {
   public void send();
   public  void setIsSendLog(boolean isSend);
   public  void setSendTime(long time);
}
