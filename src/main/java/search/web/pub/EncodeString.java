package search.web.pub;

import java.security.MessageDigest;

public class EncodeString {
	/**
	 * "md5" gives the 32 lower-case hex digits of MD5, "md5of16" the middle 16 of them.
	 */
	public static String encodeString(String type, String s) {
		try {
			// A null s lands in the catch and gives null.
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				sb.append(String.format("%02x", b[i] & 0xff));
			}
			String r = sb.toString();
			// substring(8, 24) keeps 16 of the 32 chars, dropping 8 at each end.
			return "md5of16".equals(type) ? r.substring(8, 24) : r;
		} catch (Exception e) {
			return null;
		}
	}
}
