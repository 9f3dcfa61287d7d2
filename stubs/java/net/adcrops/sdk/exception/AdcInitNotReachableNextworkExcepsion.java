// Stand-in for the adcrops SDK's no-network exception (checked; named as the code spells it), as OfficialView catches it.
package net.adcrops.sdk.exception;

public class AdcInitNotReachableNextworkExcepsion extends Exception {
}
