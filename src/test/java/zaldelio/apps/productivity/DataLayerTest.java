/*
 * Exercises the session, task, activity and document managers through their public calls against
 * the database of a Robolectric activity. The push and pull tests also use a test server started
 * by TestSupport. Helpers build entities, add them and keep their ids, read single rows through
 * DatabaseHandler, read the session's change index, and query the server's change lists with
 * NetworkManager.post. Two devices are simulated by renaming the single "productivity" database
 * file, so the order of switchDevice calls decides which store each manager sees. A pull waits
 * both for its callbacks and for the stored change index to reach an expected value.
 */
package zaldelio.apps.productivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zaldelio.apps.productivity.TestSupport.await;

import zaldelio.apps.productivity.TestSupport.Inserted;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.ImageView;

import custom.android.utils.DatabaseHandler;
import custom.android.utils.Utils;
import custom.cross.CrossInterface;

import general.Config;
import general.CustomDate;
import general.DocumentManager;
import general.Entity;
import general.NetworkManager;
import general.SessionManager;
import general.TaskManager;
import general.interfaces.DBGetInterface;
import general.interfaces.DBGetlistInterface;
import general.interfaces.NetworkInterface;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Session, push, pull and documents through the data layer's public calls. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Activity activity;
    /**
     * Tasks are dated relative to this timestamp in milliseconds. For example, +3600000 is one
     * hour later and +86400000 is the next day.
     */
    private final long today = new CustomDate(new Date()).getDateAsTimeStamp();

    @Before
    public void setUp() {
        // Each test builds a fresh activity, which the managers and DatabaseHandler use as their
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Entity user(String identifier, String code) {
        Entity user = new Entity();
        user.setString("identifier", identifier);
        user.setString("code", code);
        return user;
    }

    /**
     * _to is set one hour (3600000 ms) after _from. Every field goes in as a string through
     * setString, including the numbers.
     */
    private Entity task(String name, long due_date, long from) {
        Entity task = new Entity();
        task.setString("name", name);
        task.setString("description", "");
        task.setString("due_date", "" + due_date);
        task.setString("_from", "" + from);
        task.setString("_to", "" + (from + 3600000));
        task.setString("priority", "1");
        return task;
    }

    /**
     * Links the activity to its task by both the local identifier and remote_identifier. The
     * remote_identifier stays null until the task has been pushed and its remote id has been
     * copied back into the entity.
     */
    private Entity activityOf(Entity task, String text) {
        Entity item = new Entity();
        item.setString("task", task.getString("identifier"));
        item.setString("task_remote_identifier", task.getString("remote_identifier"));
        item.setString("activity", text);
        item.setString("status", "0");
        return item;
    }

    /** Adds and waits for the local id, which is written into the entity. */
    private Entity add(TaskManager manager, boolean network, Entity task) {
        // inserted.id is read right after add returns, so the insert callback must already have
        // run by then.
        Inserted inserted = new Inserted();
        manager.add(network, task, inserted);
        // Writing the id back lets later edits, activityOf and row lookups address this task by
        // its identifier.
        task.setString("identifier", "" + inserted.id);
        return task;
    }

    private Entity addActivity(TaskManager manager, boolean network, Entity item) {
        Inserted inserted = new Inserted();
        manager.addActivity(network, item, inserted);
        // Unlike add, this returns the entity that Inserted captured, so the caller gets the
        // stored activity together with its identifier.
        return inserted.entity;
    }

    private Entity row(String table, String where, String... values) {
        // Any table other than "task" is read with the activity fields, so only "task" and
        // "task_activity" give meaningful rows here.
        String[] fields = table.equals("task") ? Config.getTaskFields() : Config.getTaskActivitiesFields();
        final AtomicReference<Entity> found = new AtomicReference<>();
        // found is read as soon as get returns, so its callback must run synchronously. When no
        // row matches, null is returned, and the delete assertions rely on that.
        new DatabaseHandler(activity, table).fields(fields).where(where, values).get(new DBGetInterface() {
            @Override
            public void onGetPerformed(Entity entity) {
                found.set(entity);
            }
        });
        return found.get();
    }

    private String changeIndex(SessionManager session) {
        final AtomicReference<String> index = new AtomicReference<>();
        session.getChanges(new DBGetInterface() {
            @Override
            public void onGetPerformed(Entity entity) {
                // Reads the _index field of the session's change row. The pull helper compares
                // this value with the index it expects.
                index.set(entity.getString("_index"));
            }
        });
        return index.get();
    }

    private JSONObject serverChanges(String code) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        // Always sends index "0", so repeated calls ask the server for the same range and the
        // tests can poll until the counts grow.
        params.put("index", "0");
        new NetworkManager().post(Config.getChangesUrl(), params, new NetworkInterface() {
            @Override
            public void onRequestFinish(JSONObject result) {
                answer.set(result);
            }
        });
        // post returns at once and calls back from its own thread, so the helper polls until the
        // answer is stored.
        await(() -> answer.get() != null);
        // The tests read the inserts, updates and deletes arrays from this "data" object.
        return answer.get().getJSONObject("data");
    }

    /** Each device keeps its own database file; the others wait beside it. */
    private void switchDevice(String from, String to) {
        // The app uses a single database path, so devices are swapped by renaming. The live file
        // is parked as device-<from>, and device-<to> is moved into its place.
        File db = activity.getDatabasePath("productivity");
        assertTrue(db.renameTo(new File(db.getParent(), "device-" + from)));
        // The result of this rename is not asserted. On the first switch to a device no parked
        // file exists, and the next manager then starts on an empty database.
        new File(db.getParent(), "device-" + to).renameTo(db);
    }

    /** TaskManager.list with network true; waits for the callback and returns the day's list. */
    private List<Entity> pull(TaskManager manager, final SessionManager session, final String index) throws Exception {
        final AtomicReference<List<Entity>> list = new AtomicReference<>();
        final AtomicInteger callbacks = new AtomicInteger();
        manager.list(true, new CustomDate(new Date(today)), new DBGetlistInterface() {
            @Override
            public void onGetlistPerformed(List<Entity> entities) {
                list.set(entities);
            }
        }, new NetworkInterface() {
            @Override
            public void onRequestFinish(JSONObject result) {
                callbacks.incrementAndGet();
            }
        });
        // The list callback alone is not enough. The wait also needs the network callback and the
        // session's change index to reach the expected value, so the assertions see the database
        // after the pull has finished.
        await(() -> list.get() != null && callbacks.get() > 0 && index.equals(changeIndex(session)));
        // A pull must call the network callback exactly once, even when nothing new arrives.
        assertEquals(1, callbacks.get());
        return list.get();
    }

    @Test
    public void sessionKeepsOneUserAndItsChangeIndex() {
        SessionManager session = new SessionManager(new CrossInterface(activity));
        // Setting a second user replaces the first, which is why the session table holds a single
        // row below.
        session.set(user("7", "first"));
        session.set(user("8", "second"));
        session.setChanges("8", 5);

        // A new SessionManager reads what the first one stored, so the user and the index persist
        // beyond the instance that wrote them.
        SessionManager reader = new SessionManager(new CrossInterface(activity));
        assertEquals(1, new DatabaseHandler(activity, "session").count());
        final AtomicReference<Entity> current = new AtomicReference<>();
        // get must call back before it returns, because current is read right away.
        reader.get(current::set);
        assertEquals("second", current.get().getString("code"));
        assertEquals("5", changeIndex(reader));

        reader.set(user("9", "third"));
        // Setting a new user resets the change index to "0", even when read through yet another
        // instance.
        assertEquals("0", changeIndex(new SessionManager(new CrossInterface(activity))));
        reader.get(current::set);
        assertEquals("third", current.get().getString("code"));

        reader.unset();
        // current is filled with a dummy user first, so a callback that never ran would fail
        // assertNull instead of passing silently.
        current.set(user("0", "none"));
        reader.get(current::set);
        assertNull(current.get());
        current.set(user("0", "none"));
        reader.getChanges(current::set);
        assertNull(current.get());
    }

    @Test
    public void listShowsOnlyTheDaysTasksOfTheOwnerByStartTime() throws Exception {
        TaskManager manager = new TaskManager(new CrossInterface(activity));
        // Later starts 10 hours after today (36000000 ms) and Earlier starts 8 hours after
        // (28800000 ms). They are added in the reverse of the expected order so the test checks
        // the sort. Tomorrow is due one day later.
        add(manager, false, task("Later", today, today + 36000000));
        add(manager, false, task("Earlier", today, today + 28800000));
        add(manager, false, task("Tomorrow", today + 86400000, today + 86400000));
        Entity other = task("Someone else's", today, today);
        other.setString("owner", "5");
        // Inserted straight through DatabaseHandler with owner "5", as a row the list must leave
        // out. fields limits the columns that are written.
        new DatabaseHandler(activity, "task").fields(new String[]{"owner", "name", "due_date", "_from"}).insert(other, new Inserted());

        final AtomicReference<List<Entity>> list = new AtomicReference<>();
        // With network false and no network callback, only the local list is read.
        manager.list(false, new CustomDate(new Date(today)), list::set, null);
        await(() -> list.get() != null);

        // Only two rows come back, because the task due tomorrow and the other owner's task are
        // both dropped.
        assertEquals(2, list.get().size());
        assertEquals("Earlier", list.get().get(0).getString("name"));
        assertEquals("Later", list.get().get(1).getString("name"));
    }

    @Test
    public void progressFollowsTheCheckedActivities() throws Exception {
        TaskManager manager = new TaskManager(new CrossInterface(activity));
        Entity task = add(manager, false, task("Move", today, today));
        Entity first = addActivity(manager, false, activityOf(task, "Pack"));
        Entity second = addActivity(manager, false, activityOf(task, "Drive"));
        // With no activity checked, the progress is 0.
        assertEquals(0, manager.progress(task));

        first.setString("status", "1");
        manager.editActivityStatus(false, first, null);
        // One of two activities checked gives 50, while the task's status stays "0".
        assertEquals(50, manager.progress(task));
        assertEquals("0", row("task", "identifier=?", task.getString("identifier")).getString("status"));

        second.setString("status", "1");
        manager.editActivityStatus(false, second, null);
        assertEquals(100, manager.progress(task));
        // With both activities checked, the progress is 100 and the task's status becomes "1".
        // Unchecking one afterwards sets the status back to "0".
        assertEquals("1", row("task", "identifier=?", task.getString("identifier")).getString("status"));

        first.setString("status", "0");
        manager.editActivityStatus(false, first, null);
        assertEquals("0", row("task", "identifier=?", task.getString("identifier")).getString("status"));
    }

    @Test
    public void pushSendsEachChangeWithTheUsersCode() throws Exception {
        TestSupport.startServer();
        // The session user's code "push-user" is what the pushes carry and what serverChanges
        // queries by.
        new SessionManager(new CrossInterface(activity)).set(user("21", "push-user"));
        TaskManager manager = new TaskManager(new CrossInterface(activity));

        final Entity task = add(manager, true, task("Report", today, today));
        // remote_identifier is filled in after the push completes, so the test polls the row and
        // then copies the value into the entity. Later edits and the activity then refer to the
        // server's id.
        await(() -> row("task", "identifier=?", task.getString("identifier")).getString("remote_identifier") != null);
        task.setString("remote_identifier", row("task", "identifier=?", task.getString("identifier")).getString("remote_identifier"));
        final Entity item = addActivity(manager, true, activityOf(task, "Draft"));
        await(() -> row("task_activity", "identifier=?", item.getString("identifier")).getString("remote_identifier") != null);
        item.setString("remote_identifier", row("task_activity", "identifier=?", item.getString("identifier")).getString("remote_identifier"));

        task.setString("name", "Final report");
        manager.edit(true, task, null);
        await(() -> serverChanges("push-user").getJSONArray("updates").length() == 1);
        task.setString("status", "1");
        manager.editStatus(true, task, null);
        item.setString("activity", "Second draft");
        manager.editActivity(true, item, null);
        item.setString("status", "1");
        manager.editActivityStatus(true, item, null);
        // The status edit, the activity edit and the activity status edit bring the server's
        // updates to four, one per edit call, counting the name edit.
        await(() -> serverChanges("push-user").getJSONArray("updates").length() == 4);
        manager.removeActivity(true, task, item, deleted -> { });
        // Removing the activity adds the first delete, and deleting the task adds the second.
        await(() -> serverChanges("push-user").getJSONArray("deletes").length() == 1);
        manager.delete(true, task, deleted -> { });
        await(() -> serverChanges("push-user").getJSONArray("deletes").length() == 2);

        // The server answers with each entity's last fields.
        JSONObject changes = serverChanges("push-user");
        // inserts[0] is the task and inserts[1] is its activity, in push order. Both are still
        // listed after the deletes.
        assertEquals(task.getString("remote_identifier"), changes.getJSONArray("inserts").getJSONObject(0).getString("remote_identifier"));
        assertEquals("Final report", changes.getJSONArray("inserts").getJSONObject(0).getString("name"));
        assertEquals("1", changes.getJSONArray("inserts").getJSONObject(0).getString("status"));
        assertEquals(task.getString("remote_identifier"), changes.getJSONArray("inserts").getJSONObject(1).getString("task_remote_identifier"));
        assertEquals("Second draft", changes.getJSONArray("inserts").getJSONObject(1).getString("activity"));
        assertEquals("1", changes.getJSONArray("inserts").getJSONObject(1).getString("status"));
        // Another code sees no inserts, so the server keeps its changes per user.
        assertEquals(0, serverChanges("someone-else").getJSONArray("inserts").length());
    }

    @Test
    public void aSecondDevicePullsTheTaskItsEditAndItsDelete() throws Exception {
        TestSupport.startServer();
        // Device a pushes a task with an activity.
        SessionManager session_a = new SessionManager(new CrossInterface(activity));
        // Both devices sign in as user 22 with the code "pull-user", so they share one change list
        // on the server.
        session_a.set(user("22", "pull-user"));
        TaskManager device_a = new TaskManager(new CrossInterface(activity));
        final Entity task = add(device_a, true, task("Shared", today, today));
        await(() -> row("task", "identifier=?", task.getString("identifier")).getString("remote_identifier") != null);
        task.setString("remote_identifier", row("task", "identifier=?", task.getString("identifier")).getString("remote_identifier"));
        final Entity item = addActivity(device_a, true, activityOf(task, "Buy paint"));
        await(() -> row("task_activity", "identifier=?", item.getString("identifier")).getString("remote_identifier") != null);

        // Pulling back its own inserts, which it already holds, still ends with the callback.
        assertEquals(1, pull(device_a, session_a, "2").size());

        // Device b, with a fresh database, gets the task and its activity.
        switchDevice("a", "b");
        // After the switch, the activity holds device b's empty database, so this session starts
        // fresh there.
        SessionManager session_b = new SessionManager(new CrossInterface(activity));
        session_b.set(user("22", "pull-user"));
        TaskManager device_b = new TaskManager(new CrossInterface(activity));
        // The expected index grows by one for each change pushed: 2 after the two inserts, 4 after
        // an edit and a new activity, and 5 after the delete.
        pull(device_b, session_b, "2");
        Entity pulled = row("task", "remote_identifier=?", task.getString("remote_identifier"));
        assertEquals("Shared", pulled.getString("name"));
        // The pulled activity points at device b's own local id for the task, not device a's. The
        // pull therefore maps task_remote_identifier to a local identifier.
        assertEquals(pulled.getString("identifier"), row("task_activity", "activity=?", "Buy paint").getString("task"));

        // Device a edits the task and adds an activity; device b pulls both in one run.
        switchDevice("b", "a");
        task.setString("name", "Shared and edited");
        device_a.edit(true, task, null);
        addActivity(device_a, true, activityOf(task, "Buy brushes"));
        // Polls until the name edit is listed as the single update and the new activity as the
        // third insert.
        await(() -> serverChanges("pull-user").getJSONArray("updates").length() == 1 && serverChanges("pull-user").getJSONArray("inserts").length() == 3);
        switchDevice("a", "b");
        pull(device_b, session_b, "4");
        assertEquals("Shared and edited", row("task", "remote_identifier=?", task.getString("remote_identifier")).getString("name"));
        // Buy brushes is attached to the same local task on device b as the first activity.
        assertEquals(pulled.getString("identifier"), row("task_activity", "activity=?", "Buy brushes").getString("task"));

        // Device a deletes the task; device b pulls the delete, activities included.
        switchDevice("b", "a");
        device_a.delete(true, task, deleted -> { });
        await(() -> serverChanges("pull-user").getJSONArray("deletes").length() == 1);
        switchDevice("a", "b");
        pull(device_b, session_b, "5");
        // The delete removes the task and both of its activities from device b.
        assertNull(row("task", "remote_identifier=?", task.getString("remote_identifier")));
        assertNull(row("task_activity", "activity=?", "Buy paint"));
        assertNull(row("task_activity", "activity=?", "Buy brushes"));

        // A pull with nothing new still calls back.
        pull(device_b, session_b, "5");
    }

    @Test
    public void documentsAreStoredBoundSplitAndMoved() throws Exception {
        DocumentManager documents = new DocumentManager(new CrossInterface(activity));
        TaskManager manager = new TaskManager(new CrossInterface(activity));
        Inserted photo = new Inserted();
        Inserted notes = new Inserted();
        documents.add("/files/photo.jpg", photo);
        documents.add("/files/notes.tar.gz", notes);
        final AtomicReference<Entity> document = new AtomicReference<>();
        documents.get("" + notes.id, document::set);
        // The name is split at the last dot: notes.tar.gz becomes the filename notes.tar with the
        // extension gz.
        assertEquals("notes.tar", document.get().getString("filename"));
        assertEquals("gz", document.get().getString("extension"));

        // bindDocument takes the task id as a number, while listDocuments and unbindDocument take
        // it as a string.
        manager.bindDocument(3, photo.id);
        manager.bindDocument(3, notes.id);
        final AtomicReference<List<Entity>> bound = new AtomicReference<>();
        manager.listDocuments("3", bound::set);
        await(() -> bound.get() != null);
        assertEquals(2, bound.get().size());
        // splitByType returns groups by kind. The jpg lands in group 0 and the tar.gz in group 3.
        List<List<Entity>> split = documents.splitByType(bound.get());
        assertEquals("photo", split.get(0).get(0).getString("filename"));
        assertEquals("notes.tar", split.get(3).get(0).getString("filename"));

        manager.unbindDocument("3", "" + photo.id, deleted -> { });
        // Deleting the notes document also removes its binding to task 3, because the list below
        // comes back empty.
        documents.delete("" + notes.id, deleted -> { });
        // Clearing the reference makes the wait below see the new list instead of the old one.
        bound.set(null);
        manager.listDocuments("3", bound::set);
        await(() -> bound.get() != null);
        assertTrue(bound.get().isEmpty());
        // A non-null placeholder means a get that never calls back would fail assertNull.
        document.set(new Entity());
        documents.get("" + notes.id, document::set);
        assertNull(document.get());

        File folder = new File(activity.getFilesDir(), "Productivity/documents");
        // mkdir has to create both levels of Productivity/documents for the directory check to
        // pass.
        documents.mkdir(folder.getPath());
        assertTrue(folder.isDirectory());
        File file = new File(activity.getFilesDir(), "photo.jpg");
        assertTrue(file.createNewFile());
        documents.moveFile(file.getPath(), new File(folder, "photo.jpg").getPath());
        assertFalse(file.exists());
        assertTrue(new File(folder, "photo.jpg").exists());

        // The preview shows the file in a dialog that a tap on the image closes.
        FrameLayout view = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setId(R.id.image);
        view.addView(image);
        // The given view must hold an ImageView with the id image. The dialog is already showing
        // when previewDialog returns.
        Dialog preview = Utils.previewDialog(view, activity, new File(folder, "photo.jpg").getPath());
        assertTrue(preview.isShowing());
        image.performClick();
        assertFalse(preview.isShowing());
    }
}
