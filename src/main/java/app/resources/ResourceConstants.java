/*
 * Holds one fixed integer identifier as a public compile-time constant.
 */
package app.resources;

public final class ResourceConstants {
    public static final int resourceId = 2131558429;
}
