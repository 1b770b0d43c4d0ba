// Stand-in for Cloud Firestore's CollectionReference: add logs the document and succeeds.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public Task<DocumentReference> add(Object data) {
        Log.i("Firestore", "add to " + path + ": " + data);
        return Task.forResult(new DocumentReference());
    }
}
