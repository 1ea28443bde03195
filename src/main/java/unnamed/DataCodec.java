/*
 * Serializes int arrays, int matrices, item entries and string arrays into big-endian byte blocks
 * with the java.io data streams, and reads them back. Each public ...To method builds a block with
 * a private writer and emits it after a 4-byte length; the matching ...From method reads that
 * length, copies that many bytes and hands them to the private reader. A length of 0 marks a null
 * input, since the private writers return null only for null. writeStrings and readStrings work on
 * a bare block with no outer length. Errors inside the streams are printed and swallowed, so
 * callers may get null or a partly filled result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class DataCodec {

	/**
	 * Layout is the row count, then each row's length followed by its values, all as 4-byte ints;
	 * {{1,2},{3}} gives 4 + (4+8) + (4+4) = 24 bytes. On a stream error the bytes written so far
	 * are returned.
	 */
	private static final byte[] writeIntMatrix(int[][] config) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (config != null) {
			int len1 = config.length;
			try {
				dos.writeInt(len1);
				for (int i = 0; i < len1; i++) {
					dos.writeInt(config[i].length);
					for (int j = 0; j < config[i].length; j++) {
						dos.writeInt(config[i][j]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	/**
	 * If the data runs out midway, the exception is printed and the outer array comes back with
	 * the unread rows left null; if even the first count cannot be read, null is returned.
	 */
	private static final int[][] readIntMatrix(byte[] data) {
		int[][] out = null;
		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		DataInputStream di = new DataInputStream(bi);
		try {
			int len1 = di.readInt();
			out = new int[len1][];
			for (int i = 0; i < len1; i++) {
				int len = di.readInt();
				int[] out2 = new int[len];
				for (int j = 0; j < out2.length; j++) {
					out2[j] = di.readInt();
				}
				out[i] = out2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Layout is the element count, then each value as a 4-byte int, so {7, 9} gives 12 bytes and
	 * an empty array gives 4 bytes, which readIntArrayFrom turns back into an empty array rather
	 * than null.
	 */
	private static final byte[] writeIntArray(int[] config) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (config != null) {
			int len1 = config.length;
			try {
				dos.writeInt(len1);
				for (int i = 0; i < len1; i++) {
					dos.writeInt(config[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	/**
	 * A short buffer leaves the remaining slots at 0 and still returns the array.
	 */
	private static final int[] readIntArray(byte[] data) {
		int[] out = null;
		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		DataInputStream di = new DataInputStream(bi);
		try {
			int len1 = di.readInt();
			out = new int[len1];
			for (int i = 0; i < out.length; i++) {
				out[i] = di.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Each string goes through writeUTF, which writes a 2-byte length followed by modified UTF-8;
	 * readStrings reads this block as it is.
	 */
	public static final byte[] writeStrings(String[] config) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (config != null) {
			int len1 = config.length;
			try {
				dos.writeInt(len1);
				for (int i = 0; i < len1; i++) {
					dos.writeUTF(config[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	public static final String[] readStrings(byte[] data) {
		String[] out = null;
		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		DataInputStream di = new DataInputStream(bi);
		try {
			int len1 = di.readInt();
			out = new String[len1];
			for (int i = 0; i < len1; i++) {
				out[i] = di.readUTF();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Each entry takes 5 bytes: the id through writeByte, which keeps only its low 8 bits, then
	 * the count as a 4-byte int, so two items give 4 + 2*5 = 14 bytes.
	 */
	private static final byte[] writeEntries(Item[] config) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (config != null) {
			int len1 = config.length;
			try {
				dos.writeInt(len1);
				for (int i = 0; i < len1; i++) {
					dos.writeByte(config[i].id);
					dos.writeInt(config[i].count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	/**
	 * out is not cleared first; each decoded entry is added on top of what it already holds,
	 * resolved through ItemInventory.getItemByType with the given category.
	 */
	private static final void parseEntries(byte[] data, int category, ItemInventory out) {
		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		DataInputStream di = new DataInputStream(bi);
		try {
			int len1 = di.readInt();
			for (int i = 0; i < len1; i++) {
				// Java evaluates arguments left to right, so the id byte is read before the count
				// int, in the order writeEntries wrote them; readByte is signed, so ids above 127
				// come back negative.
				out.addItem(ItemInventory.getItemByType(category, di.readByte()), di.readInt());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取带长度前缀的二维整数数组，长度为0时返回null
	 * 
	 * @param dis
	 * @return
	 */

	public static final int[][] readIntMatrixFrom(DataInputStream dis) {
		try {
			Game2.log("dis" + dis);
			// An empty matrix was written with length 4, not 0, so it comes back as an empty array
			// rather than null.
			int len = dis.readInt();
			Game2.log("len" + len);
			if (len != 0) {
				byte[] buffer = new byte[len];

				dis.read(buffer);
				return readIntMatrix(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static final int[] readIntArrayFrom(DataInputStream dis) {
		try {
			int len = dis.readInt();
			if (len == 0) {
				return null;
			} else {
				byte[] buffer = new byte[len];
				dis.read(buffer);
				return readIntArray(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds the entries of one block written by writeEntriesTo to out; a zero length adds nothing.
	 */
	public static final void readEntriesFrom(DataInputStream dis, int category, ItemInventory out) {
		try {
			int len = dis.readInt();
			if (len != 0) {
				byte[] buffer = new byte[len];
				dis.read(buffer);
				parseEntries(buffer, category, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a null matrix only the 0 length is written, which readIntMatrixFrom maps back to null.
	 */
	public static final void writeIntMatrixTo(DataOutputStream dos, int[][] config) {
		try {
			byte[] b = DataCodec.writeIntMatrix(config);
			if (b == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(b.length);
				dos.write(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void writeIntArrayTo(DataOutputStream dos, int[] config) {
		try {
			byte[] b = DataCodec.writeIntArray(config);
			if (b == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(b.length);
				dos.write(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void writeEntriesTo(DataOutputStream dos, Item[] config) {
		try {
			byte[] b = DataCodec.writeEntries(config);
			if (b == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(b.length);
				dos.write(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
