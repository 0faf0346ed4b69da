package app.sync.cache;

import app.async2.Lifecycle;

/**
 * Declares nothing itself, so it relies wholly on what Lifecycle provides.
 */
public class NullTaskCache implements Lifecycle {
}
