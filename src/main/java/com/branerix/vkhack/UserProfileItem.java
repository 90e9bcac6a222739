/*
 * Holds one user's profile as strings, either set through the constructor or filled in field by
 * field. It turns each field into a "key = value" console line, and it downloads the profile photo
 * as a texture. getAllFieldsArray is what StartScreen prints. getFullName, getOnline and photoImg
 * serve other screens.
 */
package com.branerix.vkhack;

import com.badlogic.gdx.graphics.Texture;

public class UserProfileItem {
    public String userId;
    public String firstName;
    public String lastName;
    public String photo100;
    public String online;


    public String canPost;
    public String canSeeAllPosts;
    public String canSeeAudio;
    public String canWritePrivateMessage;
    public String canSendFriendRequest;

    public Texture photoImg;


    /**
     * A missing name prints as "null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    /**
     * Counts as online whenever the text contains "true" anywhere. online must not be null, or
     * contains throws.
     */
    public String getOnline() {
        if (online.contains("true")) {
            return "online";
        } else
            return "offline";

    }


    /**
     * Leaves every field null so that a parser can fill them one by one.
     */
    public UserProfileItem() {

    }

    public UserProfileItem(String userId, String firstName, String lastName, String photo100, String online, String canPost, String canSeeAllPosts, String canSeeAudio, String canWritePrivateMessage, String canSendFriendRequest) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.photo100 = photo100;
        this.online = online;
        this.canPost = canPost;
        this.canSeeAllPosts = canSeeAllPosts;
        this.canSeeAudio = canSeeAudio;
        this.canWritePrivateMessage = canWritePrivateMessage;
        this.canSendFriendRequest = canSendFriendRequest;

    }

    /**
     * The value is joined as it stands, so a null field gives "user_id = null". The other prefixed
     * getters below work the same way.
     */
    public String getUserIdWithPrefix() {
        return "user_id = " + userId;
    }

    public String getFirstNameWithPrefix() {
        return "first_name = " + firstName;
    }

    public String getLastNameWithPrefix() {
        return "last_name = " + lastName;
    }

    public String getPhoto100WithPrefix() {
        return "photo_100 = " + photo100;
    }

    public String getOnlineWithPrefix() {
        return "online = " + online;
    }

    public String getCanPostWithPrefix() {
        return "can_post = " + canPost;
    }

    public String getCanSeeAllPostsWithPrefix() {
        return "can_see_all_posts = " + canSeeAllPosts;
    }

    public String getCanSeeAudioWithPrefix() {
        return "can_see_audio = " + canSeeAudio;
    }

    public String getCanWritePrivateMessageWithPrefix() {
        return "can_write_private_message = " + canWritePrivateMessage;
    }

    public String getCanSendFriendRequestWithPrefix() {
        return "can_send_friend_request = " + canSendFriendRequest;
    }

    /**
     * StartScreen prints these lines in this order, then the password line that the guesses
     * overwrite.
     */
    public String[] getAllFieldsArray() {
        return new String[]{getUserIdWithPrefix(), getFirstNameWithPrefix(), getLastNameWithPrefix(), getPhoto100WithPrefix(), getOnlineWithPrefix(),
                getCanPostWithPrefix(), getCanSeeAllPostsWithPrefix(), getCanSeeAudioWithPrefix(), getCanWritePrivateMessageWithPrefix(), getCanSendFriendRequestWithPrefix()};
    }

    public void loadPhoto() {
        // photo100 is the download source, so it must be set before this call. Blocks on the
        // network; photoImg stays null if the download failed.
        photoImg = AUtils.downloadTexture(photo100);
        if (photoImg != null) {
            photoImg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }
}
