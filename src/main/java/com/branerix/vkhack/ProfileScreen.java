/*
 * Builds a scene2d stage once, in the constructor, from the profile in VkHackGame.ins.pItem and
 * the list VkHackGame.ins.friendItems. The top shows the user's photo, full name and online text,
 * then a title, then a scroll pane with one row per friend: photo, name, message, time and a green
 * mark when the friend is online. Both are read only during construction, so later changes to them
 * do not reach this screen. show() hands input to the stage; render, resize and dispose pass
 * straight through to it.
 */
package com.branerix.vkhack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * The hacked profile: the user's photo, name and online state, then the friends with the message
 * and time each was given. Back returns to StartScreen through AndroidLauncher.onBackPressed.
 */
public class ProfileScreen extends ScreenAdapter {

    Stage stage;
    float w, h;
    Table friendsTable;

    Label.LabelStyle labelStyle = new Label.LabelStyle(VkHackGame.font, Color.WHITE);
    Label.LabelStyle miniLabelStyle = new Label.LabelStyle(VkHackGame.miniFont, Color.WHITE);

    public ProfileScreen() {
        // The world width is held at 800 because the minimum and maximum widths are equal, while
        // the height may stretch from 800 to 1480 for taller screens; all positions below are in
        // these world units.
        stage = new Stage(new ExtendViewport(800, 800, 800, 1480));
        // w and h are read once here; the layout is placed with them and is not redone on resize.
        w = stage.getViewport().getWorldWidth();
        h = stage.getViewport().getWorldHeight();
        createUI();
    }

    @Override
    public void show() {
        // Without this the stage gets no touches, so the friend list could not be dragged.
        Gdx.input.setInputProcessor(stage);
    }

    private void createUI() {
        // Reads the shared game instance, so pItem must be set before this screen is constructed.
        UserProfileItem pItem = VkHackGame.ins.pItem;
        // Photos download here, on the render thread, since their textures are made from them.
        pItem.loadPhoto();

        Group profileGroup = new Group();
        addPhoto(profileGroup, pItem.photoImg, 100);
        Label nameLabel = new Label(pItem.getFullName(), labelStyle);
        nameLabel.setPosition(120, 50);
        Label onlineLabel = new Label(pItem.getOnline(), miniLabelStyle);
        onlineLabel.setPosition(120, 10);
        profileGroup.addActor(nameLabel);
        profileGroup.addActor(onlineLabel);
        AUtils.setGroupSize(profileGroup);
        // The 100-unit photo then spans h-130 to h-30, leaving a 30-unit margin at the top to
        // match the 30 on the left.
        profileGroup.setPosition(30, h - 130);
        stage.addActor(profileGroup);

        Label titleLabel = new Label(AUtils.PROFILE_MSGS, labelStyle);
        // With Align.top, x is the label's centre and y its top edge, 20 units under the header's
        // bottom at h-130.
        titleLabel.setPosition(w / 2, h - 150, Align.top);
        stage.addActor(titleLabel);

        friendsTable = new Table();
        // Rows start at the table's top-left, so a short list sits at the top of the pane instead
        // of being centred.
        friendsTable.top().left();
        for (FriendItem item : VkHackGame.ins.friendItems) {
            // row() closes each row, giving one friend per row with 20 units below it.
            friendsTable.add(createFriendGroup(item)).left().padBottom(20).row();
        }
        ScrollPane scrollPane = new ScrollPane(friendsTable);
        // The pane runs from y 10 to 20 units under the title's bottom edge, since after top
        // alignment getY is the bottom; at world width 800 the pane is 740 wide.
        scrollPane.setBounds(30, 10, w - 60, titleLabel.getY() - 30);
        stage.addActor(scrollPane);
    }

    private Group createFriendGroup(FriendItem item) {
        item.loadPhoto();
        Group group = new Group();
        addPhoto(group, item.photoImg, 50);
        Label nameLabel = new Label(item.name, miniLabelStyle);
        // Text starts 20 units right of the 50-unit photo, with the name above the message.
        nameLabel.setPosition(70, 28);
        Label messageLabel = new Label(item.getMessage(), miniLabelStyle);
        messageLabel.setPosition(70, 0);
        Label timeLabel = new Label(item.getTime(), miniLabelStyle);
        // The time's bottom-right corner sits at x w-60, the pane's width, so times end at the
        // pane's right edge.
        timeLabel.setPosition(w - 60, 28, Align.bottomRight);
        group.addActor(nameLabel);
        group.addActor(messageLabel);
        group.addActor(timeLabel);
        if (item.isOnline()) {
            // a green dot after the name marks a friend who is online
            Image onlineMark = AUtils.createPixel(Color.GREEN, 10, 10);
            // Placed 10 units past the name's right edge, so the mark follows names of any length.
            onlineMark.setPosition(nameLabel.getX(Align.right) + 10, 35);
            group.addActor(onlineMark);
        }
        AUtils.setGroupSize(group);
        return group;
    }

    /** A photo that failed to download leaves its place empty. */
    private void addPhoto(Group group, Texture photoImg, float size) {
        if (photoImg != null) {
            Image photo = new Image(photoImg);
            // The photo is scaled to size by size whatever the texture's own pixel size.
            photo.setSize(size, size);
            group.addActor(photo);
        }
    }

    @Override
    public void render(float dt) {
        // VkHackGame.render has cleared the frame already.
        stage.act(dt);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera so world (0,0) is the view's bottom-left corner, which
        // the fixed positions above assume.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
