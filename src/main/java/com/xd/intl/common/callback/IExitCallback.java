/*
 * The game's exit hook: called when the user declines the agreements, so the game can quit.
 */
package com.xd.intl.common.callback;

public interface IExitCallback {
    void onExit();
}
