/*
 * Each list and search method returns a new, empty ArrayList, so callers may add to it without
 * affecting later calls. The other methods take no arguments and change no state.
 */
package general;

import java.util.ArrayList;
import java.util.List;

public class GroupManager {

    public GroupManager(){

    }

    public void add(){

    }

    public void edit(){

    }

    public void delete(){

    }

    public List<Entity> list(){
        List<Entity> groups_list = new ArrayList<>();
        return groups_list;
    }

    public List<Entity> search(){
        List<Entity> groups_list = new ArrayList<>();
        return groups_list;
    }

    public void bindContact(){

    }

    public void unbindContact(){

    }

    public List<Entity> listContacts(){
        List<Entity> contact_list = new ArrayList<>();
        return contact_list;
    }

    public List<Entity> searchContacts(){
        List<Entity> search_list = new ArrayList<>();
        return search_list;
    }


}
