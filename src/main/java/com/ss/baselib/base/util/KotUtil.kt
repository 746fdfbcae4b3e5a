/*
 * Top-level helpers that run a block on the main thread through BaseLibApp.mainHandler, on
 * MessageHandler's background queue or concurrent runner, or on a new thread, plus log wrappers
 * that forward to LogUtil.
 */
package com.ss.baselib.base.util

import com.ss.baselib.BaseLibApp

fun uiPost(block: () -> Unit) {
    BaseLibApp.mainHandler.post { block() }
}

fun backgroundPost(block: () -> Unit) {
    MessageHandler.postRunnable { block() }
}

fun uiDelayed(delayMill: Long, block: () -> Unit) {
    BaseLibApp.mainHandler.postDelayed({ block() }, delayMill)
}

fun backgroundDelayed(delayMill: Long, block: () -> Unit) {
    MessageHandler.postDelayed({ block() }, delayMill)
}

fun multiThreadPost(block: () -> Unit) {
    MessageHandler.postRunnableConcurrently { block() }
}

/**
 * The delay is spent on MessageHandler's delayed queue. Only when it fires is block handed to the
 * concurrent runner.
 */
fun multiThreadDelayed(delayMill: Long, block: () -> Unit) {
    MessageHandler.postDelayed({ MessageHandler.postRunnableConcurrently{block()} }, delayMill)
}

/**
 * The catch only covers creating and starting the thread.
 * Exceptions thrown inside block happen on the new thread and are not caught here.
 */
fun newThreadNow(block: () -> Unit) {
    try {
        val thread = Thread { block() }
        // Each call creates a new thread with no pooling. The priority is only a hint to the
        // scheduler.
        thread.priority = Thread.MAX_PRIORITY
        thread.start()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    }
}

/**
 * The wrappers pass nullable tag and content through unchanged to LogUtil.
 */
fun logI(tag: String?, content: String?) {
    LogUtil.i(tag, content)
}

fun logE(tag: String?, content: String?) {
    LogUtil.e(tag, content)
}

fun logD(tag: String?, content: String?) {
    LogUtil.d(tag, content)
}

fun logW(tag: String?, content: String?) {
    LogUtil.w(tag, content)
}
