/*
 * Static helpers that store one Java-serialized object per file, with the file name as its key.
 * Writes create missing parent folders and replace earlier content; single reads return null, and
 * bulk loads skip the entry, when a file is missing or cannot be read.
 */
package com.qualevel.gamesdk.billing;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 本地文件操作工具类，用于序列化写入删除序列化的实体对象
 *
 */
public class FileUtils {
	
	/**
	 * The path separator. saveDataToFile puts it between folder and name; the other methods take
	 * a folder that already ends with it.
	 */
	public static final String SLASH = "/";

	/**
	 * 创建文件，父目录不存在时一并创建
	 * @param file
	 */
	public static boolean createObjectFile(File file){
		// Returns true unless an IOException occurs, including when the file already existed and
		// createNewFile made nothing new.
		boolean createFile = false;
		try {
			File mFile = file.getParentFile();
			if(!mFile.exists()) mFile.mkdirs();
			file.createNewFile();
			createFile = true;
		} catch (IOException e) {}
		return createFile;
	}
	
	/**
	 * 写入实体对象
	 * @param filePath
	 * @param fileName
	 * @param data
	 */
	public static boolean saveDataToFile(String filePath,String fileName,Object data){
		boolean isSuccess = false;
		String fullPath = filePath+SLASH+fileName;
		File file = new File(fullPath);
		// An empty folder or name, or a file that neither exists nor can be created, gives false
		// without writing.
		if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName) || 
				(!file.exists() && !createObjectFile(file))){
			return isSuccess;
		}
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			file = new File(fullPath);
			// FileOutputStream truncates, so the new object replaces any earlier content.
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.close();
			fos.close();
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) oos.close();
				if (fos != null) fos.close();
			} catch (IOException e) {}
		}
		return isSuccess;
	}
	
	public static Object readDataFromFile(String filePath,String fileName){
		Object data = null;
		
		// Empty arguments or a missing file give null; so does any stream or class-loading error
		// below, which is only printed.
		if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)){
			return data;
		}
		String fullPath = filePath+fileName;
		File file = new File(fullPath);
		if(!file.exists()) return data;
		
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			data = ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
					ois.close();
				} catch (Exception e) {}
			}
		}
		
		return data;
	}
	
	public static boolean delFileFromFolder(String folder,String fileName)
    {
        boolean delSuccess = false;
        if(TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)){
            return delSuccess;
        }
        String fullPath = folder+fileName;
        File file = new File(fullPath);
        if(!file.exists()) {
            return delSuccess;
        }

        // The result is true whenever the file existed, whatever delete() returns.
        file.delete();
        delSuccess = true;
        return delSuccess;
    }
	
	/**
	 * 从某一个文件路径下，获取所有序列化实体
	 * @param filePath
	 */
	public static <E> HashMap<String,E> getAllFileFromFolder(String filePath){
		HashMap<String,E> objectMap = new HashMap<String,E>();
		File file = new File(filePath);
		File[] files = file.listFiles();  
		// The same folder string is listed here and then prefixed to each file name by
		// readDataFromFile, so it must end with SLASH for the reads to succeed; files that read as
		// null are left out.
		for (int i = 0; i < files.length; i++) {
		    if (files[i].isFile() && files[i].exists()) {//如果文件存在  
		    	// Unchecked cast: a stored object of another type surfaces only when the caller
		    	// uses it as E.
		    	E data = (E) readDataFromFile(filePath,files[i].getName());
		    	if(data != null)
		    		objectMap.put(files[i].getName(), data);
		    }
		}
		return objectMap;
	}
}
