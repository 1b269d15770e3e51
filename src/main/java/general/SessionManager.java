/*
 * Keeps the current user session in a "session" table and a per-user "changes" row holding an
 * "_index" value. set replaces the session and makes sure a changes row exists; get returns the
 * session user, cached after the first read. getChanges chains get into a lookup of that user's
 * row. setChanges writes a new index, loading the row first when the changes field is empty, and
 * all results arrive through callbacks.
 */
package general;

import custom.cross.CrossInterface;

import general.interfaces.DBGetInterface;
import general.interfaces.DatabaseInsertInterface;

public class SessionManager {

        private CrossInterface cross_interface;
        private Entity changes;
        private Entity user;

        public SessionManager(CrossInterface cross){
            // Works on the object returned by cross.newInstance() and creates the handler there,
            // not on the passed object.
            this.cross_interface = cross.newInstance();
            this.cross_interface.createDBHandler(null);
        }

        public void set(final Entity user){
            // set leaves the user cache empty, so the next get reads the newly inserted row from
            // the table.
            unset(); // unset current session if there is a session present
            cross_interface.db.table("session").fields(Config.getSessionFields()).insert(user, new DatabaseInsertInterface() {
                @Override
                public void onInsertPerformed(long lastInsertedId) {
                    System.out.println("ID: "+ lastInsertedId);
                }

                @Override
                public void onInsertPerformed(Entity insertedObject) {

                }
            });

            // Looks up this user's changes row and caches it in changes. If no row is found, it
            // creates one with "_index" "0" and caches that instead, so setChanges can skip its
            // own lookup.
            cross_interface.db.table("changes").fields(Config.getChangesFields()).where("identifier=?",new String[]{ user.getString("identifier") }).get(new DBGetInterface() {
                @Override
                public void onGetPerformed(Entity entity) {
                    changes = entity;
                    if(changes == null){
                        changes = new Entity();

                        changes.setString("identifier",user.getString("identifier"));
                        changes.setString("_index","0");

                        cross_interface.db.table("changes").fields(Config.getChangesFields()).insert(changes, new DatabaseInsertInterface() {
                            @Override
                            public void onInsertPerformed(long lastInsertedId) {

                            }

                            @Override
                            public void onInsertPerformed(Entity entity) {

                            }
                        });
                    }
                }
            });
        }

        public void get(final DBGetInterface dbGetInterface){
            // Only the first call, or one after an empty result or unset, reads the table. Later
            // calls get the cached user.
            if( user == null ) {
                cross_interface.db.table("session").fields(Config.getSessionFields()).get(new DBGetInterface() {
                    @Override
                    public void onGetPerformed(final Entity entity) {
                        user = entity;
                        dbGetInterface.onGetPerformed(user);
                    }
                });
            }
            else {
                dbGetInterface.onGetPerformed(user);
            }
        }

        public void unset(){
            // Only the cached user is cleared; changes keeps its value.
            user = null;
            cross_interface.db.table("session").delete(null);
        }

        public void getChanges(final DBGetInterface dbGetInterface){
            this.get(new DBGetInterface() {
                @Override
                public void onGetPerformed(Entity entity) {
                    // With no session user there is no changes row to read.
                    if(entity == null){
                        dbGetInterface.onGetPerformed(null);
                        return;
                    }
                    String identifier = entity.getString("identifier");
                    cross_interface.db.table("changes").fields(Config.getChangesFields()).where("identifier=?",new String[]{identifier}).get(dbGetInterface);
                }
            });
        }

        /**
         * For example, setChanges("u1", 3) stores "_index" as "3" and updates the row where
         * identifier is "u1". If nothing is cached and no row exists, nothing is written.
         */
        public void setChanges(final String identifier,final int index){
            if(changes == null){
                cross_interface.db.table("changes").fields(Config.getChangesFields()).where("identifier=?",new String[]{identifier}).get(new DBGetInterface() {
                    @Override
                    public void onGetPerformed(Entity entity) {
                        changes = entity;
                        // With no row for this identifier there is nothing to update.
                        if(changes != null)
                            doChanges(identifier,index);
                    }
                });
            }
            else{
                doChanges(identifier,index);
            }

        }

        private void doChanges(String identifier,final int index){
            // The index is stored as text, and only the "_index" column is listed for the update,
            // which has no callback.
            changes.setString("_index",index+"");
            cross_interface.db.table("changes");
            cross_interface.db.fields(new String[]{"_index"}).where("identifier=?",new String[]{identifier}).update(changes,null);
        }

}
