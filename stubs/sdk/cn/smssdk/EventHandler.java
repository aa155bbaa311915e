// Stand-in for the SMS code service's EventHandler (cn.smssdk): hears the results of SMSSDK's calls.
package cn.smssdk;

public class EventHandler {

    /** event 2: code sent, 3: code checked; result -1 on success, else 0 with a Throwable as data. */
    public void afterEvent(int event, int result, Object data) {
    }
}
