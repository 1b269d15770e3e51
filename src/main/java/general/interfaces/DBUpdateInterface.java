package general.interfaces;

/**
 * Interface created to implement.. to execute code after UPDATE operations performed
 */
public interface DBUpdateInterface {
        /**
         * Receives the outcome flag of an UPDATE operation once it has run.
         */
        void onUpdatePerformed(boolean updated);
}
