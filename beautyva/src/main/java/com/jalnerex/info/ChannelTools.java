/*
 * Reads a channel string stored in a trailer at the end of the app's own package file, then starts
 * a billing SDK and Umeng analytics with it. The trailer is the text, a 2-byte little-endian
 * length, then the 5-byte MAGIC, and read walks it backwards from the file's end.
 * getChannelIDFromFile finds the file through a reflective getPackageCodePath call, and init
 * splits the text into cpID, gameID and channelID. The constructor runs init only while the
 * SharedPreferences flag "init" is false.
 */
package com.jalnerex.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalnerex.sdk.Billing;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

public class ChannelTools {

	static final byte[] MAGIC = { '!', 'J', 'X', 'd', '!' };

	static final String CHARSET_NAME = "UTF-8";

	static final int SHORT_LENGTH = 2;

	static final int ZIP_COMMENT_MAX_LENGTH = 65535;

	public static SharedPreferences share;

	/**
	 * init runs once per run of the app, because the "init" flag is written after it returns and
	 * commit stores it synchronously; MainActivity.onDestroy stores it as false again, so the next
	 * start inits again. Each construction replaces the static share.
	 */
	public ChannelTools(Context context) {
		share = context.getSharedPreferences("init", Context.MODE_PRIVATE);// 获取share对象
		if (!share.getBoolean("init", false)) {
			// 未初始化
			init(context);
			share.edit().putBoolean("init", true).commit();// 持久化
		}
	}

	public static void init(Context context) {
		Billing mSdk = Billing.getInstance();// 获得sdk的实例对象

		String channelIDFromFile = getChannelIDFromFile(context, null);

		String cpID = "YOUR_CP_ID";
		String gameID = "YOUR_APP_ID";
		String channelID = "1000";

		// 渠道信息格式：cpID_gameID_channelID
		if (!TextUtils.isEmpty(channelIDFromFile)) {
			// Splits the trailer text into cpID, gameID and channelID. If there is no trailer, or it
			// has fewer than three parts, the default IDs above are kept.
			String[] strs = channelIDFromFile.split("_");
			if (strs.length > 2) {
				cpID = strs[0];
				gameID = strs[1];
				channelID = strs[2];
			}
		}

		System.out.println("CPID~~~" + cpID + "~" + gameID + "~" + channelID);

		// channelID fills two arguments, and each call generates a new 12-digit random string.
		mSdk.init(context, gameID, channelID, channelID, getRandomStr(12));// 初始化sdk

		mSdk.start();

		// 友盟统计
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// The analytics channel is the full cpID_gameID_channelID triple, defaults included.
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", cpID + "_" + gameID + "_" + channelID);
		MobclickAgent.startWithConfigure(config);
		// 开启debug模式
		MobclickAgent.setDebugMode(true);
	}

	/**
	 * Each digit is |rn % 10|, in 0–9 because the remainder lies between -9 and 9; e.g. rn -23
	 * gives 3. A count of 0 returns an empty string.
	 */
	public static String getRandomStr(int count) {
		Random random = new Random();
		String str = "";
		for (int i = 0; i < count; i++) {
			int rn = random.nextInt();
			int n = Math.abs(rn % 10);
			str = str + n;
		}
		return str;
	}

	/**
	 * Returns null on any failure: a file shorter than the trailer, no MAGIC (read returns null),
	 * or a bad length.
	 */
	public static String readContent(File sourceFile) {
		try {
			return new String(read(sourceFile), CHARSET_NAME);
		} catch (Exception e) {
		}
		return null;
	}

	public static String getChannelIDFromFile(Object context, String def) {
		File sourceFile = new File(getPackageCodePath(context));
		String zipComment = readContent(sourceFile);
		if (zipComment == null || zipComment.length() == 0) {
			zipComment = def;
		}
		return zipComment;
	}

	// Inner methods
	private static void readFully(RandomAccessFile raf, long position, byte[] buffer) throws IOException {
		raf.seek(position);
		raf.readFully(buffer);
	}

	/**
	 * Little-endian: bytes {0x14, 0x00} give 20. The result is signed, so lengths above 32767 come
	 * back negative.
	 */
	private static short stream2Short(byte[] stream, int offset) {
		ByteBuffer shortBuffer = ByteBuffer.allocate(SHORT_LENGTH);
		shortBuffer.order(ByteOrder.LITTLE_ENDIAN);
		shortBuffer.put(stream[offset]);
		shortBuffer.put(stream[offset + 1]);
		return shortBuffer.getShort(0);
	}

	// 文件末尾：内容 + 2字节长度(小端) + MAGIC
	private static byte[] read(File sourceFile) throws Exception
	{
		byte[] result = null;
		byte[] magic = MAGIC;
		byte[] buffer = new byte[magic.length];
		RandomAccessFile randomAccessFile = new RandomAccessFile(sourceFile, "r");
		// Example: in a 1000-byte file MAGIC is at 995–999, the length at 993–994, and a length of
		// 20 puts the text at 973–992.
		long MagicOffset = randomAccessFile.length() - magic.length;
		readFully(randomAccessFile, MagicOffset, buffer);
		if (Arrays.equals(buffer, magic)) {
			buffer = new byte[SHORT_LENGTH];
			MagicOffset -= buffer.length;
			readFully(randomAccessFile, MagicOffset, buffer);
			// A negative length makes the array allocation throw, which readContent turns into
			// null.
			int length = stream2Short(buffer, 0);
			result = new byte[length];
			MagicOffset -= result.length;
			readFully(randomAccessFile, MagicOffset, result);
		}
		randomAccessFile.close();
		return result;
	}

	public static String getPackageCodePath(Object activity) {
		Method m;
		try {
			// Looks the method up by name on whatever object is passed; any failure returns null.
			m = activity.getClass().getMethod("getPackageCodePath");
			return (String) m.invoke(activity);
		} catch (Exception err) {
		}
		return null;
	}
}
