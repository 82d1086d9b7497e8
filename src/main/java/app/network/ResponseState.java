/*
 * NEW data came from the network, CACHED from the cache, and FAILED brought none.
 */
package app.network;

public enum ResponseState {
    NEW, CACHED, FAILED
}
