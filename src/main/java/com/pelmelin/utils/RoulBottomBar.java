/*
 * A bottom navigation bar with four equal-width tabs, each of which switches the app to a screen
 * when tapped. Every click handler first picks the screen from the tab's current selection and
 * then calls selectTab, so one tab stays highlighted. resize lays the tabs out again for a new bar
 * size, and updateLabels re-translates their captions.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.pelmelin.GameApp;

public class RoulBottomBar extends Group {

  public enum Tab {
    MENU, SEARCH, SEARCH_PRIVATE, CREATE
  }

  GameApp app = (GameApp) Gdx.app.getApplicationListener();
  /**
   * Left to right: profile, search, private, create. Each is a quarter of the bar width and 87.5%
   * of its height.
   */
  TabButton profileTab, searchTab, privateTab, createTab;
  Image background, alertImage;
  boolean alerted = false;

  public RoulBottomBar(float width, float height) {
    setBounds(0, 0, width, height);
    background = new Image(app.getAssets().getAtlas().findRegion("bottom_bar"));
    background.setBounds(0, 0, width, height);
    addActor(background);

    profileTab = new TabButton(app.getTranslator().translate("Profile"), app.getAssets().getAtlas().findRegion("bottom_bar_profile"), 0, 0, width * 0.25f, height * 0.875f);
    searchTab = new TabButton(app.getTranslator().translate("Opened"), app.getAssets().getAtlas().findRegion("bottom_bar_open"), width * 0.25f, 0, width * 0.25f, height * 0.875f);
    privateTab = new TabButton(app.getTranslator().translate("Private"), app.getAssets().getAtlas().findRegion("bottom_bar_private"), width * 0.5f, 0, width * 0.25f, height * 0.875f);
    createTab = new TabButton(app.getTranslator().translate("Create game"), app.getAssets().getAtlas().findRegion("bottom_bar_create"), width * 0.75f, 0, width * 0.25f, height * 0.875f);

    alertImage = new Image(app.getAssets().getAtlas().findRegion("icon_alerd"));
    alertImage.setName("alertImage");
    // The badge is a square a quarter of the tab height; resize moves its x to the highlight's
    // right edge.
    alertImage.setSize(profileTab.getHeight() * 0.25f, profileTab.getHeight() * 0.25f);
    // Initial visibility comes from the user state; setAlertVisible changes it later.
    alertImage.setVisible(app.getUserState().hasAlert);
    profileTab.addActor(alertImage);

    // The profile tab starts out highlighted.
    selectTab(Tab.MENU);

    profileTab.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        // Tapping the unselected profile tab opens the menu entry screen. Tapping it while
        // selected goes to the lobby, disposing the profile screen first if that is what is
        // showing, and skips setScreen when the lobby is already current.
        if (!profileTab.selected) {
          app.setScreen(app.menuEntryScreen);
        } else {
          if(app.getScreen().equals(app.profileScreen))
            app.profileScreen.dispose();
          if (!app.getScreen().equals(app.lobbyScreen))
            app.setScreen(app.lobbyScreen);
        }
        selectTab(Tab.MENU);
      }
    });

    searchTab.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        // An unselected tab opens the search entry screen; a selected one returns to the game list
        // unless it is already shown.
        if (!searchTab.selected) {
          app.setScreen(app.searchEntryScreen);
        } else if (!app.getScreen().equals(app.gameListScreen)) {
          app.setScreen(app.gameListScreen);
        }
        selectTab(Tab.SEARCH);
      }
    });

    privateTab.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        // The private and create tabs change screens only when not yet selected; re-tapping them
        // just re-selects.
        if (!privateTab.selected) {
          app.setScreen(app.gameLookupScreen);
        }
        selectTab(Tab.SEARCH_PRIVATE);
      }
    });

    createTab.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        if (!createTab.selected) {
          app.setScreen(app.createGameScreen);
        }
        selectTab(Tab.CREATE);
      }
    });

    addActor(profileTab);
    addActor(searchTab);
    addActor(privateTab);
    addActor(createTab);
  }

  public void resize(float width, float height) {
    setBounds(0, 0, width, height);
    background.setBounds(0, 0, width, height);
    profileTab.layout(0, 0, width * 0.25f, height * 0.875f);
    // keep the alert badge at the top-right corner of the profile tab's highlight
    alertImage.setX(profileTab.getChildren().get(0).getRight() - profileTab.getHeight() * 0.25f);
    searchTab.layout(width * 0.25f, 0, width * 0.25f, height * 0.875f);
    privateTab.layout(width * 0.5f, 0, width * 0.25f, height * 0.875f);
    createTab.layout(width * 0.75f, 0, width * 0.25f, height * 0.875f);
  }

  public void selectTab(Tab tab) {
    // Clearing every tab first leaves only the chosen one selected.
    deselectAll();
    switch (tab) {
      case MENU:
        profileTab.setSelected(true);
        break;
      case SEARCH:
        searchTab.setSelected(true);
        break;
      case SEARCH_PRIVATE:
        privateTab.setSelected(true);
        break;
      case CREATE:
        createTab.setSelected(true);
        break;
    }
  }

  void deselectAll() {
    profileTab.setSelected(false);
    searchTab.setSelected(false);
    privateTab.setSelected(false);
    createTab.setSelected(false);
  }

  public void updateLabels() {
        profileTab.setText(app.getTranslator().translate("Profile"));
        searchTab.setText(app.getTranslator().translate("Opened"));
        privateTab.setText(app.getTranslator().translate("Private"));
        createTab.setText(app.getTranslator().translate("Create game"));
  }

  public void setAlertVisible(boolean visible){
    alertImage.setVisible(visible);
  }
}
