/*
 * Looks up Android resource ids by name through reflection on the generated R class of the package
 * named by AtlasGameSDK.PACKAGENAME. Code can therefore find resources without compile-time
 * references to that R class. Each public getter appends a resource type to PACKAGENAME, giving a
 * nested class name such as <package>.R$layout. The private getResourceId then reads the named
 * static int field from that class.
 */
package com.sylavik.sdk.utils;

import android.content.Context;

import com.mimetra.sdk.platform.AtlasGameSDK;

import java.lang.reflect.Field;

public class ResourceMans {

	/**
	 * The trailing R$ is the binary-name separator for nested classes, which Class.forName
	 * requires.
	 */
	public static String PACKAGENAME = AtlasGameSDK.PACKAGENAME + ".R$";

	/**
	 * The context argument is not read; the result depends only on PACKAGENAME and the name.
	 */
	public static int getLayoutId(Context context, String name) {

		String type = PACKAGENAME + "layout";
		return getResourceId(type, name);

	}

	/**
	 * 通过反射读取 R 内部类中的资源 id，失败时返回 0
	 */
	private static int getResourceId(String className,String fieldName) {

		int resourceId = 0;

		Class<?> cls = null;
		try {
			cls = Class.forName(className);
			if (cls != null) {
						Field field = null;
						try {
							field = cls.getDeclaredField(fieldName);
							if (field != null) {
								// The field is static, so getInt is passed null as the instance.
								resourceId = field.getInt(null);
							}
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		return resourceId;
	}

	public static int getStringId(Context context, String name) {

		String type = PACKAGENAME + "string";
		return getResourceId(type, name);

	}

	public static int getDrawableId(Context context, String name) {

		String type = PACKAGENAME + "drawable";
		return getResourceId(type, name);

	}

	public static int getStyleId(Context context, String name) {

		String type = PACKAGENAME + "style";
		return getResourceId(type, name);

	}

	/**
	 * This public overload searches R$id. The two-string overload is the private worker shared by
	 * every getter.
	 */
	public static int getResourceId(Context context, String name) {
		String type = PACKAGENAME + "id";
		return getResourceId(type, name);

	}
	public static int getColorId(Context context, String name) {
		String type = PACKAGENAME + "color";
		return getResourceId(type, name);

	}

	public static int getArrayId(Context context, String name) {
		String type = PACKAGENAME + "array";
		return getResourceId(type, name);

	}

	public static int getAnimId(Context context, String name) {
		String type = PACKAGENAME + "anim";
		return getResourceId(type, name);

	}

}
