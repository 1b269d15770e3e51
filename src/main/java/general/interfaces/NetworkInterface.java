/*
 * Callback that receives the JSON object produced when a network request finishes.
 */
package general.interfaces;

import org.json.JSONObject;

public interface NetworkInterface{
    void onRequestFinish(JSONObject result);
}
