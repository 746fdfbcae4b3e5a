/*
 * Logs named app events, optionally with one string key and value, to the Facebook app-events
 * logger and writes each event to the debug log.
 */
package com.ss.baselib.analytics

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.facebook.FacebookSdk
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.util.LogUtil

class FacebookEventLogger {
    val tag = "FbEventUtil"

    /**
     * 单例写法
     * [Lazy] 相当于 [LazyThreadSafetyMode.SYNCHRONIZED] 模式的双重检查
     */
    companion object {
        val instance: FacebookEventLogger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FacebookEventLogger() }
    }

    var appEventsLogger: AppEventsLogger? = null

    init {
        // Runs once, on first access to instance: if no Unity activity exists at that moment,
        // appEventsLogger stays null and later log calls only write the debug line.
        if (BaseLibApp.getUnityActivity() != null) {
            AppEventsLogger.activateApp(BaseLibApp.getApp())
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()
            appEventsLogger = AppEventsLogger.newLogger(BaseLibApp.getUnityActivity())
        }
    }

    fun logEvent(event: String?) {
        LogUtil.d(tag, "event:$event")
        appEventsLogger?.logEvent(event)
    }

    fun logEventWithParam(event: String, key: String, value: String) {
        val bundle = Bundle()
        bundle.putString(key, value)
        LogUtil.d(tag, "event:$event key:$key value:$value")
        appEventsLogger?.logEvent(event, bundle)
    }
}
