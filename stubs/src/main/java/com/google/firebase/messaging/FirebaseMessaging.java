// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): getToken()
// answers a completed Task (real play-services-tasks) with a fixed stand-in token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
    private static final String TOKEN = "stand-in-fcm-token";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
