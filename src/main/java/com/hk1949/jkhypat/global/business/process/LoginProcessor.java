/*
 * Builds the cache path of the last logged-in user from FileConfig.PATH_CACHE plus the fixed name
 * LastLoginUser.
 */
package com.hk1949.jkhypat.global.business.process;

import com.hk1949.config.file.FileConfig;

public class LoginProcessor
{
	public static String getLastLoginUserCacheName()
	{
		return FileConfig.PATH_CACHE + "LastLoginUser";
	}
}
