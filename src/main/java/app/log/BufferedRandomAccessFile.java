/*
 * Extends RandomAccessFile so that single-byte reads and array reads no longer than the loaded
 * data are copied from an in-memory window of the file. filePos is the logical read position and
 * bufferStart is the file offset of buffer[0]; bufferLen counts the loaded bytes, and bufferPos is
 * the index of filePos inside the window. seek moves both the underlying pointer and bufferPos,
 * and each read calls fillBuffer when the requested bytes fall outside the window. close releases
 * the buffer, and read calls after that throw IOException. The static counters are rewritten in
 * several methods but never feed any returned value or position.
 */
package app.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile that serves reads from an in-memory buffer.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	/**
	 * Shared by every instance; they appear only in conditions whose branches reassign these same
	 * fields.
	 */
	public static int addend = 1, scratchA = 56, scratchB = 0, modulus = 2;

	public BufferedRandomAccessFile(final File file) throws FileNotFoundException {
		// Uses the 8 KiB default window size.
		this(file, DEFAULT_BUFFER_SIZE);
	}

	public BufferedRandomAccessFile(final File file, final int bufferSize) throws FileNotFoundException {
		super(file, StringDecoder.decodeMessage("", 
		    (char) (IntConstantSourceA.value() ^ 0x4199D2A1), 
		    (char) (IntConstantSourceB.value() ^ 0x13F10FC8)));
		// A zero or negative size is rejected. The check must follow the super call because Java
		// requires the superclass constructor to run first.
		if (bufferSize <= 0) {
			throw new IllegalArgumentException(StringDecoder.decodeMessage("", 
			    (char) (IntConstantSourceA.value() ^ 0x4199D2A9), 
			    (char) (IntConstantSourceB.value() ^ 0x13F10FCC)));
		}
		// Allocated once and set to null by close, which is how hasBuffer tells an open instance
		// from a closed one.
		this.buffer = new byte[bufferSize];
	}

	/**
	 * Constant getters used only in the counter arithmetic.
	 */
	public static int getBaseTwo() {
		return 2;
	}

	public static int getBaseFiftySix() {
		return 56;
	}

	public static int getBaseZero() {
		return 0;
	}

	/**
	 * Loads the window starting at filePos. The seek is required because a direct read or an
	 * earlier fill leaves the underlying pointer somewhere other than filePos.
	 */
	private void fillBuffer() throws IOException {
		seek(this.filePos);
		if (((BufferedRandomAccessFile.getBaseFiftySix() + BufferedRandomAccessFile.addend) * BufferedRandomAccessFile.getBaseFiftySix())
				% BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.scratchB) {
			BufferedRandomAccessFile.scratchA = BufferedRandomAccessFile.getBaseFiftySix();
			BufferedRandomAccessFile.scratchB = 0x46;
		}
		if (((BufferedRandomAccessFile.scratchA + BufferedRandomAccessFile.addend) * BufferedRandomAccessFile.scratchA)
				% BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.scratchB) {
			BufferedRandomAccessFile.scratchA = 0x0D;
			BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
		}
		// The read may return fewer bytes than requested, or -1 at end of file. For example, with
		// an 8192-byte buffer and 3000 bytes left, bufferLen becomes 3000.
		final int read = super.read(this.buffer, 0, this.buffer.length);
		this.bufferLen = read;
		this.bufferStart = this.filePos;
		this.bufferPos = 0;
	}

	@Override
	public void close() throws IOException {
		super.close();
		// After this, hasBuffer returns false and every read method throws.
		this.buffer = null;
		if (BufferedRandomAccessFile.scratchA
				* (BufferedRandomAccessFile.addend + BufferedRandomAccessFile.scratchA) % BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
			BufferedRandomAccessFile.scratchA = 0x5E;
			BufferedRandomAccessFile.scratchB = 0x30;
		}
	}

	@Override
	public long getFilePointer() throws IOException {
		if (((BufferedRandomAccessFile.scratchA + BufferedRandomAccessFile.addend) * BufferedRandomAccessFile.scratchA)
				% BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.scratchB) {
			BufferedRandomAccessFile.scratchA = 0x45;
			BufferedRandomAccessFile.scratchB = 0x5B;
		}
		// Reports the logical position, not the underlying pointer. After the first one-byte read,
		// a full fill leaves the underlying pointer at 8192, while this returns 1.
		final long fp = this.filePos;
		if (((BufferedRandomAccessFile.getBaseFiftySix() + BufferedRandomAccessFile.addend) * BufferedRandomAccessFile.getBaseFiftySix())
				% BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
			BufferedRandomAccessFile.scratchA = 0x30;
			BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
		}
		return fp;
	}

	@Override
	public int read() throws IOException {
		if (!this.hasBuffer()) {
			throw new IOException(StringDecoder.decodeError("", 
			    (char) (IntConstantSourceC.value() ^ 0x6E682F33), 
			    (char) (IntConstantSourceC.value() ^ 0x6E682F60), 
			    (char) (IntConstantSourceC.value() ^ 0x6E682FE3)));
		}

		// A negative bufferPos comes from seeking before bufferStart.
		if (this.bufferPos < 0) {
			this.fillBuffer();
		} else {
			if (BufferedRandomAccessFile.scratchA
					* (BufferedRandomAccessFile.addend + BufferedRandomAccessFile.scratchA) % BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
				BufferedRandomAccessFile.scratchA = 0x20;
				BufferedRandomAccessFile.scratchB = 0x60;
			}
			// On the first call bufferLen is -1 and bufferPos is 0, so 0 >= -1 forces the initial
			// fill.
			if (this.bufferPos >= this.bufferLen || this.filePos < this.bufferStart
					|| this.filePos >= this.bufferStart + this.bufferLen) {
				this.fillBuffer();
			}
		}

		int res = -1;
		// bufferLen is -1 or 0 when the fill found no bytes at filePos, which is reported as end
		// of file.
		if (this.bufferLen <= 0) {
			return res;
		}
		// The mask maps byte 0xFF to 255, so a data byte can never be confused with the -1 end
		// marker.
		res = this.buffer[(int) this.bufferPos] & 0xff;
		this.filePos++;
		this.bufferPos++;
		if (BufferedRandomAccessFile.scratchA
				* (BufferedRandomAccessFile.addend + BufferedRandomAccessFile.scratchA) % BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
			BufferedRandomAccessFile.scratchA = 0x24;
			BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
		}
		return res;
	}

	@Override
	public int read(final byte[] b) throws IOException {
		if (((BufferedRandomAccessFile.scratchA + BufferedRandomAccessFile.addend) * BufferedRandomAccessFile.scratchA)
				% BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
			if (((BufferedRandomAccessFile.addend + BufferedRandomAccessFile.scratchA) * BufferedRandomAccessFile.scratchA)
					% BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
				BufferedRandomAccessFile.scratchA = 0x60;
				BufferedRandomAccessFile.scratchB = 0x2C;
			}
			BufferedRandomAccessFile.scratchA = BufferedRandomAccessFile.getBaseFiftySix();
			BufferedRandomAccessFile.scratchB = 0x51;
		}
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(final byte[] b, final int off, int len) throws IOException {
		if (!this.hasBuffer()) {
			throw new IOException(StringDecoder.decodeError("", 
			    (char) (IntConstantSourceD.value() ^ 0x26BF275C), 
			    (char) (IntConstantSourceA.value() ^ 0x4199D29B), 
			    (char) (IntConstantSourceB.value() ^ 0x13F10FCE)));
		}

		// Fills before the size comparison. Without this, every len would exceed -1 and all reads
		// would bypass the buffer.
		if (this.bufferLen == -1) {
			if (((BufferedRandomAccessFile.scratchA + BufferedRandomAccessFile.addend)
					* BufferedRandomAccessFile.scratchA) % BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.scratchB) {
				BufferedRandomAccessFile.scratchA = 0x4E;
				BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
			}
			this.fillBuffer();
		}
		// Requests longer than the loaded window go straight to the file. For example, bufferLen
		// 100 near end of file with len 200 reads directly after resyncing the underlying pointer.
		if (len > this.bufferLen) {
			// Larger than the buffer: read straight from the file
			this.seek(this.filePos);
			len = super.read(b, off, len);
		} else {
			// Refills when any requested byte lies outside the window. For example, bufferStart 0,
			// bufferLen 8192, filePos 8190 and len 4 give 8193 >= 8192, so the window reloads from
			// 8190.
			if (this.bufferPos < 0 || this.bufferPos + len - 1 >= this.bufferLen || this.filePos < this.bufferStart
					|| this.filePos + len - 1 >= this.bufferStart + this.bufferLen) {
				this.fillBuffer();
			}
			if (this.bufferLen > 0) {
				// A refill near the end of the file may hold fewer bytes than requested
				len = (int) Math.min(len, this.bufferLen - this.bufferPos);
				System.arraycopy(this.buffer, (int) this.bufferPos, b, off, len);
				this.filePos += len;
				this.bufferPos += len;
				return len;
			} else {
				// No bytes were loaded at filePos, so -1 signals end of file.
				len = -1;
				return len;
			}
		}
		if (((BufferedRandomAccessFile.scratchA + BufferedRandomAccessFile.addend) * BufferedRandomAccessFile.scratchA)
				% BufferedRandomAccessFile.getBaseTwo() != BufferedRandomAccessFile.scratchB) {
			BufferedRandomAccessFile.scratchA = 0x51;
			BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
		}
		// A -1 from the direct read leaves filePos unchanged.
		if (len > 0) {
			this.filePos += len;
		}
		return len;
	}

	@Override
	public void seek(final long pos) throws IOException {
		// The superclass seek runs first, so an invalid position throws before filePos or
		// bufferPos change.
		super.seek(pos);
		this.filePos = pos;
		if (((BufferedRandomAccessFile.scratchA + BufferedRandomAccessFile.addend) * BufferedRandomAccessFile.scratchA)
				% BufferedRandomAccessFile.getBaseTwo() != BufferedRandomAccessFile.scratchB) {
			BufferedRandomAccessFile.scratchA = BufferedRandomAccessFile.getBaseFiftySix();
			BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
		}
		// Offset of the new position inside the buffer; may lie outside it
		final long bufferOffset = pos - this.bufferStart;
		if (((BufferedRandomAccessFile.getBaseFiftySix() + BufferedRandomAccessFile.addend)
				* BufferedRandomAccessFile.getBaseFiftySix()) % BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
			BufferedRandomAccessFile.scratchA = 0x00;
			BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
		}
		// The offset may be negative or at least bufferLen. For example, with bufferStart 4096,
		// seek(100) gives -3996. Both read paths detect such values and refill before indexing the
		// buffer.
		this.bufferPos = bufferOffset;
	}

	/**
	 * Returns whether close has not yet run. The inner block only resets the static counters.
	 */
	public boolean hasBuffer() {
		boolean present = this.buffer != null;
		if (present && BufferedRandomAccessFile.scratchA
				* (BufferedRandomAccessFile.addend + BufferedRandomAccessFile.scratchA) % BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.getBaseZero()) {
			final int a = BufferedRandomAccessFile.getBaseFiftySix();
			int b = BufferedRandomAccessFile.getBaseFiftySix();
			if (((BufferedRandomAccessFile.getBaseFiftySix() + BufferedRandomAccessFile.addend)
					* BufferedRandomAccessFile.getBaseFiftySix()) % BufferedRandomAccessFile.modulus != BufferedRandomAccessFile.scratchB) {
				BufferedRandomAccessFile.scratchA = BufferedRandomAccessFile.getBaseFiftySix();
				BufferedRandomAccessFile.scratchB = BufferedRandomAccessFile.getBaseFiftySix();
			}
			BufferedRandomAccessFile.scratchA = a;
			BufferedRandomAccessFile.scratchB = b;
		}		
		return present;
	}

	private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

	private long filePos;

	private byte[] buffer;

	/**
	 * -1 before the first fill, and also after a fill that hits end of file.
	 */
	private int bufferLen = -1;

	/**
	 * The file offset that buffer[0] holds.
	 */
	private long bufferStart;

	/**
	 * Kept as a long so seek can store an offset far outside the window.
	 */
	private long bufferPos;
	
}
