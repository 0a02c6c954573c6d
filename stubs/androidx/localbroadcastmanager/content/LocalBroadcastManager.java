// Stand-in for androidx.localbroadcastmanager's LocalBroadcastManager (AndroidX is not on the class path here):
// one instance for the application, delivering each intent to the receivers registered for its action.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context context;
    private final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
    private final ArrayList<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) instance = new LocalBroadcastManager(application);
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        int index = receivers.indexOf(receiver);
        while (index >= 0) {
            receivers.remove(index);
            filters.remove(index);
            index = receivers.indexOf(receiver);
        }
    }

    public boolean sendBroadcast(Intent intent) {
        ArrayList<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                // Matches on the action alone and calls each receiver at once; androidx also
                // checks data and categories and delivers later on the main thread.
                if (filters.get(i).hasAction(intent.getAction())) matched.add(receivers.get(i));
            }
        }
        for (BroadcastReceiver receiver : matched) receiver.onReceive(context, intent);
        return !matched.isEmpty();
    }
}
