/*
 * Adds no members; implementing it means implementing MediaCallback.
 */
package com.mivorio.dev331365.app438304;

public interface MediaListener extends MediaCallback {
}
