// Stand-in for the adcrops SDK's security exception (checked), as OfficialView catches it.
package net.adcrops.sdk.exception;

public class AdcSecurityException extends Exception {
}
