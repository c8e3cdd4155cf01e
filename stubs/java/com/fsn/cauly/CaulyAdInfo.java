/* Plain stand-in for the Cauly SDK (not served here): the app code an ad is asked for with. */
package com.fsn.cauly;

public class CaulyAdInfo {
	final String appCode;

	CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}
}
