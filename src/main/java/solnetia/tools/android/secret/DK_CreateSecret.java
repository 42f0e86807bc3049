package solnetia.tools.android.secret;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**	返回String字符串的MD5/SHA1加密信息的类
 *
 */
public class DK_CreateSecret
{
	/**	返回通过MD5、加密的字符串
	 * @param string：说要加密的字符串
	 * @return String：加密后的字符串
	 */
	public static String CreateToMD5(String string)
	{
		byte[] md5_byte = null;
		try
		{
			// 用 getInstance 方法实例化 MD5 或者 SHA-1 方法对象，参数表明选择的是什么算法
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// 对这个对象，调用 update(byte [] data) 方法，传入字节数组，获得需要计算的数据流
			md5.update(string.getBytes());

			// 调用 digest() 方法，进行计算，这个函数产生 16 个字节的数组，即 128 bits 组成的 Hash 数据
			md5_byte = md5.digest();//返回值
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return byte2hex(md5_byte);
	}

	/**返回通过SHA、加密的字符串
	 * @param string：说要加密的字符串
	 * @return String：加密后的字符串
	 */
	public static String CreateToSHA(String string)
	{
		byte[] sha_byte = null;
		try
		{
			// 用 getInstance 方法实例化 MD5 或者 SHA-1 方法对象，参数表明选择的是什么算法
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			// 对这个对象，调用 update(byte [] data) 方法，传入字节数组，获得需要计算的数据流
			sha.update(string.getBytes());
			// 调用 digest() 方法，进行计算，这个函数产生 20 个字节的数组，即 160 bits 组成的 Hash 数据
			sha_byte = sha.digest();//返回值
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return byte2hex(sha_byte);
	}

	/**	将字节串程序成16进制字符串
	 * @param byte []ba: 需要转换的字节串
	 * @return String: 转换之后的16进制字符串
	 */
	private static String byte2hex(byte[] ba)
	{
		String hs = "";
		String stmp = "";
		for (int n = 0; n < ba.length; n++)
		{
			stmp = (java.lang.Integer.toHexString(ba[n] & 0XFF));
			if (stmp.length() == 1)
			{
				hs = hs + "0" + stmp;
			}
			else
			{
				hs = hs + stmp;
			}
		}
		return hs.toUpperCase();
	}

	/**	将十六进制的字符串转换为byte数组
	 * @param stirng 一个十六进制的字符串，不能使用的数字之外的字符;
	 * @return	byte数组
	 */
	private static byte[] hex2byte(String string)
	{
		byte[] bytes = string.getBytes();
		if ((bytes.length % 2) != 0)
			throw new IllegalArgumentException("String字符串密钥的长度不是偶数");
		byte[] bts = new byte[bytes.length / 2];
		for (int i = 0; i < bts.length; i++)
			bts[i] = uniteBytes(bytes[2 * i], bytes[2 * i + 1]);
		return bts;
	}

	/**	将两个ASCII字符合成一个字节；
	 * @param byte src0;
	 * @param byte src1;
	 */
	private static byte uniteBytes( byte src0, byte src1 )
	{
		byte b = Byte.decode("0x" + new String( new byte[]{src0}) ).byteValue();
		b = (byte) ( b << 4 );
		b = (byte) ( b ^ (Byte.decode("0x" + new String( new byte[]{src1 }) ).byteValue()) );
		return b;
	}

	/**	生成加密的密钥
	 * @param String algorithm：安全密钥使用的算法通常在 javax.crypto.spec 文件中定义；
	 * @return	SecretKey：返回一个安全密钥的类
	 */
	public static SecretKey CreateSecretKey(String algorithm)
	{
		SecretKey key = null;
		try
		{
			key = KeyGenerator.getInstance(algorithm).generateKey();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return key;
	}

	/**	给定某个密钥key、某个算法algorithm，加密一个字符串string
	 * @param String algorithm：加密算法使用的算法通常在 javax.crypto.spec 文件中定义；
	 * @param key，密钥，在适当的类，即 android.javax.crypto.spec* 中返回；
	 * @param string，指定需要加密的字符串
	 * @return，返回加密后的字符串，如有异常，返回 null；
	 */
	public static String EncryptToDESFromKey(String algorithm, SecretKey key, String string)
	{
		byte[] cipherByte = null;

		SecureRandom sr = new SecureRandom();

		try
		{
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			cipherByte = cipher.doFinal(string.getBytes());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return cipherByte != null ? byte2hex(cipherByte) : null;
	}

	/**	给定解密的密钥key，使用algorithm的算法解密一个字符串string
	 * @param String algorithm:	解密算法使用的算法通常在 javax.crypto.spec 文件中定义；
	 * @param SecretKey key:	解密算法使用的密钥，通常由 android.javax.crypto.spec.* 中定义；
	 * @param String string :	一个十六进制的字符串，不能使用的数字之外的字符;
	 * @return					返回解密之后的字符串，如果出现异常，返回 null;
	 */
	public static String DecryptByDESFromKey(String algorithm, SecretKey key, String string)
	{
		byte[] cleartextByte = null;

		SecureRandom sr = new SecureRandom();
		try
		{
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
			cleartextByte = cipher.doFinal(hex2byte(string));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return cleartextByte != null ? new String(cleartextByte) : null;
	}

	/**	给定一个字符串keystring，使用DES加密算法将字符串string加密
	 *  string是待加密的字符串，转化成byte数组是一定要注意哦；
	 * @param String string;
	 * @param String keystring;
	 * @return String，加密之后的字符串，如果出现异常返回null;
	 */
	public static String EncryptByDESFromStringKey(String string, String keystring)
	{
		//保存加密结果的变量
		String result = null;

		//DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();

		try
		{
			//被加密的字符串要求转换成byte数组，并且必须要以8整除byte数组的长度，以便使用NoPadding模式
			byte[] inputBytes = string.getBytes("UTF-8");
			int length = inputBytes.length;
			byte []realInputBytes = null;
			if(length%8!=0)
			{
				realInputBytes = new byte[length+(8-length%8)];
			}
			else
			{
				realInputBytes = new byte[length];
			}
			System.arraycopy(inputBytes, 0, realInputBytes, 0, length);
			//创建一个DESKeySpec对象
			DESKeySpec desKeySpec = new DESKeySpec(keystring.getBytes("UTF-8"));
			//创建一个密钥工厂
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			//将DESKeySpec对象转换成SecretKey对象
			SecretKey key = keyFactory.generateSecret(desKeySpec);
			//Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			//用密钥初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			//现在，获取数据并加密
			//正式执行加密操作
			byte[] encryptedData = cipher.doFinal(realInputBytes);
			if(encryptedData !=null)
			{
				result = byte2hex(encryptedData);
			}
		}
		catch (InvalidKeyException e)
		{
			return	null;
		}
		catch (NoSuchAlgorithmException e)
		{
			return null;
		}
		catch (InvalidKeySpecException e)
		{
			return null;
		}
		catch (NoSuchPaddingException e)
		{
			return null;
		}
		catch (IllegalBlockSizeException e)
		{
			return null;
		}
		catch (BadPaddingException e)
		{
			return null;
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
		catch (Exception e)
		{
			return "";
		}
		return result;
	}

	/**	给定一个字符串keystring，使用DES算法解密一个字符串string
	 * @param String string :	一个十六进制的字符串，不能使用的数字之外的字符;
	 * @param String keystring:	解密使用的密钥字符串；
	 * @return					返回解密之后的字符串，如果出现异常，返回 null;
	 */

	public static String DecryptByDESFromStringKey(String string, String keystring)
	{
		String result = null;

		SecureRandom sr = new SecureRandom();

		try
		{
			//创建一个DESKeySpec对象
			DESKeySpec desKeySpec = new DESKeySpec(keystring.getBytes("UTF-8"));
			//创建一个密钥工厂
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			//将DESKeySpec对象转换成SecretKey对象
			SecretKey key = keyFactory.generateSecret(desKeySpec);
			//Cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			//用密钥初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, key, sr);
			//现在，获取数据并解密
			byte []realInputBytes = hex2byte(string);
			//正式执行解密操作
			byte[] decryptedData = cipher.doFinal(realInputBytes);

			if(decryptedData !=null)
			{
				result = new String(decryptedData, "UTF-8").replaceAll("\0+$", "");
			}
		}
		catch (InvalidKeyException e)
		{
			return	null;
		}
		catch (NoSuchAlgorithmException e)
		{
			return null;
		}
		catch (InvalidKeySpecException e)
		{
			return null;
		}
		catch (NoSuchPaddingException e)
		{
			return null;
		}
		catch (IllegalBlockSizeException e)
		{
			return null;
		}
		catch (BadPaddingException e)
		{
			return null;
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
		return result;
	}

}
