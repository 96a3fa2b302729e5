/*
 * Reads a whole stream or file into memory, as UTF-8 text or as raw bytes.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IoUtil {
	public static String readStreamToString(InputStream is) {
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;

		String rtnValue = null;

		try {
			bis = new BufferedInputStream(is);
			baos = new ByteArrayOutputStream();

			byte[] buff = new byte[8192];
			while (true) {
				int read = bis.read(buff, 0, buff.length);
				if (read == -1)
					break;
				baos.write(buff, 0, read);
			}
			baos.flush();

			// Decoding happens only after all bytes are collected, so a multi-byte character split
			// across two reads stays intact; on IOException null is returned.
			rtnValue = new String(baos.toByteArray(), "utf-8");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the buffered wrapper also closes the caller's stream.
				bis.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return rtnValue;
	}
	
	public static byte[] readFileBytes(String path) throws Exception {

		FileInputStream fis = new FileInputStream(path);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			fis.close();
		}

		// Closing a ByteArrayOutputStream has no effect, so toByteArray still works after it; a
		// missing file throws from the FileInputStream constructor.
		bos.close();
		return bos.toByteArray();
	}

}
