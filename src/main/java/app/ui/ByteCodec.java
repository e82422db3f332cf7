package app.ui;

/**
 * Encodes text typed by the user (a search keyword, a comment) for use inside a request address:
 * the UTF-8 bytes are percent-encoded, keeping only letters, digits and "-_.~" as they are, so
 * the result is plain ASCII that any server decodes as an ordinary URL parameter value.
 */
public final class ByteCodec {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] encode(byte[] data) {
		StringBuilder out = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '~') {
				out.append((char) b);
			} else {
				out.append('%').append(HEX[b >> 4]).append(HEX[b & 0x0F]);
			}
		}
		return out.toString().getBytes();
	}
}
