/*
 * Choose a coroutine scope for Android contexts, and resume continuations only while they are
 * still active.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Lifecycle-owning contexts get their lifecycleScope, and other activities go through
 * getLifecycleScope. Any other context, such as an application, falls back to GlobalScope.
 */
val Context.coroutineScope: CoroutineScope
    get() = when {
        this is LifecycleOwner -> this.lifecycleScope
        this is Activity -> getLifecycleScope(this)
        else -> GlobalScope
    }

fun CoroutineScope.orGlobal(): CoroutineScope {
    return if (isActive) this else GlobalScope
}

/**
 * After the first resume or a cancellation, isActive turns false, so later calls are skipped
 * rather than throwing on a second resume.
 */
@JacocoExcludeGenerated
fun <T> CancellableContinuation<T>.safeResume(obj: T) {
    if (this.isActive) {
        resume(obj)
    }
}

@JacocoExcludeGenerated
fun <T> CancellableContinuation<T>.safeResumeWithException(exception: Throwable) {
    if (isActive) {
        resumeWithException(exception)
    }
}
