/*
 * Empty Retrofit interface with no endpoints, for which SafeBoxManager still creates a proxy.
 */
package cloud.cyvizo.api;

public interface VerificationApi {
}
