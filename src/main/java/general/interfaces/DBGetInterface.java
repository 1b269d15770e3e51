package general.interfaces;

import general.Entity;

/**
 * Interface created to implement.. to execute code after GET operations performed,
 * for single entity
 */
public interface DBGetInterface {
        /**
         * Receives the single entity that a GET operation produced.
         */
        void onGetPerformed(Entity entity);
}
