package com.qualevel.gamesdk.billing;

import com.sylavik.sdk.data.HttpRequestEntity;

import java.util.HashMap;

/**
 * Keeps the pending delivery requests as files named by their order id in one folder.
 */
public class SerializableHandle {

	public static boolean saveSerialzableObject(String rootPath, String orderId, HttpRequestEntity entity) {
		// saveDataToFile adds the separator itself
		return FileUtils.saveDataToFile(rootPath, orderId, entity);
	}

	public static HashMap<String, HttpRequestEntity> readSerialzableObjects(String rootPath) {
		return FileUtils.getAllFileFromFolder(rootPath + FileUtils.SLASH);
	}

	public static boolean delSerialzableObject(String rootPath, String orderId) {
		return FileUtils.delFileFromFolder(rootPath + FileUtils.SLASH, orderId);
	}
}
