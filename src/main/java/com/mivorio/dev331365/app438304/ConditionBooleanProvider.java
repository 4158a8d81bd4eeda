package com.mivorio.dev331365.app438304;

/**
 * Reports the provider's condition as a boolean, treating a missing condition as disabled.
 */
final class ConditionBooleanProvider implements BooleanProvider {
    final ShareActionProvider provider;

    private ConditionBooleanProvider(ShareActionProvider provider) {
        this.provider = provider;
    }

    /**
     * The byte marker is ignored and only selects this package-visible constructor.
     */
    ConditionBooleanProvider(ShareActionProvider provider, byte marker) {
        this(provider);
    }

    @Override // com.mivorio.dev331365.app438304.BooleanProvider
    public final boolean isEnabled() {
        boolean enabled;
        // With no condition attached the result is false, never an exception.
        if (this.provider.condition != null) {
            Condition condition = this.provider.condition;
            ShareActionProvider shareProvider = this.provider;
            enabled = condition.isEnabled();
        } else {
            enabled = false;
        }
        return enabled;
    }
}
