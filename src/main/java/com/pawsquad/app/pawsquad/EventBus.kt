package com.pawsquad.app.pawsquad

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Carries AppEvents from MainActivity to the video call view, on the main thread. */
class EventBus private constructor() {
    private var liveEvents = MutableLiveData<AppEvent>()

    val events: LiveData<AppEvent>
        get() = liveEvents

    fun post(event: AppEvent) {
        liveEvents.value = event
    }

    /** Starts afresh: observers of the old events hear nothing more, and no old event is replayed. */
    fun reset() {
        liveEvents = MutableLiveData()
    }

    companion object {
        val instance = EventBus()
    }
}
