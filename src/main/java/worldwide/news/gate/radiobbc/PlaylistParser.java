/*
 * A parser is used once per URL: parsePlaylist fills streamingList and playlistType,
 * specMms2mmshListInfo may then rewrite entries, and getStreamingArrayList returns the list field
 * itself. A second parsePlaylist call appends to the same list. The format is chosen from the
 * start of the fetched text first, then from the content type and the URL's ending. The static
 * forceUrlHttp2Mmsh shares no state with the rest.
 */
package worldwide.news.gate.radiobbc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a station URL into the streams to play. An http(s) URL is fetched and read as an M3U,
 * PLS or ASX playlist; any other answer, and any other scheme, is the stream itself. A failed
 * fetch leaves the list empty.
 */
public class PlaylistParser {
	private final static String TAG = PlaylistParser.class.getName();
	/**
	 * The value getPlaylistType reports; it stays TYPE_STREAM when the URL is played as given or
	 * the fetch fails.
	 */
	private static final int TYPE_STREAM = 0;
	private static final int TYPE_M3U = 1;
	private static final int TYPE_PLS = 2;
	private static final int TYPE_ASX = 3;
	/** A playlist is small; a stream answering in its place is not read past this. */
	private static final int MAX_PLAYLIST_BYTES = 64 * 1024;
	private static final Pattern PLS_ENTRY = Pattern.compile("(?im)^\\s*File\\d+\\s*=\\s*(\\S+)");
	/**
	 * Takes the quoted href of each Ref element in any case: <Ref href="x"/> yields x.
	 */
	private static final Pattern ASX_ENTRY = Pattern.compile("(?i)<ref\\s+href\\s*=\\s*\"([^\"]+)\"");

	private int playlistType = TYPE_STREAM;
	private final ArrayList<String> streamingList = new ArrayList<String>();

	public void parsePlaylist(String url) {
		String lower = url.toLowerCase(Locale.US);
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			streamingList.add(url);
			return;
		}
		String body;
		String contentType;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				// String.valueOf turns a missing content type into the text "null", so the checks
				// below need no null test.
				contentType = String.valueOf(conn.getContentType()).toLowerCase(Locale.US);
				// An audio answer that is no playlist is the stream itself: it is not read.
				body = contentType.startsWith("audio/") && !contentType.contains("mpegurl")
						&& !contentType.contains("scpls") ? "" : readHead(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "parsePlaylist: " + url + ": " + e);
			return;
		}
		// Only the trimmed start decides, so leading blank lines do not matter.
		String head = body.trim().toLowerCase(Locale.US);
		if (head.startsWith("[playlist]")) {
			playlistType = TYPE_PLS;
			addAll(PLS_ENTRY.matcher(body));
		} else if (head.startsWith("<asx")) {
			playlistType = TYPE_ASX;
			addAll(ASX_ENTRY.matcher(body));
		} else if (head.startsWith("#extm3u") || contentType.contains("mpegurl")
				|| lower.endsWith(".m3u")) {
			// No #EXTM3U header is needed: an audio/x-mpegurl type or a .m3u ending is enough for
			// a bare list of URLs.
			playlistType = TYPE_M3U;
			for (String line : body.split("\r?\n")) {
				line = line.trim();
				// Blank lines and # lines such as #EXTINF:-1,x are dropped; every other line is
				// taken as a stream URL.
				if (line.length() > 0 && !line.startsWith("#")) {
					streamingList.add(line);
				}
			}
		} else {
			// An answer matching no format, such as an unread audio stream, falls through here and
			// the fetched URL itself is the stream.
			streamingList.add(url);
		}
	}

	private void addAll(Matcher m) {
		while (m.find()) {
			streamingList.add(m.group(1));
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Stops once 64 KB are held, so at most one 4 KB read past the limit is kept.
		while (out.size() < MAX_PLAYLIST_BYTES && (count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Entries on mms:// are played over mmsh://. */
	public void specMms2mmshListInfo() {
		for (int i = 0; i < streamingList.size(); i++) {
			if (streamingList.get(i).toLowerCase(Locale.US).startsWith("mms://")) {
				streamingList.set(i, "mmsh://" + streamingList.get(i).substring("mms://".length()));
			}
		}
	}

	public void debugListInfo() {
		Log.d(TAG, "type " + playlistType + ", " + streamingList.size() + " streams");
		for (String s : streamingList) {
			Log.d(TAG, s);
		}
	}

	public int getPlaylistType() {
		return playlistType;
	}

	public ArrayList<String> getStreamingArrayList() {
		return streamingList;
	}

	/**
	 * The URL with the scheme mmsh:// for http, mms and mmsh URLs; the literal "" otherwise, which
	 * callers compare by reference.
	 */
	public static String forceUrlHttp2Mmsh(String url) {
		int colon = url.indexOf("://");
		if (colon > 0) {
			String scheme = url.substring(0, colon).toLowerCase(Locale.US);
			if (scheme.equals("http") || scheme.equals("mms") || scheme.equals("mmsh")) {
				return "mmsh" + url.substring(colon);
			}
		}
		return "";
	}
}
