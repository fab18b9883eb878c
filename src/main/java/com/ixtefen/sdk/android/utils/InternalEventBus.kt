package com.ixtefen.sdk.android.utils

import java.util.concurrent.CopyOnWriteArraySet

internal object InternalEventBus {
  enum class EventResult {
    CONTINUE,
    FINISHED
  }

  fun interface Observer {
    fun onEvent(event: Int): EventResult
  }

  /**
   * A copy-on-write set lets observers register or unregister during sendEvent without a
   * ConcurrentModificationException. Adding the same observer twice keeps one entry.
   */
  private val eventObservers = CopyOnWriteArraySet<Observer>()

  fun register(observer: Observer) {
    eventObservers.add(observer)
  }

  fun sendEvent(event: Int) {
    // The set's iterator cannot remove, so a finished observer is removed from the set itself.
    eventObservers.forEach {
      if (it.onEvent(event) == EventResult.FINISHED) eventObservers.remove(it)
    }
  }

  fun unregister(observer: Observer) {
    eventObservers.remove(observer)
  }
}
