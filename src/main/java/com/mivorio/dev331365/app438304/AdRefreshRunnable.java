/*
 * Runnable that, when run, calls checkAllNetworksAgain and then checkAllNetworks on the AdManager
 * of the AdController it was given.
 */
package com.mivorio.dev331365.app438304;

final class AdRefreshRunnable implements Runnable {
    final AdController manager;

    AdRefreshRunnable(AdController manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.adManager.checkAllNetworksAgain();
        this.manager.adManager.checkAllNetworks();
    }
}
