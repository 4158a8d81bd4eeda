/*
 * Single-method interface answering whether something is enabled; ConditionBooleanProvider
 * implements it.
 */
package com.mivorio.dev331365.app438304;

public interface BooleanProvider {
    boolean isEnabled();
}
