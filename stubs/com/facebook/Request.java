/*
 * Stand-in for the Facebook SDK 3 Graph request. There is no Graph server here: GRAPH is an
 * in-memory map of path to JSON object, empty at start, that a run or test fills. GET answers the
 * stored object ("/" with ids answers an object keyed by each stored id), POST stores a new object
 * under a new id, DELETE removes the path. A missing path or no open session answers no object.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public static final Map<String, JSONObject> GRAPH = new ConcurrentHashMap<String, JSONObject>();

    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath.replaceAll("^/+", "");
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                GraphObject obj = response.getGraphObject();
                callback.onCompleted(obj == null ? null : new GraphUser(obj.getInnerJSONObject()), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = new ArrayList<GraphUser>();
                GraphObject obj = response.getGraphObject();
                JSONArray data = obj == null ? null : obj.getInnerJSONObject().optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    users.add(new GraphUser(data.optJSONObject(i)));
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    /**
     * With no open session, or when building the JSON fails, the stub answers a Response with only
     * a null graph object; the real SDK's Response would also carry an error.
     */
    Response executeAndWait() {
        JSONObject answer = null;
        if (session != null && session.isOpened()) {
            try {
                answer = answer();
            } catch (JSONException e) {
                answer = null;
            }
        }
        return new Response(answer == null ? null : new GraphObject(answer));
    }

    private JSONObject answer() throws JSONException {
        // POST ignores graphPath and stores the object at the top level under its new id, so a
        // later GET of the edge it was posted to does not list it, unlike the real Graph API.
        if (httpMethod == HttpMethod.POST) {
            String id = UUID.randomUUID().toString();
            JSONObject stored = new JSONObject().put("id", id);
            for (String key : parameters.keySet()) {
                stored.put(key, parameters.get(key));
            }
            GRAPH.put(id, stored);
            return new JSONObject().put("id", id);
        }
        if (httpMethod == HttpMethod.DELETE) {
            return GRAPH.remove(graphPath) == null ? null : new JSONObject().put("success", true);
        }
        if (graphPath.isEmpty() && parameters.containsKey("ids")) {
            JSONObject byId = new JSONObject();
            for (String id : parameters.getString("ids").split(",")) {
                JSONObject stored = GRAPH.get(id.trim());
                if (stored != null) {
                    byId.put(id.trim(), stored);
                }
            }
            return byId.length() == 0 ? null : byId;
        }
        return GRAPH.get(graphPath);
    }

    void complete(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
