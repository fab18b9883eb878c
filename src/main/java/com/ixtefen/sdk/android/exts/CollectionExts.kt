/*
 * Give read-only collections a mutable or HashMap form. When the receiver is already one of a few
 * known mutable implementations, it is cast and returned, so later writes change the caller's own
 * collection; otherwise a new copy is made. isInstance also matches subclasses, so a LinkedHashMap
 * passes the HashMap test.
 */
package com.ixtefen.sdk.android.exts

import androidx.collection.ArraySet

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Returns this same map when it is a HashMap, or a fresh HashMap holding the same entries
 * otherwise.
 */
fun <K, V> Map<K, V>.asHashMap(): HashMap<K, V> {
    return this as? HashMap<K, V> ?: HashMap(this)
}

// Known mutable implementations are returned as they are, anything else is copied
fun <T> List<T>.asMutableList(): MutableList<T> {
    return when {
        ArrayList::class.isInstance(this) -> this as MutableList<T>
        LinkedList::class.isInstance(this) -> this as MutableList<T>
        CopyOnWriteArrayList::class.isInstance(this) -> this as MutableList<T>
        else -> toMutableList()
    }
}

fun <K, V> Map<K, V>.asMutableMap(): MutableMap<K, V> {
    return when {
        HashMap::class.isInstance(this) -> this as MutableMap<K, V>
        TreeMap::class.isInstance(this) -> this as MutableMap<K, V>
        ConcurrentHashMap::class.isInstance(this) -> this as MutableMap<K, V>
        else -> toMutableMap()
    }
}

fun <T> Set<T>.asMutableSet(): MutableSet<T> {
    return when {
        HashSet::class.isInstance(this) -> this as MutableSet<T>
        TreeSet::class.isInstance(this) -> this as MutableSet<T>
        ArraySet::class.isInstance(this) -> this as MutableSet<T>
        CopyOnWriteArraySet::class.isInstance(this) -> this as MutableSet<T>
        else -> toMutableSet()
    }
}
