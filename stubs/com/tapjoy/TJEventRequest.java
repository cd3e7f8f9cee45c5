/*
 * Stand-in for an action that Tapjoy content asks the app to take.
 */
package com.tapjoy;

public class TJEventRequest {
    public int type;
    public String identifier;
    public int quantity;
}
