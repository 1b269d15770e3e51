/*
 * Keeps the local task store in step with the server for one session user. The constructor gives
 * this manager its own CrossInterface copy with a new database handler and starts loading the
 * session user, whose identifier becomes the owner. process waits for that user when needed;
 * doProcess then reads the saved change index, posts it with the user's code and hands each
 * returned item to a TaskManager lookup by remote identifier. Each item ends in increaseCount or
 * doDeleteCallback, which raise per-kind counters held in fields and mark a kind finished when its
 * counter equals its array length. The new change index goes back to the session once the loops
 * have run, without waiting on those counters.
 */
package general;

import custom.cross.CrossInterface;

import general.interfaces.DBDeleteInterface;
import general.interfaces.DBGetInterface;
import general.interfaces.DBUpdateInterface;
import general.interfaces.DatabaseInsertInterface;
import general.interfaces.NetworkInterface;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches remote inserts, updates and deletes after the session's last change index and applies
 * them through TaskManager. Only entity types 2 and 6 are applied. The callback passed to process
 * fires once all three kinds have finished, or with the server's answer when it refuses the
 * request.
 */
public class ChangeManager {
    /**
     * Taken from the session user's "identifier" and passed to setChanges as the owner of the
     * stored index.
     */
    private String owner;
    /**
     * Built on the first item of a run from cross_interface and kept for later runs.
     */
    private TaskManager task_manager;
    private Entity user;
    /**
     * Completions per kind in the current run, each compared with its array length to detect the
     * end of that kind.
     */
    private int insert_count = 0;
    private int update_count = 0;
    private int delete_count = 0;
    /**
     * Checked together by doCallback; each is set when its array is empty or its counter reaches
     * the array length.
     */
    private boolean insert_process_finish = false;
    private boolean update_process_finish = false;
    private boolean delete_process_finish = false;
    /**
     * A copy made by newInstance, so the handler created here does not touch the caller's db
     * field.
     */
    private CrossInterface cross_interface;
    private SessionManager session;
    private NetworkManager network_manager;

    /**
     * user stays null until the session lookup reports; process repeats the lookup if it is still
     * null.
     */
    public ChangeManager(SessionManager s, CrossInterface i) {
        CrossInterface cross_interface_ = i.newInstance();
        cross_interface_.createDBHandler(null);
        this.cross_interface = cross_interface_;
        session = s;
        session.get(new DBGetInterface() {
            @Override
            public void onGetPerformed(Entity sUser) {
                user = sUser;
                if (user != null) {
                    owner = user.getString("identifier");
                }
            }
        });
        network_manager = new NetworkManager();
    }

    /**
     * If the session yields no user, neither doProcess nor the callback runs.
     */
    public void process(final NetworkInterface callback) {
        if (user == null) {
            session.get(new DBGetInterface() {
                @Override
                public void onGetPerformed(Entity sUser) {
                    user = sUser;
                    if (user != null) {
                        owner = user.getString("identifier");
                        doProcess(callback);
                    }
                }
            });
        }
        else if (user != null) {
            doProcess(callback);
        }
    }

    /**
     * Each insert and update path ends in one increaseCount call and each delete path in one
     * doDeleteCallback call, which is what lets the counters reach the array lengths; the counters
     * and flags are shared by every lookup of the run and reset when the next run gets its index.
     */
    private void doProcess(final NetworkInterface callback) {
        session.getChanges(new DBGetInterface() {
            @Override
            public void onGetPerformed(Entity last_index) {
                // Each run counts its completions from zero, with no kind finished yet.
                insert_count = 0;
                update_count = 0;
                delete_count = 0;
                insert_process_finish = false;
                update_process_finish = false;
                delete_process_finish = false;
                // The index is kept as the session's string, posted as is, and parsed back below
                // as the default new index.
                final String changes_index = last_index.getString("_index");
                HashMap<String, String> data = new HashMap<>();
                // The request body carries the user's code and the last applied change index.
                data.put("code", user.getString("code"));
                data.put("index", changes_index);
                System.out.println("NETWORK_REQUEST CHANGE_INDEX " +  changes_index);
                try {
                    network_manager.post(Config.getChangesUrl(), data, new NetworkInterface() {
                        @Override
                        public void onRequestFinish(JSONObject result) {
                            try {
                                System.out.println("NETWORK_REQUEST RESPONSE: " +  result.toString());
                                Boolean result_success = result.getBoolean("result");
                                if (result_success) {
                                    // If the server omits or nulls max_change_index, the sent
                                    // index is kept: sending "40" with a null max stores 40 again.
                                    int max_change_index = Integer.parseInt( changes_index );
                                    JSONObject result_data = result.getJSONObject("data");
                                    if (!result_data.isNull("max_change_index")) {
                                        max_change_index = result_data.getInt("max_change_index");
                                    }
                                    JSONArray inserts = result_data.getJSONArray("inserts");
                                    JSONArray updates = result_data.getJSONArray("updates");
                                    JSONArray deletes = result_data.getJSONArray("deletes");
                                    System.out.println( inserts );
                                    System.out.println( updates );
                                    System.out.println( deletes );
                                    // An empty kind gets no completions, so its flag is set here;
                                    // with 2 inserts and no updates or deletes, only the second
                                    // insert completion is left to set the last flag.
                                    if (inserts.length() == 0) {
                                        insert_process_finish = true;
                                    }
                                    if (updates.length() == 0) {
                                        update_process_finish = true;
                                    }
                                    if (deletes.length() == 0) {
                                        delete_process_finish = true;
                                    }
                                    // A pull with nothing new fires here, as no completion will.
                                    doCallback(callback);
                                    for (int i = 0; i < inserts.length(); i++) {
                                        final JSONObject insert = inserts.getJSONObject(i);
                                        int entity_type = insert.getInt("entity_type");
                                        // Created lazily so runs with no items never build a
                                        // TaskManager.
                                        if (task_manager == null) {
                                            task_manager = new TaskManager(cross_interface);
                                        }
                                        // Only types 2 and 6 reach the local store; other types
                                        // are skipped but still counted.
                                        switch (entity_type) {
                                            case 2:
                                            case 6:
                                                task_manager.getByRemoteId(entity_type, insert.getInt("remote_identifier"), new DBGetInterface() {
                                                    @Override
                                                    public void onGetPerformed(Entity entity) {
                                                        if (entity == null) {
                                                            /* WE PROCEED TO INSERT IT */
                                                            final Entity insert_entity = network_manager.jsonToEntity(insert);
                                                            System.out.println("_OUT - INSERT: " +  insert.toString());
                                                            // came_from 1 makes doInsert count this toward the
                                                            // insert total.
                                                            doInsert( entity_type, insert_entity, callback, inserts.length(), 1 );
                                                        }
                                                        else {
                                                            // An insert already held locally still counts,
                                                            // so the insert total can reach inserts.length().
                                                            increaseCount( 1, inserts.length(), callback );
                                                        }
                                                    }
                                                });
                                            break;
                                            default:
                                                increaseCount( 1, inserts.length(), callback );
                                        }
                                    }
                                    for (int i = 0; i < updates.length(); i++) {
                                        final JSONObject update = updates.getJSONObject(i);
                                        final int entity_type = update.getInt("entity_type");
                                        if (task_manager == null) {
                                            task_manager = new TaskManager(cross_interface);
                                        }
                                        // Built before the lookup so the same object can be either
                                        // edited or inserted.
                                        final Entity update_entity = network_manager.jsonToEntity(update);
                                        switch (entity_type) {
                                            case 2:
                                            case 6:
                                                task_manager.getByRemoteId(entity_type, update.getInt("remote_identifier"), new DBGetInterface() {
                                                    @Override
                                                    public void onGetPerformed(Entity entity) {
                                                        if (entity != null) {
                                                            /* WE PROCEED TO UPDATE IT */
                                                            System.out.println("_OUT - UPDATE: " +  update.toString());
                                                            // The local row's identifier replaces the server's,
                                                            // so the edit carries the existing local row's
                                                            // identifier.
                                                            update_entity.setString("identifier", entity.getString("identifier"));
                                                            doUpdate( entity_type, update_entity, callback, updates.length() );
                                                        }
                                                        else {
                                                            /* WE PROCEED TO INSERT THIS ITEM */
                                                            doInsert( entity_type, update_entity, callback, updates.length(), 2);
                                                        }
                                                    }
                                                });
                                            break;
                                            default:
                                                // Types other than 2 and 6 are skipped but still
                                                // counted toward updates.
                                                increaseCount( 2, updates.length(), callback );
                                        }
                                    }
                                    for (int i = 0; i < deletes.length(); i++) {
                                        final JSONObject delete = deletes.getJSONObject(i);
                                        int entity_type = delete.getInt("entity_type");
                                        if (task_manager == null) {
                                            task_manager = new TaskManager(cross_interface);
                                        }
                                        switch (entity_type) {
                                            case 2:
                                            case 6:
                                                task_manager.getByRemoteId(entity_type, delete.getInt("remote_identifier"), new DBGetInterface() {
                                                    @Override
                                                    public void onGetPerformed(Entity entity) {
                                                        if (entity != null) {
                                                            /* WE PROCEED TO DELETE IT */
                                                            System.out.println("_OUT - DELETE: " +  delete.toString());
                                                            // The local entity is passed, not the JSON, so
                                                            // doDelete can read its "task" field.
                                                            doDelete(entity_type, entity, callback, deletes.length());
                                                        }
                                                        else {
                                                            // A delete with no local match is counted as done.
                                                            doDeleteCallback( deletes.length(), callback );
                                                        }
                                                    }
                                                });
                                            break;
                                            default:
                                                doDeleteCallback( deletes.length(), callback );
                                        }
                                    }
                                    if (session == null) {
                                        System.out.println("SESSION IS NULL");
                                    }
                                    else {
                                        System.out.println("SESSION IS NOT NULL");
                                    }
                                    if (owner == null) {
                                        System.out.println("OWNER IS NULL");
                                    }
                                    else {
                                        System.out.println("OWNER IS NOT NULL");
                                    }
                                    System.out.println("NETWORK_REQUEST MAX CHANGE INDEX" +  max_change_index);
                                    // Stored for owner right after the loops, whether or not the
                                    // item callbacks have all reported.
                                    session.setChanges(owner, max_change_index);
                                }
                                else {
                                    // A refused request ends here, with the server's answer.
                                    callback.onRequestFinish(result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failed post is only printed; the caller's callback is not invoked.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs after each kind finishes and once after the empty checks; it reports null only when all
     * three flags are true, so the kind finishing last triggers the caller, while a refusal passes
     * the server's JSON instead.
     */
    private void doCallback(NetworkInterface callback) {
        System.out.println("DOING CALLBACK... ");
        System.out.println("insert_process_finish: " + insert_process_finish);
        System.out.println("update_process_finish: " + update_process_finish);
        System.out.println("delete_process_finish: " + delete_process_finish);
        if (insert_process_finish && update_process_finish && delete_process_finish) {
            System.out.println("CHANGES PROCESS FINISHED, EXECUTING NETWORK CALLBACK");
            callback.onRequestFinish(null);
        }
    }

    /**
     * came_from picks the counter the insert feeds: 1 for inserts, 2 for updates with no local
     * match; entity types other than 2 and 6 do nothing here, but callers only pass those two.
     */
    private void doInsert( int entity_type, final Entity insert_entity, final NetworkInterface callback, final int length, final int came_from ) {
        switch (entity_type) {
            case 2:
                // Task inserts report through the id overload, so the count is raised there.
                task_manager.add(false, insert_entity, new DatabaseInsertInterface() {
                    @Override
                    public void onInsertPerformed(long lastInsertedId) {
                        increaseCount(came_from ,length,callback);
                    }
                    @Override
                    public void onInsertPerformed(Entity last_inserted_entity) {

                    }
                });
            break;
            case 6:
                // An activity needs its parent task's local identifier: the parent is found as
                // type 2 by task_remote_identifier and its local id is written to the "task"
                // field.
                Long task_remote_identifier = Long.parseLong(insert_entity.getString("task_remote_identifier"));
                task_manager.getByRemoteId(2, task_remote_identifier, new DBGetInterface() {
                    @Override
                    public void onGetPerformed(Entity entity) {
                        if (entity != null) {
                            long task_id = Long.parseLong(entity.getString("identifier"));
                            Entity task = new Entity();
                            insert_entity.setString("task", "" + task_id);
                            task_manager.addActivity(false, insert_entity, new DatabaseInsertInterface() {
                                @Override
                                public void onInsertPerformed(long lastInsertedId) {

                                }

                                @Override
                                public void onInsertPerformed(Entity last_inserted_entity) {
                                    // addActivity reports through this entity form.
                                    increaseCount(came_from, length, callback);
                                }
                            });
                        }
                        else {
                            /* LA TAREA NO PUDO SER ENCONTRADA, PERO SE INCREMENTA DE TODOS MODOS (PARA CERRAR EL METODO PADRE)*/
                            increaseCount(came_from ,length,callback);
                        }
                    }
                });
            break;
        }
    }

    /**
     * Counted toward updates whatever result the edit reports, so a failed edit still lets the
     * update kind finish.
     */
    private void doUpdate( int entity_type, final Entity update_entity, final NetworkInterface callback, final int length ) {
        switch (entity_type) {
            case 2:
                task_manager.edit(false, update_entity, new DBUpdateInterface() {
                    @Override
                    public void onUpdatePerformed(boolean result) {
                        increaseCount(2, length, callback);
                    }
                });
            break;
            case 6:
                task_manager.editActivity(false, update_entity, new DBUpdateInterface() {
                    @Override
                    public void onUpdatePerformed(boolean result) {
                        increaseCount(2, length, callback);
                    }
                });
            break;
        }
    }

    /**
     * Like doUpdate, completion is counted whatever result the delete reports.
     */
    private void doDelete( int entity_type, final Entity delete_entity, final NetworkInterface callback, final int length) {
        switch (entity_type) {
            case 2:
                task_manager.delete(false, delete_entity, new DBDeleteInterface() {
                    @Override
                    public void onDeletePerformed(boolean result) {
                        doDeleteCallback(length, callback);
                    }
                });
            break;
            case 6:
                // A deleted activity is removed together with a task entity whose identifier comes
                // from the activity's "task" field.
                Entity task = new Entity();
                task.setString("identifier",delete_entity.getString("task"));
                task_manager.removeActivity(false, task, delete_entity, new DBDeleteInterface() {
                    @Override
                    public void onDeletePerformed(boolean result) {
                        doDeleteCallback( length, callback );
                    }
                });
            break;
        }
    }

    /**
     * Counts one delete completion; with 3 deletes the third call sets the flag and tries the
     * callback. An empty delete array never reaches here, as its loop does not run.
     */
    private void doDeleteCallback(int length, NetworkInterface callback) {
        delete_count++;
        if (delete_count == length) {
            delete_process_finish = true;
            doCallback(callback);
        }
    }

    /**
     * i selects the kind, 1 for inserts and 2 for updates, and other values are ignored; with 2
     * updates the first call makes update_count 1, the second makes it 2, sets
     * update_process_finish and calls doCallback.
     */
    private void increaseCount(int i, int length, NetworkInterface callback) {
        switch (i) {
            case 1:
                insert_count++;
                if (insert_count == length) {
                    insert_process_finish = true;
                    doCallback(callback);
                }
            break;
            case 2:
                update_count++;
                if (update_count == length) {
                    update_process_finish = true;
                    doCallback(callback);
                }
            break;
        }
    }
}
