package general.interfaces;

/**
 * Interface created to implement.. to execute reminders action
 */
public interface ReminderInterface {
    /**
     * Receives the int that identifies which reminder choice was picked.
     */
    void onReminderPicked(int which);
}
