/*
 * Holds the requests awaiting answers in one map keyed by request id.
 */
package app.nido;

import maps.KeyedMap;

/**
 * Requests still waiting for an answer, keyed by request id. Access to requests locks this
 * instance.
 */
public final class PendingRequests {
    public final KeyedMap requests = new KeyedMap();
}
