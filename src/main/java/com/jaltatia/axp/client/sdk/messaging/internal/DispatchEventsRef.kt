package com.jaltatia.axp.client.sdk.messaging.internal

/**
 * Function reference for dispatching events to the event dispatcher.
 */
internal class DispatchEventsRef(
    private val dispatcher: EventDispatcher,
) : suspend (List<EventWrapper>) -> Unit {
    /**
     * The whole list is handed over in one call, not event by event.
     */
    override suspend fun invoke(events: List<EventWrapper>) {
        dispatcher.dispatchEvents(events)
    }
}
