/*
 * Calls the game uses to ask the platform for VK data and analytics.
 */
package com.branerix.vkhack;

public interface IRequestHandler {
    public void requestProfile(String user_id);
    public void requestFriends(String user_id);
    public void logEvent(String name);
}
