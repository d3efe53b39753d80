package com.wellerix.cem.efm.events;

/**
 * Write-side counterpart of EventQueryService; implementations decide what happens when an event
 * or ID is null, duplicated or unknown.
 */
public interface EventCommandService {

    /**
     * Creates a new Event.
     *
     * @param event the event to create
     */
    void createEvent(final Event event);

    /**
     * Removes an event with the given ID.
     *
     * @param eventId the ID of the event to remove
     */
    void deleteEvent(final String eventId);

}
