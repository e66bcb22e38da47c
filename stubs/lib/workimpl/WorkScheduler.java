// Small stand-in for the WorkManager subset this app uses: the app-wide work manager, holding the
// settings, the database and the schedulers.
package workimpl;

import android.content.Context;

import androidx.work.impl.WorkDatabase;

import app.scheduling.Scheduler;

import java.util.ArrayList;
import java.util.List;

import work.Configuration;

public final class WorkScheduler {
    private static WorkScheduler instance;

    public final Context context;
    public final Configuration configuration;
    public final WorkDatabase database;
    public final List<Scheduler> schedulers = new ArrayList<>();

    private WorkScheduler(Context context) {
        this.context = context;
        this.configuration = new Configuration(System::currentTimeMillis, 20);
        this.database = new WorkDatabase(context);
        schedulers.add(new SystemJobScheduler(context));
    }

    // One for each application object.
    public static synchronized WorkScheduler getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new WorkScheduler(application);
        }
        return instance;
    }
}
