/*
 * A loosely typed record in which each key maps to its own one-entry inner map holding the value
 * under that same key. This lets one outer map hold strings, numbers, booleans and lists side by
 * side. Each setter replaces any earlier value for its key, whatever that value's type. Each
 * getter casts the inner map back and returns a default when the key is absent.
 */
package general;

import java.util.HashMap;
import java.util.List;

public class Entity {

    /**
     * The raw inner HashMap type is what allows values of any type; the outer key is repeated as
     * the inner key.
     */
    private HashMap<String,HashMap> hmap;

    public Entity(){
        this.hmap = new HashMap<String,HashMap>();
    }

    /**
     * Returns the live outer map, so changes made through it show up in this entity.
     */
    public HashMap<String,HashMap> get(){
        return this.hmap;
    }

    public void setString(String key,String value){
        HashMap<String,String> map = new HashMap<String,String>();
        map.put(key,value);
        this.hmap.put(key,map);
    }

    public String getString(String key){
        String value=null;

        // The cast is unchecked, so reading a key set by another typed setter fails with
        // ClassCastException once the value is assigned.
        HashMap< String,String> map = (HashMap<String,String>) this.hmap.get(key);

        if(map != null) {

            value = map.get(key);
        }
        return value;
    }

    public void setInt(String key,int value){
        HashMap<String,Integer> map = new HashMap<String,Integer>();
        map.put(key,value);
        this.hmap.put(key,map);
    }

    public int getInt(String key){
        // An absent key yields -1, which looks the same as a stored -1. A value stored with
        // setLong cannot be read here, because a Long is not an Integer.
        int value=-1;
        HashMap< String,Integer> map = (HashMap<String,Integer>) this.hmap.get(key);
        if(map != null) {
            value = map.get(key);
        }
        return value;
    }

    public void setLong(String key,long value){
        HashMap<String,Long> map = new HashMap<String,Long>();
        map.put(key,value);
        this.hmap.put(key,map);
    }

    public long getLong(String key){
        long value=-1;
        HashMap< String,Long> map = (HashMap<String,Long>) this.hmap.get(key);
        if(map != null) {
            value = map.get(key);
        }
        return value;
    }

    public void setBoolean(String key,Boolean value){
        HashMap<String,Boolean> map = new HashMap<String,Boolean>();
        map.put(key,value);
        this.hmap.put(key,map);
    }

    public Boolean getBoolean(String key){
        // An absent key yields false, but a key stored as null returns null.
        Boolean value=false;
        HashMap< String,Boolean> map = (HashMap<String,Boolean>) this.hmap.get(key);
        if(map != null) {
            value = map.get(key);
        }
        return value;
    }

    public void setIntList(String key,List<Integer> value){
        HashMap< String,List<Integer> > map = new HashMap< String,List<Integer> >();
        map.put(key,value);
        this.hmap.put(key,map);
    }

    public List<Integer> getIntList(String key){

        // Absent keys yield null. The stored list is the reference the setter received, so edits
        // to it show in this entity.
        List<Integer> value=null;
        HashMap< String,List<Integer> > map = (HashMap<String,List<Integer> >) this.hmap.get(key);

        if(map != null) {
            value = map.get(key);
        }
        return value;
    }

    public void setStringList(String key,List<String> value){
        HashMap< String,List<String> > map = new HashMap< String,List<String> >();
        map.put(key,value);
        this.hmap.put(key,map);
    }

    public List<String> getStringList(String key){

        List<String> value=null;
        HashMap< String,List<String> > map = (HashMap<String,List<String> >) this.hmap.get(key);

        if(map != null) {
            value = map.get(key);
        }
        return value;
    }

    public void setEntityList(String key,List<Entity> value){
        HashMap< String,List<Entity> > map = new HashMap< String,List<Entity> >();
        map.put(key,value);
        this.hmap.put(key,map);
    }

    public List<Entity> getEntityList(String key){

        List<Entity> value=null;
        HashMap< String,List<Entity> > map = (HashMap< String,List<Entity> >) this.hmap.get(key);

        if(map != null) {
            value = map.get(key);
        }
        return value;
    }
}
