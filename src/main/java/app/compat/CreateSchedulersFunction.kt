/*
 * Builds the ordered list of schedulers: first an entry made from the context, database and
 * configuration, created just before SystemJobService is enabled through PackageManagerHelper and a
 * log line is written, then a GreedyScheduler built from configuration, trackers, processor and executor.
 */
package app.compat

import android.content.Context
import androidx.work.Configuration
import androidx.work.Logger
import androidx.work.impl.Processor
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.greedy.GreedyScheduler
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.utils.PackageManagerHelper
import androidx.work.impl.utils.taskexecutor.TaskExecutor

/**
 * Helper function to create a list of schedulers.
 */
object CreateSchedulersFunction {
    operator fun invoke(
        context: Context,
        configuration: Configuration,
        taskExecutor: TaskExecutor,
        workDatabase: WorkDatabase,
        trackers: Trackers,
        processor: Processor,
    ): List<Scheduler> {
        // buildList keeps insertion order, so the job-scheduler entry is always first and the
        // GreedyScheduler entry second.
        return buildList {
            val jobScheduler = SystemJobScheduler(context, workDatabase, configuration)
            PackageManagerHelper.setComponentEnabled(context, SystemJobService::class.java, true)
            val logger = Logger.get()
            logger.debug(Logger.tagWithPrefix("Schedulers"), "Created SystemJobScheduler and enabled SystemJobService")
            add(jobScheduler)
            add(
                GreedyScheduler(
                    context,
                    configuration,
                    trackers,
                    processor,
                    WorkLauncherImpl(processor, taskExecutor),
                    taskExecutor,
                )
            )
        }
    }
}
