package solnetia.tools.android.secret;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**	创建MD5信息的类
 *
 */
public class DK_CreateMD5
{
	private static final String[] hexDigits = {"0", "1", "2", "3","4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

	/** 返回String字符串的MD5值
	 * @param String;
	 * @return String;
	*/
	public static String Create_MD5(String string)
	{
		return encodeByMD5(string);
	}

	/**	返回文件path的MD5值。
	 * @param String path, 文件所在的路径;
	 * @return String;
	*/
	public static String Create_FileMD5(String path)
	{
		if (path != null && !"".equals(path))
		{
			return Create_FileMD5(new File(path));
		}
		return "";
	}

	/**	返回文件file的MD5值。
	 * @param File file, 文件所在的路径;
	 * @return String;
	*/
	public static String Create_FileMD5(File file)
	{
		if (!file.isFile())
		{
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try
		{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			try
			{
				while ((len = in.read(buffer, 0, 1024)) != -1)
				{
					digest.update(buffer, 0, len);
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return byteArrayToHexString(digest.digest());
	}

	/**	比较一个MD5与一个原字符串信息是否一致
	 * @param String md5, MD5的值;
	 * @param String string, 原字符串信息；
	 * @return boolean;
	*/
	public static boolean CompareMD5(String md5, String string)
	{
		if (md5.equals(encodeByMD5(string)))
		{
			return true;
		}
		return false;
	}

	/**	将string进行MD5处理，然后返回处理后的值。
	 * @param string
	 * @return 大写的16进制MD5字符串，出现异常或string为空时返回null
	 */
	private static String encodeByMD5(String string)
	{
		// 判断是否为空
		if (string != null)
		{
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				// 对字符数据string进行MD5算法运算，并把算法得到的散列字符数组转化为16进制的字符串
				return byteArrayToHexString(
						messageDigest.digest(string.getBytes())).toUpperCase();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**	将字节流进行MD5处理，然后返回处理后的值。
	 * @param by
	 * @return 大写的16进制MD5字符串，出现异常或by为空时返回null
	 */
	public static String encodeByteByMD5(byte []by)
	{
		// 判断是否为空
		if (by != null)
		{
			try
			{
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				// 对字节数据by进行MD5算法运算，并把算法得到的散列字符数组转化为16进制的字符串
				return byteArrayToHexString(
						messageDigest.digest(by)).toUpperCase();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	/**
	 * 该函数用于生成一串16进制字符串 <br>
	 * 将 byte 数组打印成 16 进制字符串，也就是将产生的 Hash 值转为基本 16 进制的字符串
	 *
	 * @param byteArray
	 *            byte数组，经过散列的字符数组
	 * @return String
	 */
	private static String byteArrayToHexString(byte[] byteArray)
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++)
		{
			stringBuffer.append(byteToHexString(byteArray[i]));
		}
		return stringBuffer.toString();
	}

	/**
	 * 该函数用于将字节转化为16进制字符串
	 *
	 * @param input
	 *            输入的字节类
	 * @return 两位的16进制字符串
	 */
	private static String byteToHexString(byte input)
	{
		// 正数不变，负数加 256
		int bytetrans = input;
		if (bytetrans < 0)
		{
			bytetrans += 256;
		}
		// 每个 byte 由 8 bit 组成，Hash 值由 16 进制字符表示，所以我们需要将一个 byte 拆成两个字节，高位字节在前，表示 16 进制字符串的高位
		int d1 = bytetrans / 16;
		int d2 = bytetrans % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
}
