/*
 * Checks three trackers against Android broadcasts that Robolectric delivers, draining the main
 * looper after each one so that registered receivers have run before the asserts. The timestamp
 * test swaps in a Clock whose time it sets through an array. The task test counts what reaches two
 * callbacks. The work-constraints test drives the battery state with sticky and plain broadcasts
 * and records every report its callback gets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import androidx.work.Constraints;
import androidx.work.impl.constraints.WorkConstraintsCallback;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

/** Rules of the library pieces in unnamed that track sessions, time and device state. */
@RunWith(RobolectricTestRunner.class)
public class LibTrackersTest {

    @Test
    public void timestampTrackerOnlyMovesForwardAndRefreshesWhenPowerSavingStarts() {
        // Starting 100 seconds ahead keeps the test's times later than any real-clock time the
        // shared instance from getInstance may already hold, since the timestamp never moves back.
        final long start = System.currentTimeMillis() + 100000;
        final long[] now = {start};
        TimestampTracker tracker = TimestampTracker.getInstance();
        tracker.clock = new Clock() {
            @Override
            public Date now() {
                return new Date(now[0]);
            }
        };
        tracker.updateTimestamp();
        // The returned Date is changed, then an update runs with a clock 5 seconds earlier, and
        // start still comes back: the getter hands out a copy and an earlier time is ignored.
        tracker.getTimestamp().setTime(0);
        now[0] = start - 5000;
        tracker.updateTimestamp();
        assertEquals(start, tracker.getTimestamp().getTime());

        Application app = RuntimeEnvironment.getApplication();
        // initialize registers for power-save broadcasts; the broadcast below, with power saving
        // just turned on, moves the time to start + 10000.
        tracker.initialize(app);
        now[0] = start + 10000;
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start + 10000, tracker.getTimestamp().getTime());
        // Power saving was on already: no refresh.
        now[0] = start + 20000;
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start + 10000, tracker.getTimestamp().getTime());
    }

    @Test
    public void searchResultTaskSkipsJsonAlreadySentForTheCallback() throws Exception {
        final List<JSONObject> results = new ArrayList<>();
        TaskQueue.TaskCallback callback = new TaskQueue.TaskCallback() {
            @Override
            public String getId() {
                return "cb-search";
            }

            @Override
            public void onResult(JSONObject json) {
                results.add(json);
            }
        };
        JSONObject json = new JSONObject().put("q", "cats");
        HashSet<String> keywords = new HashSet<>(Arrays.asList("search"));
        // The first task returns the JSON as a string and passes it to the callback.
        assertEquals("{\"q\":\"cats\"}", new SearchResultTask(callback, keywords, json, 1L).doInBackground());
        // An equal JSON in a new object, for the same callback id, returns null and is not passed
        // on, so duplicates are found by content.
        assertNull(new SearchResultTask(callback, keywords, new JSONObject(json.toString()), 2L).doInBackground());
        assertEquals(1, results.size());
        // A BackgroundWorkTask delivers null to its callback, which gives the second entry.
        new BackgroundWorkTask(new TaskCallback() {
            @Override
            public String getId() {
                return "cb-work";
            }

            @Override
            public void onResult(JSONObject json) {
                results.add(json);
            }
        }).doInBackground();
        assertEquals(Arrays.asList(json, null), results);
    }

    @Test
    public void workConstraintsTrackerReportsIdsWhoseConstraintsAreMet() {
        Application app = RuntimeEnvironment.getApplication();
        // A sticky broadcast is delivered again to each receiver registered later, so the tracker
        // starts out seeing a discharging battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        final List<String> reports = new ArrayList<>();
        // The executor runs each task at once on the calling thread, so work handed to it finishes
        // before the handing call returns.
        WorkConstraintsTracker tracker = new WorkConstraintsTracker(app, new WorkManagerTaskExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        }), new WorkConstraintsCallback() {
            @Override
            public void onAllConstraintsMet(List<String> ids) {
                reports.add("met " + ids);
            }

            @Override
            public void onAllConstraintsNotMet(List<String> ids) {
                reports.add("not met " + ids);
            }
        });
        WorkSpec free = new WorkSpec("free", "Worker");
        WorkSpec charging = new WorkSpec("charging", "Worker");
        charging.constraints = new Constraints.Builder().setRequiresCharging(true).build();
        tracker.replaceWorkSpecs(Arrays.asList(free, charging));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.areConstraintsMet("free"));
        assertFalse(tracker.areConstraintsMet("charging"));
        // Only the charging id is reported; free has no constraints, so it is met from the start
        // and gets no report.
        assertEquals(Arrays.asList("not met [charging]"), reports);

        // Charging begins, so the charging id becomes met and is reported as met.
        app.sendBroadcast(new Intent(BatteryManager.ACTION_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.areConstraintsMet("charging"));
        assertEquals("met [charging]", reports.get(reports.size() - 1));

        tracker.reset();
        app.sendBroadcast(new Intent(BatteryManager.ACTION_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // After reset nothing is tracked, so a discharge that would unmeet the charging id adds no
        // report.
        assertEquals(2, reports.size());
    }
}
