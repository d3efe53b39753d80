package com.wellerix.cem.efm.events;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.QueryParameters;

import java.util.Optional;

/**
 * Read-only access to events. A lookup that finds nothing yields an empty Optional rather than
 * null, so callers must check presence before use.
 */
public interface EventQueryService {

    /**
     * @param queryParameters the parameters specified by the user for the query
     * @return a ListContainer containing the list of matching events
     */
    ListContainer<Event> getEvents(QueryParameters queryParameters);

    /**
     * @param eventId the ID of the event to retrieve
     * @return an Optional containing the event if found, empty Optional otherwise
     */
    Optional<Event> getEvent(final String eventId);

}
