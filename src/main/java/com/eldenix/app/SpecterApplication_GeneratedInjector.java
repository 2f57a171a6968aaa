package com.eldenix.app;

/**
 * Generated Hilt injector interface for SpecterApplication.
 * This provides the injection point for the application class.
 */
public interface SpecterApplication_GeneratedInjector {
    /**
     * SingletonC extends this, so the application is injected from the root component.
     */
    void injectSpecterApplication(SpecterApplication specterApplication);
}
