package com.eldenix.app;

/**
 * Generated Hilt injector interface for MainActivity.
 */
public interface MainActivity_GeneratedInjector {
    /**
     * ActivityC extends this, so MainActivity is injected from its activity-level component.
     */
    void injectMainActivity(MainActivity mainActivity);
}
