/*
 * Holds the app's custom push message permission name as a constant.
 */
package com.zalvilio.ehealth.check;

public final class Manifest {

	public static final class permission {

		public static final String JPUSH_MESSAGE = "com.zalvilio.ehealth.check.permission.JPUSH_MESSAGE";
	}
}
