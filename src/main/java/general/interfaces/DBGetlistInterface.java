package general.interfaces;

import general.Entity;

import java.util.List;

/**
 * Interface created to implement.. to execute code after GET operations performed,
 * for list
 */
public interface DBGetlistInterface {
        /**
         * Receives the list of entities that a list GET produced.
         */
        void onGetlistPerformed(List<Entity> entities);
}
