/*
 * Manages the app's files under the external storage folder LinkerData/download: it decrypts
 * downloaded songs from temp/ into downloaded/ and lists them as SongBean entries, caches remote
 * photos as PNG files under a folder named by RuntimeVariable.version, and stores splash and
 * program data there as JSON text via Gson. getPhoto works with savePhotoToSdCard and
 * convertToBitmap around the shared map RuntimeVariable.programBitmaps, which maps photo file
 * names to local paths. The load and save pairs for SplashBean and ProgramBean share the same
 * version-based file paths, so a changed RuntimeVariable.version points them at a different
 * folder. It also has small string, date and MD5 helpers.
 */
package com.welmemex.msmedia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvitor.msmedia.bean.ProgramBean;
import com.solvitor.msmedia.bean.SplashBean;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.bean.SongBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileOperator {
	/**
	 * Root of all version-based paths below; it is read from external storage once, when the
	 * object is built.
	 */
	public String baseDir = Environment.getExternalStorageDirectory().getPath()
			+ "/LinkerData/download/";

	static final int BUFFERLEN = 512;
	static final byte[] KEYVALUE = "KEYVALUE_PLACEHOLDER"
			.getBytes();
	private final String TAG = getClass().getSimpleName();

	private Gson gson = new Gson();

	/**
	 * 创建SD卡分类文件夹
	 */
	public int createSDCardDir(String dir) {
		// Returns 1 when storage is mounted, whether or not the folder already existed, and -1
		// when storage is unavailable, in which case nothing is created.
		int flag = -1;
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			// 获取到这个SD卡的目录
			// 路径就是这个/sdcard/LinkerData/download/<dir>
			File sdcardDir = Environment.getExternalStorageDirectory();

			String path = sdcardDir.getPath() + "/LinkerData/download/" + dir;
			File path1 = new File(path);
			// 判断是否有这个文件夹
			if (!path1.exists()) {
				// 若不存在，创建目录，可以在应用启动的时候创建
				path1.mkdirs();

			}
			flag = 1;
		}
		return flag;
	}

	/**
	 * 递归收集文件，生成歌曲列表
	 */
	public void getFileNameList(File[] baseFiles, List<SongBean> songBeansList) {

		// Walks folders depth-first; a null array, as listFiles gives for an unreadable folder, is
		// skipped rather than failing.
		if (baseFiles != null) {
			for (File file : baseFiles) {
				if (file.isDirectory()) {
					File[] fileList = file.listFiles();
					getFileNameList(fileList, songBeansList);
				} else {
					String fileName = file.getName();

					SongBean songBean = new SongBean();
					songBean.setName(fileName);
					// The URL is built from the bare file name under downloaded/, whatever
					// subfolder the file was actually found in.
					songBean.setUrl(Environment.getExternalStorageDirectory()
							.getPath() + "/LinkerData/download/downloaded/"
							+ fileName);
					songBeansList.add(songBean);

				}

			}
		}

	}

	/**
	 * 从路径中得到文件名称的方法
	 */
	public String getFileName(String path) {

		int start = 0;
		int end = 0;
		String s = "";
		if (path == null) {

			return null;

		}

		else {

			start = path.lastIndexOf("/");
			end = path.lastIndexOf("?");
			if (start >= 0) {
				s = path.substring(start + 1);
				if (end >= 0) {
					s = path.substring(start + 1, end);
				}

			}

		}

		return s;

	}

	/**
	 * 取日期字符串中“年”之后的部分
	 */
	public String getWeatherDate(String days) {

		int start = 0;
		int end = 0;
		String s = "";
		if (days == null) {

			return null;

		}

		else {

			// Keeps the text after the last "年"; for example, "2014年5月6日" gives "5月6日", and a
			// string without "年" gives "".
			start = days.lastIndexOf("年");
			end = days.lastIndexOf("?");
			if (start >= 0) {
				s = days.substring(start + 1);
				if (end >= 0) {
					s = days.substring(start + 1, end);
				}

			}

		}

		return s;

	}

	/*
	 * 将时间转为yyyy-MM-dd格式的字符串
	 */
	public String toString(Date data) {
		SimpleDateFormat formater = new SimpleDateFormat();
		formater.applyPattern("yyyy-MM-dd");
		String nowTime = formater.format(data);
		return nowTime;
	}

	/**
	 * 文件复制到指定文件夹
	 */
	public SongBean CopyFile(String fileName) throws Exception {

		SongBean songbean = new SongBean();

		File inFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/LinkerData/download/temp/" + fileName);

		// The downloaded/ folder must exist before the output stream is opened, or opening it
		// fails.
		createSDCardDir("downloaded");
		File outFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/LinkerData/download/downloaded/", fileName);

		// Decodes temp/<fileName> into downloaded/<fileName> and only then deletes the temp copy,
		// so an exception while decoding leaves the temp file in place.
		xorEn(inFile, outFile);
		inFile.delete();

		songbean.setName(fileName);
		songbean.setUrl(Environment.getExternalStorageDirectory().getPath()
				+ "/LinkerData/download/downloaded/" + fileName);

		return songbean;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {

		if (file.isFile()) {
			file.delete();
			return;
		}

		// Children are removed first because File.delete removes only empty folders.
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				deleteFile(childFiles[i]);
			}
			file.delete();
		}

	}

	/**
	 * xor解密
	 * 
	 * @param inFile
	 *            源文件
	 * @param outFile
	 *            解密之后文件
	 * @throws Exception
	 */
	public void xorEn(File inFile, File outFile) throws Exception {
		FileInputStream fins = new FileInputStream(inFile);
		FileOutputStream fos = new FileOutputStream(outFile);

		byte[] bs = new byte[1024];
		int len = 0;

		while ((len = fins.read(bs)) != -1) {
			for (int i = 0; i < len; i++) {
				// Each byte is XORed with 0x12, so running the same method on its output gives
				// back the input bytes.
				bs[i] ^= 0x12;
			}

			fos.write(bs, 0, len);
		}

		fos.close();
		fins.close();
	}

	/**
	 * md5加密
	 * 
	 * @param val
	 * @return
	 */
	public String md5(String val) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
			return "";
		}

		// Each char is reduced to its low 8 bits before hashing, so characters above 255 do not
		// hash as their UTF-8 bytes would.
		char[] chars = val.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}

		byte[] md5Bytes = md5.digest(bytes);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns signed bytes into 0 to 255, and values below 16 get a
			// leading zero; for example, byte 0x0a becomes "0a", so the result is always 32 hex
			// characters.
			int val2 = ((int) md5Bytes[i]) & 0xff;
			if (val2 < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val2));
		}

		return hexValue.toString();
	}

	public void loadPhotosPath(Map<String, String> photoMap) {
		String photoDir = baseDir + RuntimeVariable.version + "/photos";
		try {
			File dir = new File(photoDir);
			// A missing folder is created and leaves the map unchanged; otherwise each file is
			// mapped from its name to its absolute path.
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				File[] photos = dir.listFiles();
				for (File photo : photos) {
					try {
						String filePath = photo.getAbsolutePath();
						String id = filePath.substring(filePath
								.lastIndexOf("/") + 1);
						photoMap.put(id, filePath);
					} catch (Exception e) {
						Log.i(TAG, "loadProgramBitmap", e);
					}
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "loadProgramBitmap", e);
		}
	}

	/**
	 * 将图片写入sdcard当中
	 */
	public String savePhotoToSdCard(String photoId, Bitmap bitmap) {
		String parentDir = baseDir + RuntimeVariable.version + "/photos/";
		String photoFilePath = parentDir + photoId;
		FileOutputStream fOut = null;
		try {
			File file = new File(photoFilePath);
			// An existing file is assumed to be the same photo and is returned without being
			// rewritten.
			if (file.exists()) {
				return photoFilePath;
			}

			file.createNewFile();
			fOut = new FileOutputStream(photoFilePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
		} catch (Exception e) {
			Log.e(TAG, "save photo", e);
			// A null return tells getPhoto that nothing was cached.
			return null;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					Log.e(TAG, "loadProgramBitmap", e);
				}
			}
		}
		return photoFilePath;
	}

	/**
	 * 获取图片
	 */
	public Bitmap getPhoto(String photoUrl) {
		Bitmap bitmap = null;
		// Only strings containing "http" are handled; anything else returns null.
		if (CollectionUtil.isNotEmptyString(photoUrl)
				&& photoUrl.contains("http")) {
			Map<String, String> bitmapMap = RuntimeVariable.programBitmaps;

			new RomoteFileLoader();

			// The cache key is the last path segment of the URL, the same name savePhotoToSdCard
			// uses for the file.
			String photoKey = photoUrl
					.substring(photoUrl.lastIndexOf("/") + 1);
			/* 如果缓存中有则从本地文件获取，如果没有则从远程加载 */
			if (bitmapMap.containsKey(photoKey)) {
				String cache = bitmapMap.get(photoKey);
				// A cache hit decodes the local file and does not check that the file still
				// exists; decodeFile gives null if it cannot be read.
				bitmap = convertToBitmap(cache);

			} else {
				bitmap = RomoteFileLoader.returnBitMap(photoUrl);
				/* 如果加载图片成功，则写入本地 */
				if (bitmap != null) {
					String cachePath = savePhotoToSdCard(photoKey, bitmap);
					/* 如果路径不为空，则表明图片被写入成功 */
					if (CollectionUtil.isNotEmptyString(cachePath)) {
						/* 将缓存放入内存 */
						bitmapMap.put(photoKey, cachePath);
					}
				}
			}
		}
		return bitmap;
	}

	public Bitmap convertToBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Full-size decode: real pixels are loaded (not just bounds) with no downsampling.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		Bitmap avatar = BitmapFactory.decodeFile(path, opts);
		return avatar;
	}

	/**
	 * 加载广告的基本信息
	 */
	public SplashBean loadSplashBean() {
		String splashPath = baseDir + RuntimeVariable.version + "/splash.txt";
		SplashBean splashBean = null;
		String splashJsonStr = loadFromLocal(splashPath);
		// Gives null when the file is missing, empty or not parseable as a SplashBean.
		if (CollectionUtil.isNotEmptyString(splashJsonStr)) {
			try {
				splashBean = gson.fromJson(splashJsonStr,
						new TypeToken<SplashBean>() {
						}.getType());
			} catch (Exception e) {
				Log.e(TAG, "loadSpalshJsonString", e);
			}
		}
		return splashBean;
	}

	public void saveSplashBean(SplashBean splashBean) {
		String splashBeanPath = baseDir + RuntimeVariable.version
				+ "/splash.txt";
		writerToSdCard(splashBean, splashBeanPath);
	}

	public void saveProgramBean(ProgramBean programBean) {
		String programBeanPath = baseDir + RuntimeVariable.version
				+ "/programs.txt";
		writerToSdCard(programBean, programBeanPath);
	}

	/**
	 * Mirror of loadSplashBean for programs.txt: null when the file is missing, empty or
	 * unparseable.
	 */
	public ProgramBean loadPrograms() {
		ProgramBean programBean = null;
		String programSdPath = baseDir + RuntimeVariable.version
				+ "/programs.txt";
		String programJsonStr = loadFromLocal(programSdPath);
		if (CollectionUtil.isNotEmptyString(programJsonStr)) {
			try {
				programBean = gson.fromJson(programJsonStr,
						new TypeToken<ProgramBean>() {
						}.getType());
			} catch (Exception e) {
				Log.e(TAG, "loadPrograms", e);
			}

		}
		return programBean;
	}

	/**
	 * Returns null for a missing file and "" for an empty or unreadable one; lines are joined
	 * without their line breaks, which is harmless for JSON.
	 */
	private String loadFromLocal(String fileUrl) {
		StringBuilder jsonString = new StringBuilder();
		File file = new File(fileUrl);
		if (!file.exists()) {
			return null;
		}
		BufferedReader reader = null;
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(file);
			reader = new BufferedReader(fileReader);
			// If the reader reports not ready, nothing is read and "" is returned.
			if (reader.ready()) {
				String value = null;
				while ((value = reader.readLine()) != null) {
					jsonString.append(value);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "loadFromLocal", e);
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
				}
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}

		}
		return jsonString.toString();
	}

	private <E> void writerToSdCard(E e, String url) {
		// Serializes the whole object and replaces any previous file; write errors are swallowed,
		// so callers cannot tell whether saving succeeded.
		String jsonStr = gson.toJson(e);
		File file = new File(url);
		FileWriter writer = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			writer = new FileWriter(file);
			writer.write(jsonStr);
			writer.flush();
		} catch (IOException e1) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
				}
			}
		}

	}

	/**
	 * 从classpath当中加载一个文本文件
	 * 
	 * @param fileClassPath
	 *            文件的classpath
	 * @param encode
	 *            编码
	 * @return 文件内容
	 */
	public String fromClassPath(String fileClassPath, String encode) {
		BufferedReader buffer = null;
		try {
			// getResourceAsStream resolves a path without a leading "/" relative to this class's
			// package; any exception while opening the reader returns null.
			InputStream input = FileOperator.class
					.getResourceAsStream(fileClassPath);
			buffer = new BufferedReader(new InputStreamReader(input, encode));
		} catch (Exception e) {
			Log.e(TAG, "fromClassPath", e);
			return null;
		}

		return read(buffer);
	}

	private String read(BufferedReader buffer) {
		StringBuilder fileString = new StringBuilder();
		String content = null;
		try {
			// Lines are joined without line breaks, and a reader that is not ready yields "".
			if (buffer.ready()) {
				while ((content = buffer.readLine()) != null) {
					fileString.append(content);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "read", e);
		}

		return fileString.toString();
	}
}
