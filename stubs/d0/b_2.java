// Stand-in for androidx.localbroadcastmanager's LocalBroadcastManager (AndroidX is not on the class path here):
// one instance for the application, delivering each intent to the receivers registered for its action.
package d0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class b_2 {
    private static b_2 instance;
    private final Context context;
    private final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
    private final ArrayList<IntentFilter> filters = new ArrayList<>();

    private b_2(Context context) {
        this.context = context;
    }

    public static synchronized b_2 a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) instance = new b_2(application);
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

    public boolean c(Intent intent) {
        ArrayList<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).hasAction(intent.getAction())) matched.add(receivers.get(i));
            }
        }
        for (BroadcastReceiver receiver : matched) receiver.onReceive(context, intent);
        return !matched.isEmpty();
    }
}
