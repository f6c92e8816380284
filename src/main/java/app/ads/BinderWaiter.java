package app.ads;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class BinderWaiter implements ServiceConnection{
   protected BinderWaiter() {
    }
    boolean bound = false;
    /**
     * Capacity 1: holds the binder delivered by onServiceConnected until takeBinder collects it.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    // blocks until the service is connected; may be called only once
    public IBinder takeBinder() throws InterruptedException{
       // A second call throws instead of waiting on a queue that may never refill.
       if (bound){
           throw new IllegalStateException();
       }
       bound = true;
       return binderQueue.take();
       }
       @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
       try {
           // A binder from an earlier connection that was not taken is replaced, because the queue
           // holds one at most and put would wait for ever on the main thread.
           binderQueue.clear();
           binderQueue.put(iBinder);
       }catch (InterruptedException e){
       }
       }
       @Override
        public void onServiceDisconnected(ComponentName componentName) {

    }
}
