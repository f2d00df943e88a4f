package com.welmemex.msmedia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	
	/**
	 * 根据key和文件路径读取Properties中的value
	 * 
	 * @param key
	 * @param dirPath
	 * @param fileName
	 * @return 
	 * @throws IOException
	 */
	public static String getValue(String key, String dirPath, String fileName) throws IOException {
		Properties pro = getProperties(dirPath, fileName);
		return pro.getProperty(key);
	}
	
	public static String getValue(String key, InputStream inputStream) throws IOException {
		Properties pro = getProperties(inputStream);
		return pro.getProperty(key);
	}
	
	/**
	 * 根据key和文件路径设置Properties中的value和key
	 * 
	 * @param key
	 * @param value
	 * @param dirPath
	 * @param fileName
	 * @throws IOException
	 */
	public static void setValue(String key, String value, String dirPath, String fileName) throws IOException {
		// Read before opening the output stream: FileOutputStream truncates the file, so loading
		// it afterwards would lose every existing entry.
		Properties pro = getProperties(dirPath, fileName);
		FileOutputStream out = new FileOutputStream(dirPath + File.separator + fileName);
		pro.setProperty(key, value);
		pro.store(out, null);
		out.close();
	}
	
	/**
	 * 根据InputStream获取Properties
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static Properties getProperties(InputStream inputStream) throws IOException {
		Properties pro = new Properties();
		pro.load(inputStream);
		// This also closes the caller's stream, so the stream cannot be reused after this call.
		inputStream.close();
		return pro;
	}

	/**
	 * 根据路径获取Properties
	 * 
	 * @param dirPath
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static Properties getProperties(String dirPath, String fileName) throws IOException {
		// getFile creates a missing file, so an absent file reads as empty and getValue returns
		// null instead of throwing.
		FileInputStream inputStream = new FileInputStream(getFile(dirPath, fileName));
		return getProperties(inputStream);
	}

	/**
	 * 获取file文件，如果文件么有创建，则创建
	 * 
	 * @param dirPath 文件夹路径
	 * @param fileName 文件路径
	 * @throws IOException
	 */
	public static File getFile(String dirPath, String fileName) throws IOException {
		File configFile = new File(dirPath);
		if (!configFile.exists())
			configFile.mkdir();
		String filePath = dirPath + "/" + fileName;
		File config = new File(filePath);
		if (!config.exists())
			config.createNewFile();
		return config;
	}

}
