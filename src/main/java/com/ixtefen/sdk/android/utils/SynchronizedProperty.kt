package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import kotlin.reflect.KProperty

/**
 * A value holder whose value is guaranteed to be in a synchronized block (monitor)
 **/
@JacocoExcludeGenerated
internal class SynchronizedProperty<T>(
    private val lock: Any = Any(),
    private var synchronizedValue: T,
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = synchronized(lock) {
        synchronizedValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = synchronized(lock) {
        synchronizedValue = value
    }
}
