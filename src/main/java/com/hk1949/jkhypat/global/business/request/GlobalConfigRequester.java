/*
 * Reads and writes app-wide settings and session data through syncBusinessRequester. The flags and
 * the app version live in the config SharedPreferences, the token in the global-data
 * SharedPreferences, and the main Person and the current location in files. Token, person and
 * location also go through an in-memory layer. Their getters check memory first, fall back to
 * persistent storage and copy any hit into memory, while their setters write both layers. Every
 * method synchronizes on the instance, so a read-then-cache step cannot interleave with a write
 * made through the same instance.
 */
package com.hk1949.jkhypat.global.business.request;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.data.file.FileStoragePath;
import com.hk1949.jkhypat.global.data.model.HKLocation;
import com.hk1949.jkhypat.global.data.sharedpreferences.SPStorageKey;

public class GlobalConfigRequester extends BusinessRequester
{
	/**
	 * 应用是否调试中
	 * 
	 * @return
	 */
	public synchronized boolean isDebugMode(Context context)
	{
		// False until setDebugMode stores a value.
		return syncBusinessRequester.readBooleanFromSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_is_global_debug", false);
	}

	/**
	 * 设置应用功能的调试状态
	 * 
	 * @param isDebug
	 */
	public synchronized void setDebugMode(Context context, boolean isDebug)
	{
		syncBusinessRequester.saveToSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_is_global_debug", isDebug);
	}

	/**
	 * 读取上次运行的版本
	 * 
	 * @param context
	 * @return
	 */
	public synchronized String getVersionOfLastRunApp(Context context)
	{
		// Returns an empty string when no version has been stored yet.
		return syncBusinessRequester.readStringFromSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_app_version", "");
	}

	/**
	 * 设置当前应用运行的版本
	 * 
	 * @param context
	 * @param version
	 */
	public synchronized void setCurrentRunVersion(Context context, String version)
	{
		syncBusinessRequester.saveToSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_app_version", version);
	}

	/**
	 * 应用是否第一次安装
	 * 
	 * @param context
	 * @return
	 */
	public synchronized boolean isFirstInstall(Context context)
	{
		// Defaults to true, so it stays true until setFirstInstall(context, false) is called.
		return syncBusinessRequester.readBooleanFromSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_is_first_install", true);
	}

	/**
	 * 设置应用是第一次安装
	 * 
	 * @param context
	 * @param isFirstInstall
	 */
	public synchronized void setFirstInstall(Context context, boolean isFirstInstall)
	{
		syncBusinessRequester.saveToSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_is_first_install", isFirstInstall);
	}

	/**
	 * 保存用户的token
	 * 
	 * @param context
	 * @param token
	 */
	public synchronized void setToken(Context context, String token)
	{
		// Kept in memory and in the global-data preferences, not in the config preferences that
		// hold the flags.
		syncBusinessRequester.saveToMemory("key_token", token);
		syncBusinessRequester.saveToSharedPreferences(context, SPStorageKey.getGlobalDataSharedPreferencesName(), "key_token", token);
	}

	/**
	 * 获得当前用户的token
	 * 
	 * @param context
	 * @return
	 */
	@Nullable
	public synchronized String getToken(Context context)
	{
		// Memory is checked first; on a miss the persisted token is copied into memory so later
		// calls skip the preference read. Returns null when neither layer holds a token.
		String token = (String)syncBusinessRequester.readFromMemory("key_token");
		Log.w("O_O", "token : memory have : " + (token == null ? "空null" : "value"));
		if (token == null)
		{
			Log.w("O_O", "token : memory not have, read shared preferences");
			token = syncBusinessRequester.readStringFromSharedPreferences(context, SPStorageKey.getGlobalDataSharedPreferencesName(), "key_token", null);
			if (token != null)
			{
				Log.w("O_O", "token : shared preferences have, write to memory");
				syncBusinessRequester.saveToMemory("key_token", token);
			}
		}
		return token;
	}

	/**
	 * 获得当前登录用户
	 * 
	 * @return
	 */
	@Nullable
	public synchronized Person getMainPerson()
	{
		// Same memory-then-file lookup as the token, reading the Person stored at
		// PATH_MAIN_PERSON.
		return getPerson("key_main_person", FileStoragePath.PATH_MAIN_PERSON);
	}

	/**
	 * 保存当前登录用户
	 * 
	 * @param mainPerson
	 */
	public synchronized void setMainPerson(Person mainPerson)
	{
		setPerson("key_main_person", FileStoragePath.PATH_MAIN_PERSON, mainPerson);
	}

	@Nullable
	private synchronized Person getPerson(String memoryKey, String filePath)
	{
		Log.w("O_O", "getPerson , memoryKey : " + memoryKey + " , filePath : " + filePath);
		// Whatever is stored under memoryKey, or in filePath, is cast to Person, so any other type
		// throws ClassCastException; a file hit is cached under memoryKey.
		Person loginPerson = (Person)syncBusinessRequester.readFromMemory(memoryKey);
		if (loginPerson == null)
		{
			Log.w("O_O", "getPerson , memory not have, read file");
			loginPerson = (Person)syncBusinessRequester.readObjectFromFile(filePath);
			if (loginPerson != null)
			{
				Log.w("O_O", "getPerson : file have, write to memory");
				syncBusinessRequester.saveToMemory(memoryKey, loginPerson);
			}
		}
		return loginPerson;
	}

	private synchronized void setPerson(String memoryKey, String filePath, Person person)
	{
		// A null key or path skips that layer, so a caller can write to memory only or to the file
		// only.
		if (memoryKey != null)
		{
			syncBusinessRequester.saveToMemory(memoryKey, person);
		}
		if (filePath != null)
		{
			syncBusinessRequester.saveToFile(filePath, person);
		}
	}

	/**
	 * 获得摇一摇是否可以震动提醒
	 * 
	 * @param context
	 * @return
	 */
	public synchronized boolean isShakeFeedbackEnable(Context context)
	{
		// Enabled by default when never set.
		return syncBusinessRequester.readBooleanFromSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_shake_feedback_enable", true);
	}

	/**
	 * 设置摇一摇可以进行震动提醒
	 * 
	 * @param context
	 * @param isEnable
	 */
	public synchronized void setShakeFeedbackEnable(Context context, boolean isEnable)
	{
		syncBusinessRequester.saveToSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_shake_feedback_enable", isEnable);
	}

	/**
	 * 用户是否操作过震动提醒设置
	 * 
	 * @param context
	 * @return
	 */
	public synchronized boolean isShakeFeedbackEnableOperated(Context context)
	{
		// False until setShakeFeedbackEnableOperated records it.
		return syncBusinessRequester.readBooleanFromSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_shake_feedback_enable_operated", false);
	}

	/**
	 * 标志用户是否操作过震动提醒设置
	 * 
	 * @param context
	 * @param isOperated
	 */
	public synchronized void setShakeFeedbackEnableOperated(Context context, boolean isOperated)
	{
		syncBusinessRequester.saveToSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_shake_feedback_enable_operated", isOperated);
	}

	/**
	 * 获取本地存储的城市、省市区
	 * 
	 * @return
	 */
	@Nullable
	public synchronized HKLocation getCurrentLocation()
	{
		// Same memory-then-file pattern as getPerson, using key_current_location and
		// PATH_CURRENT_LOCATION.
		HKLocation location = (HKLocation)syncBusinessRequester.readFromMemory("key_current_location");
		if (location == null)
		{
			location = (HKLocation)syncBusinessRequester.readObjectFromFile(FileStoragePath.PATH_CURRENT_LOCATION);
			if (location != null)
			{
				syncBusinessRequester.saveToMemory("key_current_location", location);
			}
		}
		return location;
	}

	/**
	 * 保存本地存储的城市、省市区
	 * 
	 * @param hkLocation
	 */
	public synchronized void setCurrentLocation(HKLocation hkLocation)
	{
		if ("key_current_location" != null)
		{
			// Writes memory and then the file, mirroring setPerson.
			syncBusinessRequester.saveToMemory("key_current_location", hkLocation);
		}
		if (FileStoragePath.PATH_CURRENT_LOCATION != null)
		{
			syncBusinessRequester.saveToFile(FileStoragePath.PATH_CURRENT_LOCATION, hkLocation);
		}
	}

	/**
	 * 判断所在地域是否是手动选择的结果
	 *
	 * @param context
	 * @return
	 */
	public synchronized boolean isLocationManualChanged(Context context)
	{
		// False until set, so by default the location counts as not manually chosen.
		return syncBusinessRequester.readBooleanFromSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_location_manual_changed", false);
	}

	/**
	 * 设置所在地域是否是手动选择的结果
	 *
	 * @param context
	 * @param manualChanged
	 */
	public synchronized void setLocationManualChanged(Context context, boolean manualChanged)
	{
		syncBusinessRequester.saveToSharedPreferences(context, SPStorageKey.getConfigSharedPreferencesName(), "key_location_manual_changed", manualChanged);
	}
}
