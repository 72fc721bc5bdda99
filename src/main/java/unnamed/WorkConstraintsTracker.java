/*
 * Combines seven constraint controllers into one answer for a set of work specs. Controllers
 * report through onConstraintMet and onConstraintNotMet; a met report is filtered down to the ids
 * that no controller still constrains before it reaches the callback, while a not-met report is
 * passed on unchanged, since one failing constraint is enough. Every method runs under one lock,
 * so replacing the tracked specs, resetting and handling reports never interleave.
 */
package unnamed;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.impl.constraints.WorkConstraintsCallback;
import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks all constraints for a group of {@link WorkSpec}s.
 */

public class WorkConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    /**
     * Fixed at construction; areConstraintsMet checks them in this order and stops at the first
     * one that constrains a spec.
     */
    private final ConstraintController<?>[] constraintControllers;
    private final WorkConstraintsCallback callback;

    // Synchronization lock for all controllers.
    private final Object lock;

    public WorkConstraintsTracker(Context context, TaskExecutor taskExecutor,
            WorkConstraintsCallback callback) {
        // The controllers receive the application context rather than the context passed in.
        Context appContext = context.getApplicationContext();
        this.callback = callback;
        constraintControllers = new ConstraintController<?>[] {
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)
        };
        lock = new Object();
    }

    @Override
    public void onConstraintMet(List<String> workSpecIds) {
        synchronized (lock) {
            // May stay empty; the callback is still called with the empty list.
            List<String> eligibleWorkSpecIds = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                // areConstraintsMet takes the same lock again, which Java allows because monitors
                // are reentrant.
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    eligibleWorkSpecIds.add(workSpecId);
                }
            }
            // When callback is null, reports are dropped.
            if (callback != null) {
                callback.onAllConstraintsMet(eligibleWorkSpecIds);
            }
        }
    }

    @Override
    public void onConstraintNotMet(List<String> workSpecIds) {
        synchronized (lock) {
            if (callback != null) {
                callback.onAllConstraintsNotMet(workSpecIds);
            }
        }
    }

    /**
     * @return {@code true} If all constraints are met.
     */
    public boolean areConstraintsMet(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController<?> controller : constraintControllers) {
                if (controller.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(
                            TAG, String.format("Work %s constrained by %s", workSpecId,
                                    controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Replaces all the {@link WorkSpec} being tracked.  This could be an
     * empty {@link Iterable}.
     */
    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        // With callbacks detached first, any update a controller sends while its specs are
        // replaced reaches no one; callbacks are attached again only after every controller holds
        // the new set.
        synchronized (lock) {
            for (ConstraintController<?> controller : constraintControllers) {
                controller.setCallback(null); // Remove the callbacks.
            }
            for (ConstraintController<?> controller : constraintControllers) {
                controller.replace(workSpecs);
            }
            for (ConstraintController<?> controller : constraintControllers) {
                controller.setCallback(this); // Add back the callbacks.
            }
        }
    }

    /**
     * Resets all the constraint controllers.
     */
    public void reset() {
        synchronized (lock) {
            for (ConstraintController<?> controller : constraintControllers) {
                controller.reset();
            }
        }
    }
}
