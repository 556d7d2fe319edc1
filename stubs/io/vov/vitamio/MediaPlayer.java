// Stand-in for Vitamio's player, a native decoder that is not served here: see README.md. It
// hands playback on to android.media.MediaPlayer, and its listeners on to that player's; the
// caching, HW-render-failed and timed-text listeners are taken and dropped, as nothing here
// sends them.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = android.media.MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING;
	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
	/** Android's own notice of the network bandwidth, 703, is the download rate. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;
	public static final int MEDIA_INFO_NOT_SEEKABLE = android.media.MediaPlayer.MEDIA_INFO_NOT_SEEKABLE;

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();

	/**
	 * The context is ignored here, unlike Vitamio, which loads its native libraries when the
	 * player is built.
	 */
	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/** No native audio track is set up: there is no buffer to size. */
	public long audioTrackInit() {
		return 0;
	}

	public void audioInitedOk(long bufferSize) {
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(android.media.MediaPlayer mp) {
				listener.onSeekComplete(MediaPlayer.this);
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(MediaPlayer.this, width, height);
			}
		});
	}

	public void setOnCachingUpdateListener(OnCachingUpdateListener listener) {
	}

	public void setOnHWRenderFailedListener(OnHWRenderFailedListener listener) {
	}

	public void setOnTimedTextListener(OnTimedTextListener listener) {
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnCachingUpdateListener {
		void onCachingUpdate(MediaPlayer mp, long[] segments);

		void onCachingStart(MediaPlayer mp);

		void onCachingSpeed(MediaPlayer mp, int speed);

		void onCachingNotAvailable(MediaPlayer mp, int reason);

		void onCachingComplete(MediaPlayer mp);
	}

	public interface OnHWRenderFailedListener {
		void onFailed();
	}

	public interface OnTimedTextListener {
		void onTimedText(String text);

		void onTimedTextUpdate(byte[] pixels, int width, int height);
	}
}
