/*
 * Keeps tasks, their activities, reminders and document links in a local database reached through
 * the cross interface, and mirrors task and activity changes to a server through the network
 * manager. Each local operation is a chain of asynchronous database callbacks, and the caller's
 * callback is invoked from inside that chain. Remote posts either follow the local write (add,
 * addActivity, editStatus, editActivityStatus) or start beside it (edit, editActivity, delete,
 * removeActivity). The fields user and owner are shared by all methods: owner scopes the
 * task-table queries, and user supplies the code sent with each remote request. Server identifiers
 * returned after a remote insert are written back into the local row as remote_identifier.
 */
package general;

import custom.cross.CrossInterface;

import general.interfaces.DBDeleteInterface;
import general.interfaces.DBGetInterface;
import general.interfaces.DBGetlistInterface;
import general.interfaces.DBUpdateInterface;
import general.interfaces.DatabaseInsertInterface;
import general.interfaces.NetworkInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only queries on the task table filter on owner; activity, reminder and link tables are matched
 * by task or row identifier alone.
 */
public class TaskManager {

    private int max_change_index;
    /**
     * Session record of the signed-in user, or null when the session has none; each remote helper
     * reads its "code" value for the request.
     */
    private Entity user;
    /**
     * "-1" until a session lookup has finished, "0" when the lookup found no user, otherwise the
     * user's identifier. get, getByRemoteId and list test for "-1" to decide whether to read the
     * session first, while the write methods test user for null instead.
     */
    private String owner = "-1";
    private CrossInterface cross_interface;
    private SessionManager session;
    private DocumentManager document_manager;
    private NetworkManager network_manager;
    private ChangeManager change_manager;

    /**
     * Initialization
     * @param cross
     */
    public TaskManager(CrossInterface cross){

        // The database handler is created first, before any manager is handed cross_interface.
        cross_interface = cross;
        cross_interface.createDBHandler(null);
        session = new SessionManager(cross_interface);
        document_manager = new DocumentManager(cross_interface);
        network_manager = new NetworkManager();

        // Resolves user and owner once at start; until this callback runs, owner keeps "-1", which
        // get, list and getByRemoteId treat as not yet loaded.
        session.get(new DBGetInterface() {
            @Override
            public void onGetPerformed(Entity entity) {
                user = entity;
                if(user != null) {
                    owner = user.getString("identifier");
                } else {
                    owner = "0";
                }
            }
        });

        // Built after session because it is given that session; list hands it the network callback
        // to process server changes.
        change_manager = new ChangeManager(session, cross_interface);

    }

    /**
     * Add task
     * @param task
     * @param databaseInterface
     */
    public void add(final boolean network, final Entity task, final DatabaseInsertInterface databaseInterface){

        // The row is stamped with the current owner value so the owner-scoped queries in edit,
        // editStatus, delete and get can find it later.
        task.setString("owner", owner);

        cross_interface.db.table("task").fields(Config.getTaskFieldsInsert())
            .insert(task, new DatabaseInsertInterface() {
                @Override
                public void onInsertPerformed(long lastInsertedId) {

                    // The caller gets the local row id before any network work, so the local
                    // insert is reported whether or not the remote post later succeeds.
                    databaseInterface.onInsertPerformed(lastInsertedId);

                    // With network set and no user loaded, the session is read first; if it still
                    // yields no user, owner falls back to "0" and the remote add is skipped,
                    // leaving the task local only.
                    if(network) {
                        if (user == null) {
                            session.get(new DBGetInterface() {
                                @Override
                                public void onGetPerformed(Entity entity) {
                                    user = entity;
                                    if (user != null) {
                                        owner = user.getString("identifier");
                                    } else {
                                        owner = "0";
                                    }
                                    if(user != null) {
                                        doAddRemote(lastInsertedId, task);
                                    }
                                }
                            });
                        } else {
                            doAddRemote(lastInsertedId, task);
                        }
                    }

                }

                // For tasks only the id overload carries the result; this entity overload does
                // nothing here.
                @Override
                public void onInsertPerformed(Entity entity) {

                }
            });

    }

    /**
     * Posts the task's configured remote insert fields plus the user's code to the new-task URL.
     * When the response has result true, its "data" string is the server identifier and is stored
     * in the local task row found by owner and task_id; a false result does nothing, and a JSON or
     * IO error is only printed.
     */
    private void doAddRemote(final long task_id, final Entity task){

        HashMap<String, String> params = network_manager.entityToHashMap(task, Config.getRemoteTaskFieldsInsert());
        // Both callers in add reach this only after user has been found non-null.
        params.put("code", user.getString("code"));

        try {
            // post may throw IOException before any callback runs; it is printed and the local row
            // keeps no remote_identifier.
            network_manager.post(Config.getNewTaskUrl(), params, new NetworkInterface() {
                @Override
                public void onRequestFinish(JSONObject response) {
                    try {
                        boolean result = response.getBoolean("result");
                        if(result) {
                            final String remote_identifier = response.getString("data");
                            // Without this write the task has no remote_identifier, and delete
                            // then sends no remote delete for it.
                            editRemoteIdentifier("task", task_id, remote_identifier, new DBUpdateInterface() {
                                @Override
                                public void onUpdatePerformed(boolean result) {

                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Edit task
     * @param task
     * @param dbUpdateInterface
     */
    public void edit(final boolean network, final Entity task, DBUpdateInterface dbUpdateInterface){

        // Only these six columns are written; owner, status and remote_identifier stay as stored.
        // The local update and the remote edit below start independently, so the caller's callback
        // may arrive before or after the post.
        cross_interface.db.table("task")
            .where("owner=? and identifier=?", new String[]{owner, task.getString("identifier")})
            .fields(new String[]{"name", "description", "due_date", "_from", "_to", "priority"})
            .update(task, dbUpdateInterface);


        // Same lazy user load as in add: when the session yields no user the remote edit is
        // skipped.
        if(network) {
            if (user == null) {
                session.get(new DBGetInterface() {
                    @Override
                    public void onGetPerformed(Entity entity) {
                        user = entity;
                        if (user != null) {
                            owner = user.getString("identifier");
                        } else {
                            owner = "0";
                        }
                        if(user != null) {
                            doEditRemote(task);
                        }
                    }
                });
            } else {
                doEditRemote(task);
            }
        }

    }

    /**
     * Sends the task's configured remote update fields and the user's code to the edit-task URL;
     * the response is only printed, so the local row is not changed by it.
     */
    private void doEditRemote(Entity task){

        HashMap<String, String> params = network_manager.entityToHashMap(task, Config.getRemoteTaskFieldsUpdate());
        params.put("code", user.getString("code"));

        try {
            network_manager.post(Config.getEditTaskUrl(), params, new NetworkInterface() {
                @Override
                public void onRequestFinish(JSONObject response) {
                    System.out.println("NETWORK TASK EDIT RESPONSE: " + response.toString());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }



    }

    /**
     * Edit remote identifier
     * @param id
     * @param remote_id
     * @param dbUpdateInterface
     */
    private void editRemoteIdentifier(String table, long id, String remote_id, DBUpdateInterface dbUpdateInterface){

        // The entity carries only remote_identifier, matching the single field written below.
        Entity entity = new Entity();
        entity.setString("remote_identifier", remote_id);

        String where = "";
        String[] where_vals = new String[0];

        // Tasks are matched by owner and local id, activities by local id alone. Example:
        // editRemoteIdentifier("task", 12, ...) updates the row with identifier "12" that belongs
        // to the current owner.
        switch (table){

            case "task":
                where = "owner=? and identifier=?";
                where_vals = new String[]{owner, "" + id};
            break;

            case "task_activity":
                where = "identifier=?";
                where_vals = new String[]{"" + id};
            break;

        }

        cross_interface.db.table(table)
                .where(where, where_vals)
                .fields(new String[]{"remote_identifier"})
                .update(entity, dbUpdateInterface);

    }

    /**
     * Edit status
     * @param task
     * @param dbUpdateInterface
     */
    public void editStatus(final boolean network, final Entity task, final DBUpdateInterface dbUpdateInterface){

        String status = task.getString("status");

        // Three steps run in order: the task's status column, then the status column of every
        // activity of the task set to the same value, then the caller's callback and, with network
        // set, the remote task edit. Example: setting task 7 to status "1" also sets status "1" on
        // every activity whose task is 7.
        cross_interface.db.table("task")
            .where("owner=? and identifier=?", new String[]{owner, task.getString("identifier")})
            .fields(new String[]{"status"})
            .update(task, new DBUpdateInterface() {
                @Override
                public void onUpdatePerformed(boolean result) {
                    // The task entity itself is passed as the update values; only its "status"
                    // value reaches the activity rows because fields is limited to status.
                    cross_interface.db.table("task_activity")
                        .where("task=?", new String[]{task.getString("identifier")})
                        .fields(new String[]{"status"})
                        .update(task, new DBUpdateInterface() {
                            @Override
                            public void onUpdatePerformed(boolean result) {
                                // The callback may be null; it receives the activity update's
                                // result, not the task update's.
                                if(dbUpdateInterface != null) {
                                    dbUpdateInterface.onUpdatePerformed(result);
                                }
                                // The remote edit is sent only after both local updates have
                                // reported back.
                                if(network) {
                                    doEditRemote(task);
                                }
                            }
                        });
                }
            });
    }

    /**
     * Delete task
     * @param task
     * @param dbDeleteInterface
     */
    public void delete(final boolean network, final Entity task, final DBDeleteInterface dbDeleteInterface){

        // id scopes the task row and every dependent table below.
        final String id = task.getString("identifier");

        // Rows are deleted one table at a time, each in the previous delete's callback: task,
        // task_contact, task_document, task_activity, task_activity_document, then reminders whose
        // entity is the task. Earlier results are ignored, so the chain continues even if one step
        // reports false, and the caller is told only the reminder delete's result.
        cross_interface.db.table("task")
            .where("owner=? and identifier=?", new String[]{owner, id})
            .delete(new DBDeleteInterface() {
                @Override
                public void onDeletePerformed(boolean result) {
                    cross_interface.db.table("task_contact")
                        .where("task=?", new String[]{id})
                        .delete(new DBDeleteInterface() {
                            @Override
                            public void onDeletePerformed(boolean result) {

                                cross_interface.db.table("task_document")
                                    .where("task=?", new String[]{id})
                                    .delete(new DBDeleteInterface() {
                                        @Override
                                        public void onDeletePerformed(boolean result) {
                                            cross_interface.db.table("task_activity")
                                                .where("task=?", new String[]{id})
                                                .delete(new DBDeleteInterface() {
                                                    @Override
                                                    public void onDeletePerformed(boolean result) {

                                                        cross_interface.db.table("task_activity_document")
                                                            .where("task=?", new String[]{id})
                                                            .delete(new DBDeleteInterface() {
                                                                @Override
                                                                public void onDeletePerformed(boolean result) {

                                                                    cross_interface.db.table("reminder")
                                                                        .where("entity=?", new String[]{id})
                                                                        .delete(new DBDeleteInterface() {
                                                                            @Override
                                                                            public void onDeletePerformed(boolean result) {
                                                                                // Unlike the callback in editStatus,
                                                                                // dbDeleteInterface is called without a null check.
                                                                                dbDeleteInterface.onDeletePerformed(result);
                                                                            }
                                                                        });
                                                                }
                                                            });

                                                    }
                                                });

                                        }
                                    });
                            }
                        });
                }
            });

        // A task that never received a server identifier is deleted locally only; otherwise the
        // remote delete starts at once without waiting for the local chain above.
        final String remote_identifier = task.getString("remote_identifier");
        if(network && remote_identifier != null) {
            if (user == null) {
                session.get(new DBGetInterface() {
                    @Override
                    public void onGetPerformed(Entity entity) {
                        user = entity;
                        if (user != null) {
                            owner = user.getString("identifier");
                        } else {
                            owner = "0";
                        }
                        if(user != null) {
                            doDeleteRemote(remote_identifier);
                        }
                    }
                });
            } else {
                doDeleteRemote(remote_identifier);
            }
        }

    }

    /**
     * Sends the user's code and the server identifier to the delete-task URL; the response is only
     * printed.
     */
    private void doDeleteRemote(String remote_data_identifier){

        HashMap<String, String> params = new HashMap<>();
        params.put("code", user.getString("code"));
        params.put("remote_identifier", remote_data_identifier);

        try {
            network_manager.post(Config.getDeleteTaskUrl(), params, new NetworkInterface() {
                @Override
                public void onRequestFinish(JSONObject response) {
                    System.out.println("NETWORK TASK DELETE RESPONSE: " + response.toString());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Get task
     * @param id
     * @param dbGetInterface
     */
    public void get(final int id, final DBGetInterface dbGetInterface){

        // Only the "-1" state triggers a session read; once owner is "0" the lookup is not
        // repeated and queries run with owner "0".
        if(owner.equals("-1")) {
            session.get(new DBGetInterface() {
                @Override
                public void onGetPerformed(Entity entity) {
                    user = entity;
                    if (user != null) {
                        owner = user.getString("identifier");
                    } else {
                        owner = "0";
                    }
                    doGet(id, dbGetInterface);
                }
            });
        } else {
            doGet(id, dbGetInterface);
        }

    }

    /**
     * Loads the task, then its activities, then its reminders, each step inside the previous
     * callback, and hands the task to the caller only after both lists are attached under
     * "activities" and "reminders".
     */
    private void doGet(final int id, final DBGetInterface dbGetInterface){

        cross_interface.db.table("task")
            .fields(Config.getTaskFields())
            .where("owner=? and identifier=?", new String[]{owner, "" + id})
            .get(new DBGetInterface() {
                @Override
                public void onGetPerformed(final Entity task) {

                    listActivities(task.getString("identifier"), new DBGetlistInterface() {
                        @Override
                        public void onGetlistPerformed(List<Entity> list) {
                            task.setEntityList("activities", list);
                            // The reminder filter is built by concatenating the int id into the
                            // clause with no bound values; reminders come back earliest time
                            // first.
                            cross_interface.db.table("reminder").fields(Config.getReminderFields())
                                    .where("entity=" + id, null).order("time asc")
                                    .getlist(new DBGetlistInterface() {
                                        @Override
                                        public void onGetlistPerformed(List<Entity> list) {
                                            task.setEntityList("reminders", list);
                                            dbGetInterface.onGetPerformed(task);
                                        }
                                    });

                        }
                    });


                }
            });

    }

    /**
     * Get by remote identifier
     * @param remote_identifier
     * @param dbGetInterface
     */
    public void getByRemoteId(final int entity_type, final long remote_identifier, final DBGetInterface dbGetInterface){

        // Same lazy owner load as in get, so owner is resolved before doGetByRemoteId builds its
        // owner-scoped filter.
        if(owner.equals("-1")) {
            session.get(new DBGetInterface() {
                @Override
                public void onGetPerformed(Entity entity) {
                    user = entity;
                    if (user != null) {
                        owner = user.getString("identifier");
                    } else {
                        owner = "0";
                    }
                    doGetByRemoteId(entity_type, remote_identifier, dbGetInterface);
                }
            });
        } else {
            doGetByRemoteId(entity_type, remote_identifier, dbGetInterface);
        }

    }

    /**
     * entity_type 2 selects the owner's tasks and 6 selects activities; any other value leaves
     * table empty, so no query runs and dbGetInterface is never called. Example: getByRemoteId(6,
     * 55, cb) looks up the task_activity row whose remote_identifier is "55".
     */
    private void doGetByRemoteId(int entity_type, long remote_identifier, final DBGetInterface dbGetInterface){

        String table = "";
        String[] fields = new String[0];
        String where = "";
        String[] where_vals = new String[0];

        switch (entity_type){
            case 2:
                table = "task";
                fields = Config.getTaskFields();
                where = "owner=? and remote_identifier=?";
                where_vals = new String[]{owner, "" + remote_identifier};
            break;
            case 6:
                table = "task_activity";
                fields = Config.getTaskActivitiesFields();
                where = "remote_identifier=?";
                where_vals = new String[]{"" + remote_identifier};
            break;
        }

        if(!table.equals("") && fields.length > 0) {
            cross_interface.db.table(table)
                .fields(fields)
                .where(where, where_vals)
                .get(new DBGetInterface() {
                    @Override
                    public void onGetPerformed(Entity entity) {
                        dbGetInterface.onGetPerformed(entity);
                    }
                });
        }

    }

    /**
     * Get Progress
     * @param task
     * @return
     */
    public long progress(Entity task){

        // Returns a whole percentage computed synchronously from database row counts, not from any
        // activity list attached to the entity.
        double progress = 0;

        int count_activities = cross_interface.db.table("task_activity")
                .where("task=?", new String[]{"" + task.getString("identifier")}).count();

        if(count_activities > 0){
            int count_checked_activities = cross_interface.db.table("task_activity")
                .where("task=? and status=1", new String[]{"" + task.getString("identifier")}).count();
            // The multiplication and division are int arithmetic, so the result is truncated
            // before it becomes a double: 2 checked of 3 gives 200 / 3 = 66, and Math.round below
            // keeps 66.
            progress = (count_checked_activities * 100) / count_activities;
        } else {
            // With no activities the task's own status decides: "1" gives 100, any other value or
            // null gives 0.
            String status = task.getString("status");
            if(status != null && status.equals("1")){
                progress = 100;
            }
        }

        long progress_out = Math.round(progress);
        return progress_out;

    }

    /**
     * Add task reminder
     * @param reminder
     * @param insertInterface
     */
    public void addReminder(Entity reminder, DatabaseInsertInterface insertInterface){

        // Only the configured reminder fields are inserted; reminders are tied to a task through
        // their entity column, which doGet and delete match on.
        cross_interface.db.table("reminder").fields(Config.getReminderFieldsInsert())
                .insert(reminder, insertInterface);

    }

    /**
     * Delete reminder
     * @param reminder
     * @param dbDeleteInterface
     */
    public void deleteReminder(Entity reminder, DBDeleteInterface dbDeleteInterface){

        // Deletes by the reminder's own identifier, with no owner or task filter.
        cross_interface.db.table("reminder").where("identifier=?", new String[]{reminder.getString("identifier")})
                .delete(dbDeleteInterface);

    }

    /**
     * List tasks
     * @param date
     * @param dbGetlistInterface
     */
    public void list(final boolean network, final CustomDate date, final DBGetlistInterface dbGetlistInterface, final NetworkInterface callback){

        if(owner.equals("-1")) {
            session.get(new DBGetInterface() {
                @Override
                public void onGetPerformed(Entity entity) {
                    user = entity;
                    if (user != null) {
                        owner = user.getString("identifier");
                    } else {
                        owner = "0";
                    }
                    doList(network, date, dbGetlistInterface, callback);
                }
            });
        } else {
            doList(network, date, dbGetlistInterface, callback);
        }

    }

    private void doList(boolean network, final CustomDate date, final DBGetlistInterface dbGetlistInterface, final NetworkInterface callback){

        // Tasks are matched on exact equality between due_date and the date's timestamp, so only
        // tasks stored with that same timestamp are listed, ordered by their _from value.
        cross_interface.db.table("task")
            .fields(Config.getTaskFields())
            .where("owner=? and due_date=?", new String[]{"" + owner, "" + date.getDateAsTimeStamp()})
            .order("_from asc")
            .getlist(dbGetlistInterface);

        // Server changes are processed only for a real user (owner not "0") and when network is
        // set. callback goes to the change manager while dbGetlistInterface receives only the
        // local list; the two are started independently.
        if(!owner.equals("0") && network) {
            System.out.println("TASK MANAGER PROCESSING CHANGES");
            change_manager.process(callback);
        }

    }

    /**
     * Search tasks
     * @return
     */
    public List<Entity> search(){

        List<Entity> groups_list = new ArrayList<Entity>();
        return groups_list;
    }

    /**
     * Bind contact
     */
    public void bindContact(){

    }

    /**
     * Remove contact
     */
    public void unbindContact(){

    }

    /**
     * List contacts
     * @return
     */
    public List<Entity> listContacts(){

        List<Entity> contact_list = new ArrayList<Entity>();
        return contact_list;
    }

    /**
     * Search contacts
     * @return
     */
    public List<Entity> searchContacts(){

        List<Entity> search_list = new ArrayList<Entity>();
        return search_list;
    }

    /**
     * Bind document
     * @param task
     * @param document
     */
    public void bindDocument(long task, long document){

        // Task and document ids are stored as strings in the link row; the insert callbacks are
        // empty and the method returns nothing, so the caller cannot learn when the link exists.
        final Entity task_document = new Entity();
        task_document.setString("task", "" + task);
        task_document.setString("document", "" + document);

        cross_interface.db.table("task_document").fields(Config.getTaskDocumentFields())
            .insert(task_document, new DatabaseInsertInterface() {
                @Override
                public void onInsertPerformed(long lastInsertedId) {

                }

                @Override
                public void onInsertPerformed(Entity entity) {

                }
            });


    }

    /**
     * Unbind document
     */
    public void unbindDocument(String task, String document, DBDeleteInterface dbDeleteInterface){

        // Removes only the link row; the document stays in its own table.
        cross_interface.db.table("task_document")
            .where("task=? and document=?", new String[]{task, document})
            .delete(dbDeleteInterface);

    }

    /**
     * List task documents
     * @param identifier
     * @param dbGetlistInterface
     */
    public void listDocuments(String identifier, DBGetlistInterface dbGetlistInterface){

        // Joins document (a) with task_document (b) on b.document = a.identifier, so only
        // documents linked to the given task are returned, sorted by filename.
        cross_interface.db.table("document a, task_document b")
            .fields(Config.getDocumentFields())
            .where("b.task=? and b.document = a.identifier", new String[]{"" + identifier})
            .order("filename asc")
            .getlist(dbGetlistInterface);


    }

    /**
     * Search task documents
     * @return
     */
    public List<Entity> searchDocuments(){

        List<Entity> document_list = new ArrayList<Entity>();
        return document_list;
    }

    /**
     * Bind meeting
     */
    public void bindMeeting(){

    }

    /**
     * Unbind meeting
     */
    public void unbindMeeting(){

    }

    /**
     * Add task activity
     * @param task_activity
     * @param databaseInterface
     */
    public void addActivity(final boolean network, final Entity task_activity, final DatabaseInsertInterface databaseInterface){

        // Steps run in order: insert the activity, copy its generated id into the entity, reset
        // the parent task's status, then notify the caller and post remotely.
        cross_interface.db.table("task_activity")
                .fields(Config.getTaskActivitiesFieldsInsert())
                .insert(task_activity, new DatabaseInsertInterface() {
                    @Override
                    public void onInsertPerformed(long lastInsertedId) {
                        final long task_activity_id = lastInsertedId;
                        // The id is written into the entity so the caller and doAddActivityRemote
                        // see it; doAddActivityRemote parses it back to a long.
                        task_activity.setString("identifier", "" + task_activity_id);

                        Entity task_entity = new Entity();
                        task_entity.setString("identifier", task_activity.getString("task"));
                        // Adding an activity always reopens the parent task by setting its status
                        // to "0", whatever the new activity's own status is.
                        task_entity.setString("status", "0");
                        cross_interface.db.table("task").where("identifier=?", new String[]{task_activity.getString("task")})
                            .fields(new String[]{"status"})
                            .update(task_entity, new DBUpdateInterface() {
                                @Override
                                public void onUpdatePerformed(boolean result) {

                                    // The caller receives the entity overload with the activity,
                                    // now carrying its identifier, rather than the numeric id
                                    // overload.
                                    databaseInterface.onInsertPerformed(task_activity);

                                    if(network) {
                                        if (user == null) {
                                            session.get(new DBGetInterface() {
                                                @Override
                                                public void onGetPerformed(Entity entity) {
                                                    user = entity;
                                                    if (user != null) {
                                                        owner = user.getString("identifier");
                                                    } else {
                                                        owner = "0";
                                                    }
                                                    if(user != null) {
                                                        doAddActivityRemote(task_activity);
                                                    }
                                                }
                                            });
                                        } else {
                                            doAddActivityRemote(task_activity);
                                        }
                                    }

                                }
                            });

                    }

                    @Override
                    public void onInsertPerformed(Entity entity) {

                    }
                });

    }

    /**
     * The new-activity request uses generic parameter names: extra1 is the user's code, param1 the
     * parent task's server identifier taken from "task_remote_identifier", and param2 to param4
     * the activity text, responsible and status. On result true the returned "data" is stored
     * locally as the activity's remote_identifier.
     */
    private void doAddActivityRemote(Entity activity){

        HashMap<String, String> params = new HashMap<>();
        params.put("extra1", user.getString("code"));
        params.put("param1", activity.getString("task_remote_identifier"));
        params.put("param2", activity.getString("activity"));
        params.put("param3", activity.getString("responsible"));
        params.put("param4", activity.getString("status"));
        // Parsed before posting so the callback can use it; a non-numeric identifier throws
        // NumberFormatException here, before any request is sent.
        final long activity_id = Long.parseLong(activity.getString("identifier"));

        try {
            network_manager.post(Config.getNewActivityUrl(), params, new NetworkInterface() {
                @Override
                public void onRequestFinish(JSONObject response) {
                    try {
                        boolean result = response.getBoolean("result");
                        if(result) {
                            final String remote_identifier = response.getString("data");
                            editRemoteIdentifier("task_activity", activity_id, remote_identifier, new DBUpdateInterface() {
                                @Override
                                public void onUpdatePerformed(boolean result) {

                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Edit task activity
     * @param activity
     * @param dbUpdateInterface
     */
    public void editActivity(final boolean network, final Entity activity, DBUpdateInterface dbUpdateInterface){

        // Only the activity text column is written locally; the remote edit below starts without
        // waiting for this update.
        cross_interface.db.table("task_activity")
            .where("identifier=?", new String[]{activity.getString("identifier")})
            .fields(new String[]{"activity"})
            .update(activity, dbUpdateInterface);

        if(network) {
            if (user == null) {
                session.get(new DBGetInterface() {
                    @Override
                    public void onGetPerformed(Entity entity) {
                        user = entity;
                        if (user != null) {
                            owner = user.getString("identifier");
                        } else {
                            owner = "0";
                        }
                        if(user != null) {
                            doEditActivityRemote(activity);
                        }
                    }
                });
            } else {
                doEditActivityRemote(activity);
            }
        }

    }

    /**
     * Posts the configured activity update fields, with the user's code as extra1, to the
     * edit-activity URL; the response is only printed.
     */
    private void doEditActivityRemote(Entity activity){

        Entity task_entity = new Entity();

        System.out.println("ACTIVITY REMOTE IDENTIFIER: " + activity.getString("remote_identifier"));

        HashMap<String, String> params = network_manager.entityToHashMap(activity, Config.getRemoteTaskActivityFieldsUpdate());
        params.put("extra1", user.getString("code"));

        try {
            network_manager.post(Config.getEditActivityUrl(), params, new NetworkInterface() {
                @Override
                public void onRequestFinish(JSONObject response) {
                    System.out.println("NETWORK TASK EDIT RESPONSE: " + response.toString());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Edit task activity status
     * @param activity
     * @param dbUpdateInterface
     */
    public void editActivityStatus(final boolean network, final Entity activity, final DBUpdateInterface dbUpdateInterface){

        // Captured before the update so the callback compares the value the caller set.
        final String status = activity.getString("status");

        cross_interface.db.table("task_activity")
            .where("identifier=?", new String[]{activity.getString("identifier")})
            .fields(new String[]{"status"})
            .update(activity, new DBUpdateInterface() {
                @Override
                public void onUpdatePerformed(boolean result) {

                    // task_entity carries the parent task's identifier so progress can count that
                    // task's activities.
                    final Entity task_entity = new Entity();
                    task_entity.setString("identifier", "" + activity.getString("task"));

                    // status must not be null here. Only a reopened activity ("0") reopens the
                    // parent task, and its remote edit is sent after that task update. Any other
                    // status is sent at once.
                    if(status.equals("0")) {
                        task_entity.setString("status", "" + status);

                        cross_interface.db.table("task").where("identifier=?", new String[]{"" + activity.getString("task")})
                                .fields(new String[]{"status"})
                                .update(task_entity, new DBUpdateInterface() {
                                    @Override
                                    public void onUpdatePerformed(boolean result) {
                                        if(network) {
                                            doEditActivityRemote(activity);
                                        }
                                    }
                                });

                    } else if(network) {
                        doEditActivityRemote(activity);
                    }


                    // progress counts activities directly in the database, after this activity's
                    // status was written. When every activity of the task has status 1, the task
                    // is marked "1". Example: 4 activities with 4 checked gives 400 / 4 = 100,
                    // while 3 of 4 gives 75 and leaves the task as is.
                    if(progress(task_entity) == 100){
                        task_entity.setString("status", "1");
                        cross_interface.db.table("task").where("identifier=?", new String[]{task_entity.getString("identifier")})
                                .fields(new String[]{"status"})
                                .update(task_entity, new DBUpdateInterface() {
                                    @Override
                                    public void onUpdatePerformed(boolean result) {

                                    }
                                });
                    }

                    // The caller gets the activity update's result at once; the task status
                    // updates above are not awaited.
                    if(dbUpdateInterface != null) {
                        dbUpdateInterface.onUpdatePerformed(result);
                    }
                }
            });



    }

    /**
     * Remove task activity
     * @param activity
     * @param dbDeleteInterface
     */
    public void removeActivity(boolean network, final Entity task, final Entity activity, final DBDeleteInterface dbDeleteInterface){

        String task_identifier = task.getString("identifier");
        String activity_identifier = activity.getString("identifier");

        cross_interface.db.table("task_activity")
            .where("identifier=? and task=?", new String[]{activity_identifier, task_identifier})
            .delete(new DBDeleteInterface() {
                @Override
                public void onDeletePerformed(boolean result) {

                    // After the delete, the task is marked "1" if its remaining activities all
                    // have status 1. If none remain, progress falls back to the passed task's own
                    // status, so a task with status "1" scores 100 and is rewritten as "1";
                    // otherwise it is left unchanged.
                    if(progress(task) == 100){
                        task.setString("status", "1");
                        cross_interface.db.table("task").where("identifier=?", new String[]{task.getString("identifier")})
                                .fields(new String[]{"status"})
                                .update(task, new DBUpdateInterface() {
                                    @Override
                                    public void onUpdatePerformed(boolean result) {

                                    }
                                });
                    }

                    // dbDeleteInterface is called with the delete result without waiting for the
                    // task status update above.
                    dbDeleteInterface.onDeletePerformed(result);
                }
            });

        // The remote delete starts without waiting for the local delete, and only for an activity
        // that reached the server.
        if(network && activity.getString("remote_identifier") != null) {
            if (user == null) {
                session.get(new DBGetInterface() {
                    @Override
                    public void onGetPerformed(Entity entity) {
                        user = entity;
                        if (user != null) {
                            owner = user.getString("identifier");
                        } else {
                            owner = "0";
                        }
                        if(user != null) {
                            doDeleteActivityRemote(activity.getString("remote_identifier"));
                        }
                    }
                });
            } else {
                doDeleteActivityRemote(activity.getString("remote_identifier"));
            }
        }

    }

    /**
     * Sends extra1 as the user's code and extra2 as the activity's server identifier to the
     * delete-activity URL; the response is only printed.
     */
    private void doDeleteActivityRemote(String remote_identifier){

        HashMap<String, String> params = new HashMap<>();
        params.put("extra1", user.getString("code"));
        params.put("extra2", remote_identifier);

        try {
            network_manager.post(Config.getDeleteActivityUrl(), params, new NetworkInterface() {
                @Override
                public void onRequestFinish(JSONObject response) {
                    System.out.println("NETWORK TASK DELETE RESPONSE: " + response.toString());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Assign task activity
     */
    public void assignActivity(){

    }

    /**
     * List task activities
     * @param identifier
     * @param dbGetlistInterface
     */
    public void listActivities(String identifier, DBGetlistInterface dbGetlistInterface){

        // Returns every activity of the task with no ordering clause; doGet attaches this list to
        // the task under "activities".
        cross_interface.db.table("task_activity").fields(Config.getTaskActivitiesFields())
            .where("task=?", new String[]{"" + identifier})
            .getlist(dbGetlistInterface);

    }

}
