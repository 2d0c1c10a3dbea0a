package common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message between the engine and the platform code: a cmdId (a short), then its fields in order,
 * as DataOutputStream writes them.
 */
public class PlatformMessage {
	/**
	 * A message is either built (setCmdId, set*, send) or read (from bytes, get*); a built one has
	 * no m_in.
	 */
	private ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
	private DataOutputStream m_out = new DataOutputStream(m_bytes);
	private DataInputStream m_in;
	private short m_cmdId;

	public PlatformMessage() {
	}

	/** A message from the engine's bytes. */
	public PlatformMessage(byte[] data) {
		m_in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// Fewer than two bytes fail here with IllegalArgumentException.
			m_cmdId = m_in.readShort();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public short getCmdId() {
		return m_cmdId;
	}

	/**
	 * Must come before any set*, since it writes the first bytes. Only the low 16 bits are kept:
	 * 65535 reads back as -1.
	 */
	public void setCmdId(int cmdId) {
		m_cmdId = (short) cmdId;
		try {
			m_out.writeShort(cmdId);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setString(String value) {
		try {
			// Writes a two-byte length, then modified UTF-8; more than 65535 encoded bytes fail.
			m_out.writeUTF(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getString() {
		try {
			return m_in.readUTF();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getInt() {
		try {
			return m_in.readInt();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Hands the message to the engine. */
	public void send() {
		MainView.NativePlatformMessage(m_bytes.toByteArray());
	}
}
