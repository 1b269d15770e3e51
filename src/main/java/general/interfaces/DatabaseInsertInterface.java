package general.interfaces;

import general.Entity;

/**
 * Interface created to implement.. to execute code after INSERT operations performed
 */
public interface DatabaseInsertInterface {
    /**
     * Implementers handle both forms: the new row id, or the inserted entity.
     */
    void onInsertPerformed(long id);
    void onInsertPerformed(Entity task);
}
