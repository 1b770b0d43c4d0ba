// Stand-in for Cloud Firestore's DocumentReference: the result of a successful add.
package com.google.firebase.firestore;

public class DocumentReference {
}
