package com.mivorio.dev331365.app438304;

/**
 * Holds the ad manager whose networks a refresh checks.
 */
final class AdController {
    /**
     * Made once with the controller, so every refresh reaches the same manager.
     */
    final AdManager adManager = new AdManager();
}
