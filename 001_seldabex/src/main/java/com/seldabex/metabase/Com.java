/*
 * Native entry points that set up (init) and tear down (uninit) the native layer; MetaBase calls
 * init before creating an IMSAdminBase and uninit in finalize.
 */
package com.seldabex.metabase;

public class Com
{
	public static native void init()
			throws MetaBaseException;

	public static native void uninit();
}
