/*
 * Callback contract letting a list adapter report a deletion at an item position.
 */
package general.interfaces;

public interface AdapterDeleteInterface{
    void onDelete(int position);
}
