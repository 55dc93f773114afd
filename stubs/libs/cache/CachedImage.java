/*
 * Stand-in for the legacy image cache (no public library has it): type only.
 */
package cache;

public class CachedImage {
}
