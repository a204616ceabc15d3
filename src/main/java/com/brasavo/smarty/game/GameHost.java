package com.brasavo.smarty.game;

/**
 * Runs a game for the players of one device: {@link GameLocalHost} on the starting player's
 * device, {@link SmartyGameRemoteHost} on the others.
 */
public interface GameHost {

    GameState getGameState();

    void start();

    OnFinishListener getOnFinishListener();

    void setOnFinishListener(OnFinishListener onFinishListener);

    interface OnFinishListener {
        /**
         * Called once the game is finished and every player of this host has quit it.
         */
        void onFinish(GameHost gameHost);
    }
}
