/*
 * Opens a fresh connection to the stream on each getMetadata call, reads only the first metadata
 * block and keeps its title. getArtist and getTitle split whatever title was kept last, so before
 * any successful call both give empty text.
 */
package worldwide.news.gate.radiobbc;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the title that a stream sends in its ICY metadata: asked for with the header
 * Icy-MetaData: 1, the first metadata block follows icy-metaint bytes of audio. Its StreamTitle
 * reads "artist - title".
 */
public class IcyStreamMeta<T> {
	/**
	 * DOTALL lets the lazy group cross line breaks; the group ends at the first quote followed by
	 * a semicolon.
	 */
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);
	private final URL streamUrl;
	private String streamTitle = "";

	public IcyStreamMeta(URL streamUrl) {
		this.streamUrl = streamUrl;
	}

	public void getMetadata() throws IOException {
		URLConnection conn = streamUrl.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestProperty("Icy-MetaData", "1");
		DataInputStream in = new DataInputStream(conn.getInputStream());
		try {
			String metaInt = conn.getHeaderField("icy-metaint");
			if (metaInt == null) {
				throw new IOException("no ICY metadata");
			}
			in.skipBytes(Integer.parseInt(metaInt.trim()));
			// The length byte counts 16-byte units: 2 gives a 32-byte block, and 0 gives an empty
			// block, so no match and an empty title.
			byte[] meta = new byte[in.readUnsignedByte() * 16];
			in.readFully(meta);
			Matcher m = STREAM_TITLE.matcher(new String(meta, "UTF-8"));
			streamTitle = m.find() ? m.group(1) : "";
		} catch (NumberFormatException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public String getArtist() {
		int dash = streamTitle.indexOf(" - ");
		// For "Band - Song" the artist is "Band"; with no " - " the whole title counts as the
		// artist.
		return dash < 0 ? streamTitle : streamTitle.substring(0, dash);
	}

	public String getTitle() {
		int dash = streamTitle.indexOf(" - ");
		// Skips the three characters of " - ": "Band - Song" gives "Song", and a title with no
		// separator gives "".
		return dash < 0 ? "" : streamTitle.substring(dash + 3);
	}
}
