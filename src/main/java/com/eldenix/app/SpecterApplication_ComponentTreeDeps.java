package com.eldenix.app;

/**
 * Marker class for Hilt's aggregated component tree.
 */
public final class SpecterApplication_ComponentTreeDeps {
}
