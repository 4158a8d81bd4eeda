/*
 * Single-method interface reporting whether a condition is enabled.
 */
package com.mivorio.dev331365.app438304;

public interface Condition {
    boolean isEnabled();
}
