/*
 * Immutable triple of renderer, vendor and version. matches compares each non-null part with
 * exact, case-sensitive equals, and a null part accepts any value, including null. For example, a
 * rule (null, v, null) matches every renderer and version from vendor v.
 */
package com.norratia.android.devicewhitelist;

/**
 * A GL renderer the recorder must not run on; a null part matches any value.
 */
public final class RendererRule {
    public final String renderer;
    public final String vendor;
    public final String version;

    public RendererRule(String renderer, String vendor, String version) {
        this.renderer = renderer;
        this.vendor = vendor;
        this.version = version;
    }

    public boolean matches(String renderer, String vendor, String version) {
        return (this.renderer == null || this.renderer.equals(renderer))
                && (this.vendor == null || this.vendor.equals(vendor))
                && (this.version == null || this.version.equals(version));
    }
}
