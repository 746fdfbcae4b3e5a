// Stand-in for the Firebase Unity plugin's activity (com.google.firebase.MessagingUnityPlayerActivity):
// the Unity activity, nothing added.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
