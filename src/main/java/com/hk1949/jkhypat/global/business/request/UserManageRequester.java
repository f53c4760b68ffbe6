/*
 * Saves and reads back the last successfully logged-in Person through FileStorage, at the path
 * built by LoginProcessor, with no memory layer.
 */
package com.hk1949.jkhypat.global.business.request;

import com.hk1949.baselib.file.FileStorage;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.process.LoginProcessor;

public class UserManageRequester
{
	/**
	 * 缓存最后一次登录成功的用户
	 * 
	 * @param loginPerson
	 */
	public void saveLastLoginUser(Person loginPerson)
	{
		FileStorage.save(LoginProcessor.getLastLoginUserCacheName(), loginPerson);
	}

	/**
	 * 返回最后一次登录成功的用户
	 * 
	 * @return
	 */
	public Person getLastLoginUser()
	{
		return (Person)FileStorage.readObject(LoginProcessor.getLastLoginUserCacheName());
	}
}
