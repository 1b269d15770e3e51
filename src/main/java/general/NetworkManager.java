package general;

import general.interfaces.NetworkInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form posts to the server and converts between entities and the request or response data.
 * Requests run on their own thread, so the callback is never called on the UI thread.
 */
public class NetworkManager {

    public NetworkManager(){

    }

    /**
     * Null values are left out of the form. A failed request or an answer that is not a JSON
     * object is printed and the callback is not called.
     */
    public void post(String url, final HashMap<String, String> params, final NetworkInterface callback) throws IOException {

        final URL target = new URL(url);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        if (param.getValue() == null)
                            continue;
                        if (body.length() > 0)
                            body.append("&");
                        body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }

                    HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();

                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        response.write(buffer, 0, read);
                    }
                    in.close();
                    connection.disconnect();

                    callback.onRequestFinish(new JSONObject(response.toString("UTF-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Every key of the object becomes a string value of the entity, under the same name.
     */
    public Entity jsonToEntity(JSONObject object){
        Entity entity = new Entity();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            entity.setString(key, object.isNull(key) ? null : object.optString(key));
        }
        return entity;
    }

    /**
     * fields[0] holds the entity keys and fields[1] the request names at the same positions.
     */
    public HashMap<String, String> entityToHashMap(Entity entity, String[][] fields){
        HashMap<String, String> params = new HashMap<>();
        for (int c = 0; c < fields[0].length; c++) {
            params.put(fields[1][c], entity.getString(fields[0][c]));
        }
        return params;
    }
}
