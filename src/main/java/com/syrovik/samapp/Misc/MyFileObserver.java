/*
 * Watches a path for every file event and reports it to an optional listener each time a file
 * written there is closed.
 */
package com.syrovik.samapp.Misc;

import android.os.FileObserver;

public class MyFileObserver extends FileObserver {
    public String absolutePath;
    private FileObserverListener listener = null;
    public MyFileObserver(String path) {
        super(path, ALL_EVENTS);
        this.absolutePath = path;
    }

    public void setListener(FileObserverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        // notify only once a written file has been closed
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            // With no listener set, the event is dropped; the listener receives the path given at
            // construction, not the relative path passed with the event.
            if (listener != null)
                listener.onFileChanged(this.absolutePath);
        }
    }

    public interface FileObserverListener {
        void onFileChanged (String absolutePath);
    }
}
