/*
 * Builds the ordered list of schedulers: first an entry made from the context, database and
 * configuration, created just before SystemJobService is enabled through u3.j.a and a log line is
 * written, then an m3.c_2 entry built from configuration, trackers, processor and executor.
 */
package app.compat

import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.Processor
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.impl.constraints.trackers.Trackers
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
    ): List<l3.f_2> {
        // buildList keeps insertion order, so the job-scheduler entry is always first and the
        // m3.c_2 entry second.
        return buildList {
            val jobScheduler = o3.c_2(context, workDatabase, configuration)
            u3.j.a(context, SystemJobService::class.java, true)
            val logger = k3.u_2.e()
            logger.a(l3.h_2.a, "Created SystemJobScheduler and enabled SystemJobService")
            add(jobScheduler)
            add(
                m3.c_2(
                    context,
                    configuration,
                    trackers,
                    processor,
                    ba.j1_2(processor, taskExecutor),
                    taskExecutor,
                )
            )
        }
    }
}
