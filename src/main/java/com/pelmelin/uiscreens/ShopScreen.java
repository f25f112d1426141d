/*
 * Shows two rows under the title: Buy credits calls requestShop, and Back goes to the create form.
 */
package com.pelmelin.uiscreens;

import com.badlogic.gdx.Gdx;

/**
 * The shop, opened from the create form when the credits do not cover the buy-in. Buying goes
 * through the billing service; Back returns to the create form.
 */
public class ShopScreen extends TitledScreen {
    @Override
    protected void back() {
        app.setScreen(app.createGameScreen);
    }

    @Override
    public void show() {
        super.show();
        addTitle("Shop");
        addButton(1, 0, 1, app.getTranslator().translate("Buy credits"), this::requestShop);
        addButton(2, 0, 1, app.getTranslator().translate("Back"), this::back);
    }

    /**
     * Asks the billing service for credits. The answer is posted, so when the create form calls
     * this right before opening the shop it shows over the shop.
     */
    public void requestShop() {
        // Posting moves the purchase to a later frame; since purchase always answers false, the
        // user sees the translated Not available toast.
        Gdx.app.postRunnable(() -> {
            if (!BillingStandIn.purchase("credits")) {
                app.getPlatform().showToast(app.getTranslator().translate("Not available"), false);
            }
        });
    }
}
