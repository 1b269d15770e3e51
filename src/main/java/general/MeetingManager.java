/*
 * Holds no state; its constructor takes no arguments and does nothing.
 */
package general;

public class MeetingManager {

    public MeetingManager(){

    }

}
