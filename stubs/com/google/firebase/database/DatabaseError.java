// Stand-in for the Firebase Realtime Database error; the file-backed stand-in never cancels a read.
package com.google.firebase.database;

public class DatabaseError {
}
