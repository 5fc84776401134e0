/*
 * Updates a stored work spec and its tags in the work database. The new spec is merged with
 * counters and settings taken from the existing spec before it is written. Tags for the id are
 * then rewritten. For entries that are not new, two more calls are made with that id.
 */
package app.compat;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkTagDao;

import java.util.List;
import java.util.Set;

import workutil.IdentifierUtils;

public final class EnqueueRunnable implements Runnable {

    public final WorkSpec workSpec;

    public final Set tags;

    public final WorkSpec newWorkSpec;

    public final WorkDatabase database;

    public final List prerequisites;

    public final boolean isNew;

    public final String workSpecId;

    /**
     * The prerequisites list is written together with the merged spec, and the tags are applied to
     * workSpecId. When z is true, run stops after the tag step.
     */
    public EnqueueRunnable(WorkDatabase workDatabase, WorkSpec workSpec, WorkSpec workSpec2, List list, String str, Set set, boolean z) {
        this.database = workDatabase;
        this.workSpec = workSpec;
        this.newWorkSpec = workSpec2;
        this.prerequisites = list;
        this.workSpecId = str;
        this.tags = set;
        this.isNew = z;
    }

    @Override
    public final void run() {
        WorkDatabase workDatabase = this.database;
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        WorkTagDao workTagDao = workDatabase.workTagDao();
        WorkSpec workSpec = this.workSpec;
        // Starts from a copy of the new spec and carries over the old spec's b, k_2, n, s, u and
        // v. t is raised by one, so an old spec with t = 2 is written back with t = 3.
        WorkSpec workSpec2 = WorkSpec.b(this.newWorkSpec, null, workSpec.b, null, null, workSpec.k_2, workSpec.n, workSpec.s, workSpec.t + 1, workSpec.u, workSpec.v, 12835837);
        // When the new spec's v is 1, the new spec's own u replaces the copied one. v, which was
        // copied from the old spec, then goes up by one: an old v of 4 gives 5.
        if (this.newWorkSpec.v == 1) {
            workSpec2.u = this.newWorkSpec.u;
            workSpec2.v++;
        }
        workSpecDao.b(IdentifierUtils.wrapWorkSpec(this.prerequisites, workSpec2));
        String str = this.workSpecId;
        // The tag DAO is called with the id alone before it is called with the id and the tag set.
        // This order is kept so the set is applied last.
        workTagDao.d(str);
        workTagDao.c(str, this.tags);
        // A new entry returns here and skips the call with -1 and the later call through A().
        if (this.isNew) {
            return;
        }
        workSpecDao.e(-1L, str);
        workDatabase.A().a(str);
    }
}
