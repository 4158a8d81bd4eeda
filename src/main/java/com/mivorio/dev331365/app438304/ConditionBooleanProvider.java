/*
 * BooleanProvider that asks the ShareActionProvider's condition whether it is enabled, answering
 * false when no condition is set.
 */
package com.mivorio.dev331365.app438304;

final class ConditionBooleanProvider implements BooleanProvider {
    final ShareActionProvider provider;

    ConditionBooleanProvider(ShareActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public final boolean isEnabled() {
        if (this.provider.condition != null) {
            return this.provider.condition.isEnabled();
        }
        return false;
    }
}
