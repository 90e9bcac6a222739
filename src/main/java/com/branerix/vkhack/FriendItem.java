/*
 * Holds one friend's display data from the VK friends reply, plus the photo texture that loadPhoto
 * downloads.
 */
package com.branerix.vkhack;

import com.badlogic.gdx.graphics.Texture;

public class FriendItem {

    public String name;
    public String message;
    public String time;
    public String online;
    public String photo50;
    public Texture photoImg;

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public boolean isOnline() {
        // Throws if online was never set.
        return online.contains("true");
    }

    public String getPhoto50() {
        return photo50;
    }

    /**
     * Blocks on the network; photoImg stays null when the download fails.
     */
    public void loadPhoto() {
        photoImg = AUtils.downloadTexture(photo50);
        if (photoImg != null) {
            photoImg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }


}
