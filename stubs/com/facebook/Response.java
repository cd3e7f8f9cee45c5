/*
 * Stand-in for the Facebook SDK's Graph response: the answered object, or none.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (graphObject == null ? "no graph object" : graphObject.getInnerJSONObject()) + "}";
    }
}
