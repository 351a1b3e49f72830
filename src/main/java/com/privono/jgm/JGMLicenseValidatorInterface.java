/*
 * Callback through which the license checker reports each outcome with its signed data and
 * signature.
 */
package com.privono.jgm;

public interface JGMLicenseValidatorInterface 
{
	public void licenseCheckPassed(boolean b, String data, String sign);
}
