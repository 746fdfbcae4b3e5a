/*
 * Records whether a messenger-initialised message has arrived, and getCurrentMoney returns that
 * flag rather than any amount.
 */
package com.ss.baselib.base.unity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class MessengerHandler extends Handler {
    private static final int GET_CURRENT_MONEY_RESULT = 1;
    private static final int MESSENGER_INITED = 0;
    private boolean isMessengerInited = false;
    private Gson gson = new Gson();

    public MessengerHandler() {
    }

    public MessengerHandler(Looper looper) {
        super(looper);
    }

    public boolean getCurrentMoney() {
        return this.isMessengerInited;
    }

    @Override
    public void handleMessage(@NonNull Message message) {
        // Only what 0 sets the flag; every other code, including 1, is ignored, and the flag never
        // resets.
        if (message.what == MESSENGER_INITED) {
            this.isMessengerInited = true;
        }
    }
}
