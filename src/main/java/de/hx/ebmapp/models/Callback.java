/*
 * Single-method hook that receives a result string once it is available.
 */
package de.hx.ebmapp.models;

import org.json.JSONException;

public interface Callback {
    /**
     * Declared to throw JSONException, so implementations may parse the string as JSON and callers
     * must handle that failure.
     */
    void run(String result) throws JSONException;
}
