package general.interfaces;

/**
 * Interface created to implement.. to execute code after DELETE operations performed
 */
public interface DBDeleteInterface {
        /**
         * Receives the outcome flag of a DELETE operation once it has run.
         */
        void onDeletePerformed(boolean deleted);
}
