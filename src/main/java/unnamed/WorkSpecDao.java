/*
 * Declares the storage operations on work specs keyed by string id: inserting and deleting,
 * changing state, reading specs for scheduling, and reading or writing their run counts, schedule
 * times, outputs, inputs and tags.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import java.util.List;

/**
 * A Data Access Object for {@link WorkSpec}s.
 */
@SuppressLint("UnknownNullness")
public interface WorkSpecDao {

    void insertWorkSpec(WorkSpec workSpec);

    /**
     * Takes any number of ids, so several specs can be moved to one state in a single call.
     */
    int updateStateByIds(WorkInfo.State state, String... ids);

    void delete(String id);

    WorkSpec getWorkSpec(String id);

    List<WorkSpec> getEligibleWorkForSchedule(
            long limit
    );

    int getRunAttemptCount(String id);

    WorkInfo.State getStateById(String id);

    List<WorkSpec.IdAndState> getWorkInfoPojos(String id);

    List<String> getWorkSpecIdsByName(
            String name
    );

    List<WorkSpec> getAllWork();

    List<WorkSpec> getUnfinishedWork();

    boolean hasPendingWork();

    List<WorkSpec> getWorkSpecsByLimit(int limit);

    List<WorkSpec> getScheduledWork(int limit);

    /**
     * Sets the schedule time of the work spec with this id.
     */
    int setLastScheduleTime(
            String id,
            long scheduleTime
    );

    int getPeriodCount(String id);

    void setOutput(String id,
            Data output);

    int getWorkCount();

    void updateLastEnqueueTime(String id,
            long enqueueTime);

    List<Data> getInputsForWorkSpec(
            String workSpecId
    );

    List<String> getTagsForWorkSpecId(
            String id
    );
}
