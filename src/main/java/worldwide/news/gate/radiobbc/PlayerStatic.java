/*
 * Plays one radio station at a time through a single shared Vitamio MediaPlayer, trying fallback
 * URLs and playlist entries when a stream fails, and reports state and stream metadata to the app
 * as broadcast Intents. The public play splits the station's access URL into alternatives and
 * passes the current one through DES decryption (falling back to the raw string). A worker thread
 * then parses it into a streaming list. Handler messages drive everything after that: a finished
 * parse starts the first entry, errors and completions advance to the next entry or URL, and a
 * start of playback begins ICY polling. mTargetState records what the caller asked for, while
 * mCurrentState records what the player last reported.
 */
package worldwide.news.gate.radiobbc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Obtained only through getInstance; because the player, context and handler are static, every
 * caller shares one playback session.
 */
public class PlayerStatic{
	private final static String TAG = PlayerStatic.class.getName();
	
	/**
	 * Set from player callbacks and the sendHandleMsg_* helpers, including the secondary states 11
	 * to 14; mTargetState below changes only on caller actions (play, pause/resume, stop).
	 */
	private int								mCurrentState					= STATE_IDLE;
	private int								mTargetState					= STATE_IDLE;
	/**
	 * Alternative URLs split out of the station's access URL; mUrlListIndex selects the one being
	 * tried.
	 */
	private String[] 						mUrlListFromDb					= null;
	private int 							mUrlListIndex					= -1;
	/**
	 * Kept so the same flags can be passed back into play when moving on to another URL after a
	 * failure.
	 */
	private int 							mEncFlag						= 0;
	private int 							mUrlType						= 0;

	/**
	 * Last access URL given to play; a repeat request for it resumes a pause or is ignored while
	 * playing.
	 */
	private String							mPreURL							= "";
	private PlayerType						mPlayerType						= null;

	private PlaylistParser mPlaylistParser;
	/**
	 * Static so the parse thread reads the URL set just before it started.
	 */
	private static String					mCurrentURLStr;
	/**
	 * Index into mStreamingList of the entry now playing; briefly -1 in playNextStreaming4List so
	 * the next increment lands on 0.
	 */
	private int								mCurrentPosition				= DEFAULT_POSITION;
	/**
	 * Retry budget, refilled to NEED_NUMBER on stop and whenever a stream reaches playing;
	 * playNextStreaming4List spends it and stops once it runs out.
	 */
	private static int						mCurrentIndex					= PlayerStatic.NEED_NUMBER;
	private int								mCurrentPlaylistType			= 0;
	private static MediaPlayer				mTMediaPlayAudio 				= null;
	private static Context  				mContext;
	/**
	 * Written by the parse thread and read on the handler thread only after the finish message is
	 * posted.
	 */
	private ArrayList<String> 				mStreamingList 					= null;
	/**
	 * Guards the ICY text fields shared by StopIcy, StartIcy and updateIcy's worker thread.
	 */
	private static final Object				mLockIcy          				= new Object();

	private static final int				STATE_ERROR						= -1;
	private static final int				STATE_IDLE						= 0;
	private static final int				STATE_PREPARING					= 1;
	private static final int				STATE_PREPARED					= 2;
	private static final int				STATE_PLAYING					= 3;
	private static final int				STATE_PAUSED					= 4;
	private static final int				STATE_PLAYBACK_COMPLETED		= 5;
	//二级状态
	private static final int				STATE_PREPARING_PLAYLIST		= 11;
	/**
	 * isShow_Buffering treats every current state other than PLAYING and BUFFERING_END as still
	 * loading.
	 */
	private static final int				STATE_PREPARED_PLAYLIST			= 12;
	private static final int				STATE_BUFFERING					= 13;
	private static final int				STATE_BUFFERING_END				= 14;

	private static final int				DEFAULT_POSITION				= 0;
	/**
	 * Message codes for playerHandler; each sendHandleMsg_* helper updates mCurrentState and then
	 * posts the matching code.
	 */
	private static final int				HANDLER_PARSER_PLAYLIST_FINISH	= 100;
	private static final int				HANDLER_PARSER_PLAYLIST_START	= 101;

	private static final int				HANDLER_PLAYER_BUFFING_START	= 201;
	private static final int				HANDLER_PLAYER_BUFFING_END		= 202;
	private static final int				HANDLER_PLAYER_PLAYING			= 300;
	private static final int				HANDLER_PLAYER_ERROR  			= 400;
	private static final int				HANDLER_PLAYER_COMPLETION		= 500;
    private static final int                NEED_NUMBER                     = 3;
 
	/**
	 * Created lazily by play or parserPlaylist, so it handles messages on the looper of the thread
	 * that first calls one of them.
	 */
	private static Handler					playerHandler					= null;	
	private static PlayerStatic				instance						= null;

	/**
	 * The context is stored only while the instance is being created; later calls return the
	 * existing instance and their context is not kept.
	 */
	public static PlayerStatic getInstance(Context paramContext) {
		if (instance == null) {
			synchronized (PlayerStatic.class) {
				if (instance == null) {
					instance = new PlayerStatic();
				}
				mContext = paramContext;
				Vitamio.isInitialized(mContext.getApplicationContext());
			}
		}

		return instance;
	}


	public boolean isStoppedtarget() {
		return (mTargetState == STATE_IDLE);
	}

	public boolean isPlaylingTarget() {
		return (mTargetState == STATE_PLAYING);
	}

	public boolean isPausedTarget() {
		return (mTargetState == STATE_PAUSED);
	}

	/**
	 * True while the caller wants playback but the player has not yet reported playing or
	 * buffering end, e.g. target PLAYING with current PREPARING gives true.
	 */
	public boolean isShow_Buffering() {
		if (mTargetState == STATE_PLAYING && mCurrentState != STATE_BUFFERING_END &&
				mCurrentState != STATE_PLAYING) {
			return true;
		}else {
			return false;
		}
	}

	public PlayerType getPlayerNoder() {
		return mPlayerType;
	}

	@SuppressWarnings("unused")
	private void start() {
		if (this.mTMediaPlayAudio != null) {
			this.mTMediaPlayAudio.start();
			mCurrentState = STATE_PLAYING;

		}
		mTargetState = STATE_PLAYING;
	}

	/**
	 * Toggles according to the player's own isPlaying; with no player nothing changes and no
	 * broadcast is sent.
	 */
	public void doPauseResume() {
		if (this.mTMediaPlayAudio != null) {
			if (this.mTMediaPlayAudio.isPlaying()) {
				this.mTMediaPlayAudio.pause();
				mTargetState = STATE_PAUSED;
				mCurrentState = STATE_PAUSED;
				sendPlayerPausedStatus();
			} else {
				this.mTMediaPlayAudio.start();
				mTargetState = STATE_PLAYING;
				mCurrentState = STATE_PLAYING;
				sendPlayerPlaylingStatus();
			}
		}
	}

	/**
	 * Leaves mTargetState untouched, so callers decide whether a new stream should follow the
	 * release.
	 */
	private void reset() {
		if (this.mTMediaPlayAudio != null) {
			this.mTMediaPlayAudio.stop();
			this.mTMediaPlayAudio.release();
			this.mTMediaPlayAudio = null;
		}
		mCurrentState = STATE_IDLE;
		StopIcy();
	}

	/**
	 * The target is set to IDLE before the reset, so a parse or prepare still in flight sees it
	 * and stops instead of starting a player.
	 */
	public void stop() {
		mTargetState = STATE_IDLE;
		reset();
		sendPlayerStoppedStatus();
		mCurrentIndex=NEED_NUMBER;
	}

	/**
	 * Returns an empty string when there is no list or the index is past its end.
	 */
	private String getCurrentUrl() {
		String ret = "";
		if(mUrlListFromDb != null && mUrlListFromDb.length > 0) {
			if(mUrlListIndex < mUrlListFromDb.length)
				ret = mUrlListFromDb[mUrlListIndex];
		}
		return ret;
	}

	/**
	 * Only looks ahead without wrapping; with three URLs and index 2 it returns false.
	 */
	private boolean haveNextUrl() {
		boolean isHave = false;
		if(mUrlListFromDb != null && mUrlListFromDb.length > 0) {
			if((mUrlListIndex + 1) < mUrlListFromDb.length)
				isHave = true;
		}
		return isHave;
	}

	/**
	 * Wraps around, e.g. index 2 of 3 becomes 0; it is only called after getUrlLength or
	 * haveNextUrl has confirmed a non-empty list.
	 */
	private void move2NextUrl() {
		mUrlListIndex = (mUrlListIndex + 1) % mUrlListFromDb.length;
	}
	
	private int getUrlLength() {
		int retLen = 0;
		if(mUrlListFromDb != null && mUrlListFromDb.length > 0)
			retLen = mUrlListFromDb.length;
		
		return retLen;
	}

	private String getNextUrl() {
		String ret = "";
		if(mUrlListFromDb != null && mUrlListFromDb.length > 0) {
			if(mUrlListIndex < mUrlListFromDb.length)
				ret = mUrlListFromDb[mUrlListIndex];
		}
		return ret;
	}

	private String getNextUrlLoop() {
		String ret = "";
		if(mUrlListFromDb != null && mUrlListFromDb.length > 0) {
			mUrlListIndex = (mUrlListIndex + 1) % mUrlListFromDb.length;
			ret = mUrlListFromDb[mUrlListIndex];
		}
		return ret;
	}
	
	/**
	 * A null dateNode replays the last URL. The same URL while paused resumes and while playing
	 * does nothing; anything else releases the old player and starts from the first alternative.
	 */
	public void play(PlayerType dateNode, int encFlag, int urlType) {
		String paramURL = mPreURL;
		if(dateNode != null)

			paramURL = dateNode.getAccessurl();


		if (playerHandler == null) {
			createPlayerHandler();
		}

		//如果播放列表一样则不操作;可以用作暂停播放
		if(paramURL != null && mPreURL != null){
			if(paramURL.equals(mPreURL) && mTargetState == STATE_PAUSED){
				this.doPauseResume();
				return;
			}else if(paramURL.equals(mPreURL) && mTargetState == STATE_PLAYING){
				return;
			}
		}

		mPreURL = paramURL;
		mPlayerType = dateNode;
		if(mPreURL != null)
			mUrlListFromDb = mPreURL.replace("$$$$$$", "@@@").split("@@@");
		mUrlListIndex = 0;
		mEncFlag = encFlag;
		mUrlType = urlType;
		// Set before reset and the parse so playerOneStream sees a non-idle target when the stream
		// is ready.
		mTargetState = STATE_PLAYING;

		this.reset();
		
		this.play(getCurrentUrl(), encFlag, urlType);
	}

	/**
	 * Any decryption failure falls back to the raw string, so unencrypted URLs play as given;
	 * encFlag and urlType are not read here.
	 */
	private void play(String paramURL, int encFlag, int urlType) {
		String tmpURL = "";
		try{
			tmpURL = DES.decryptDES(paramURL, "CHANGEME");
		}catch(Exception e) {
			tmpURL = paramURL;
		}
		sendDisplayBufferFlag();
		mCurrentState = STATE_PREPARING_PLAYLIST;
		parserPlaylist(tmpURL);

	}

	/**
	 * Every broadcast helper sends nothing when no context is stored and swallows any exception
	 * from sending.
	 */
	private void sendDisplayBufferFlag() {
		Intent intent = new Intent("BROADCAST_PLAYER_BUFFERING_START");
		try {
			if (mContext != null) {
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}

	private void sendDontDisplayBufferFlag() {
		Intent intent = new Intent("BROADCAST_PLAYER_BUFFERING_END");
		try {
			if (mContext != null) {
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Falls back to the first entry when the position is past the end, e.g. position 3 in a
	 * two-entry list gives entry 0, and returns "" for an empty list.
	 */
	private String getCurrentStreaming4List() {
		String retValue = "";
		if (mStreamingList != null && !mStreamingList.isEmpty()) {
			if (mCurrentPosition > mStreamingList.size() - 1)
				retValue = mStreamingList.get(0);
			else
				retValue = mStreamingList.get(mCurrentPosition);
		}
		return retValue;
	}
	private void sendICYUPDATE() {
		StartIcy();
	}
	
	private void sendPlayerPausedStatus() {
		Intent intent = new Intent("BROADCAST_PLAYER_PAUSED");
		try {
			if (mContext != null) {
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}
	
	private void sendPlayerPlaylingStatus() {
		Intent intent = new Intent("BROADCAST_PLAYER_PLAYING");
		try {
			if (mContext != null) {
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Also stops ICY polling, so the shown text reverts to the station title.
	 */
	private void sendPlayerStoppedStatus() {
		Intent intent = new Intent("BROADCAST_PLAYER_STOPPED");
		try {
			if (mContext != null) {
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
		StopIcy();
	}

	private void createPlayerHandler() {
	    playerHandler = new Handler(){
	        public void handleMessage( Message msg ){
	        	switch( msg.what ){
		        	// Errors and normal completions take the same path, so a live stream that ends
		        	// is retried like a failed one.
		        	case HANDLER_PLAYER_ERROR:{
		        		playNextStreaming4List();
		        	}
					break;
		        	// Reaching playing refills the retry budget, so later failures get a full set
		        	// of attempts again.
		        	case HANDLER_PLAYER_PLAYING:{
		        		sendDontDisplayBufferFlag();
						sendICYUPDATE();
		        		sendPlayerPlaylingStatus();
						mCurrentIndex=NEED_NUMBER;


		        	}
		        	break;
		        	case HANDLER_PARSER_PLAYLIST_FINISH:{//播放列表解析完成
		        		playStreaming4List();
		        	}
		        	break;
		        	case HANDLER_PLAYER_COMPLETION:{//播放列表已经播放完成
						playNextStreaming4List();
		        	}
		        	break;
		        	case HANDLER_PARSER_PLAYLIST_START:{//播放列表已经开始解析
		        		
		        	}
		        	break;
		        	case HANDLER_PLAYER_BUFFING_START:{
		        		sendDisplayBufferFlag();
		        		
		        	}
		        	break;
		        	case HANDLER_PLAYER_BUFFING_END:{
		        		sendDontDisplayBufferFlag();
		        	}
		        	break;
	        	}
	        }
	    };
	}

	private void sendHandleMsg_Parser_Playlist_Finish() {
		// The state is updated even when no handler exists to receive the message.
		mCurrentState = STATE_PREPARED_PLAYLIST;
		if (playerHandler == null) {
			return;
		}

		if (playerHandler != null) {
			Message msg = new Message();
			msg.what = HANDLER_PARSER_PLAYLIST_FINISH;
			playerHandler.sendMessage(msg);
		}
	}

	private void sendHandleMsg_Parser_Playlist_Start() {
		mCurrentState = STATE_PREPARING_PLAYLIST;
		if (playerHandler != null) {
			Message msg = new Message();
			msg.what = HANDLER_PARSER_PLAYLIST_START;
			playerHandler.sendMessage(msg);
		}
	}

	private void sendHandleMsg_Player_Buffering_Start() {
		mCurrentState = STATE_BUFFERING;
		if (playerHandler != null) {
			Message msg = new Message();
			msg.what = HANDLER_PLAYER_BUFFING_START;
			playerHandler.sendMessage(msg);
		}
	}

	private void sendHandleMsg_Player_Buffering_End() {
		mCurrentState = STATE_BUFFERING_END;
		if (playerHandler != null) {
			Message msg = new Message();
			msg.what = HANDLER_PLAYER_BUFFING_END;
			playerHandler.sendMessage(msg);
		}
	}

	/**
	 * Only promotes the state when playback is still wanted, so a stop that arrives during
	 * preparing is not reported as playing.
	 */
	private void sendHandleMsg_Player_Playing() {
		if(mTargetState == STATE_PLAYING)
			mCurrentState = STATE_PLAYING;
		if (playerHandler != null) {
			Message msg = new Message();
			msg.what = HANDLER_PLAYER_PLAYING;
			playerHandler.sendMessage(msg);
		}
	}

	private void sendHandleMsg_Player_Error() {
		mCurrentState = STATE_ERROR;
		if (playerHandler != null) {
			Message msg = new Message();
			msg.what = HANDLER_PLAYER_ERROR;
			playerHandler.sendMessage(msg);
		}
	}

	private void sendHandleMsg_Player_Completion() {
		mCurrentState = STATE_PLAYBACK_COMPLETED;
		if (playerHandler != null) {
			Message msg = new Message();
			msg.what = HANDLER_PLAYER_COMPLETION;
			playerHandler.sendMessage(msg);
		}
	}


	/**
	 * Parsing runs off the calling thread; the list and type are stored before the finish message
	 * is posted, so the handler reads a complete list.
	 */
	private void parserPlaylist(String paramURL) {
		if (playerHandler == null) {
			createPlayerHandler();
		}
		mCurrentURLStr = paramURL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("parserPlaylist Thread1", mCurrentURLStr);
				sendHandleMsg_Parser_Playlist_Start();
				mPlaylistParser = new PlaylistParser();
				mPlaylistParser.parsePlaylist(mCurrentURLStr);
				mPlaylistParser.specMms2mmshListInfo();
				mPlaylistParser.debugListInfo();
				mCurrentPlaylistType = mPlaylistParser
						.getPlaylistType();
				mStreamingList = mPlaylistParser
						.getStreamingArrayList();
				sendHandleMsg_Parser_Playlist_Finish();
				Log.e("parserPlaylist Thread5", mCurrentURLStr);
			}
		}).start();
	}
	
	/**
	 * Advances through the streaming list; at its last entry it moves to another URL or retries.
	 * With two single-entry URLs and a budget of 3, the attempts run U0, U1, U0, U1, U0, U1, U0
	 * and then stop, since one budget unit is spent each time the URL list wraps.
	 */
	private void playNextStreaming4List() {
		if (mStreamingList != null && !mStreamingList.isEmpty()) {
			if (mCurrentPosition == mStreamingList.size() - 1) {

				if(getUrlLength() > 1) {
					if (mCurrentIndex <= 0) {
						//播放失败
						stop();
						return;
					}else{
						if(!haveNextUrl()) {
							mCurrentIndex--;
						}

						move2NextUrl();
						Log.e(TAG, getCurrentUrl());
						play(getCurrentUrl(), mEncFlag, mUrlType);
						return;
					}
				}else {//如果仅仅只有一个url需要处理一下；
                    // With one URL the budget is spent on every pass: 3 to 2 and 2 to 1 replay the
                    // list from the start, then 0, -1 and -2 retry a single entry in the mmsh form
                    // from PlaylistParser.forceUrlHttp2Mmsh, and -3 stops.
                    mCurrentIndex--;
                    if (mCurrentIndex <= 0) {
                       if(mStreamingList.size()==1){
						   String tmpSUrl = PlaylistParser.forceUrlHttp2Mmsh(mStreamingList.get(0));
						   if(mCurrentIndex >= -2 && tmpSUrl != ""){
							   // The converted URL replaces the original entry, so later passes
							   // keep using it.
							   mStreamingList.remove(0);
							   mStreamingList.add(0, tmpSUrl);
							   mCurrentPosition = 0;
							   playerOneStream(mStreamingList.get(mCurrentPosition));
							   return;
						   }
					   }
						//播放失败
						stop();
						return;

                    }else {
                    	mCurrentPosition = -1;
                    }
                }
			}
			mCurrentPosition = (mCurrentPosition + 1)
					% mStreamingList.size();
			playerOneStream(mStreamingList.get(mCurrentPosition));
		} else {
			// An empty list only announces stopped; the target state is left as it was.
			sendPlayerStoppedStatus();
		}
	}

	/**
	 * Runs after a parse finishes; an empty result moves to the next URL without wrapping and
	 * without spending the retry budget, and stops when no URL is left.
	 */
	private void playStreaming4List() {
		this.reset();
		mCurrentPosition = DEFAULT_POSITION;
		if (mStreamingList != null && !mStreamingList.isEmpty()) {
			playerOneStream(mStreamingList.get(mCurrentPosition));
		} else {
			if(haveNextUrl()){
				move2NextUrl();
				play(getCurrentUrl(), mEncFlag, mUrlType);
			}else{
				stop();
			}
		}
	}

	/**
	 * Releases any previous player first so only one MediaPlayer exists; if stop was called during
	 * the parse, it stops here instead of creating a player.
	 */
	private void playerOneStream(final String paramURL) {
		this.reset();

		mCurrentState = STATE_PREPARING;
		sendDisplayBufferFlag();

		if (this.mTargetState == STATE_IDLE){
			this.stop();
		}else {
			try {
				mTMediaPlayAudio = new MediaPlayer(mContext);

				mTMediaPlayAudio.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
						mCurrentState = STATE_ERROR;

						Log.e(TAG, "Error: framework_err[" + framework_err + "], impl_err[" + impl_err + "]");
						sendHandleMsg_Player_Error();
						// Handled: false would report a completion too and skip a stream.
						return true;
					}
				});

				mTMediaPlayAudio.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						Log.e(TAG, "onBufferingUpdate: [" + percent + "]");
					}
				});

				mTMediaPlayAudio.setOnCachingUpdateListener(new MediaPlayer.OnCachingUpdateListener() {

					@Override
					public void onCachingUpdate(MediaPlayer mp, long[] segments) {

					}

					@Override
					public void onCachingStart(MediaPlayer mp) {

					}

					@Override
					public void onCachingSpeed(MediaPlayer mp, int speed) {

					}

					@Override
					public void onCachingNotAvailable(MediaPlayer mp, int reason) {

					}

					@Override
					public void onCachingComplete(MediaPlayer mp) {

					}
				});

				mTMediaPlayAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						Log.e(TAG, "onCompletion: []");
						mCurrentState = STATE_PLAYBACK_COMPLETED;
						sendHandleMsg_Player_Completion();
					}
				});

				mTMediaPlayAudio.setOnHWRenderFailedListener(new MediaPlayer.OnHWRenderFailedListener() {

					@Override
					public void onFailed() {
					}
				});

				mTMediaPlayAudio.setOnInfoListener(new MediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						Log.e(TAG, "onInfo[" + what + "], extra[" + extra + "]");
						if(mp != null){
							if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								mCurrentState = STATE_BUFFERING;
								Log.e(TAG, "onInfo: (MEDIA_INFO_BUFFERING_START)");
								sendHandleMsg_Player_Buffering_Start();
							}else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								mCurrentState = STATE_BUFFERING_END;
								Log.e(TAG, "onInfo: (MEDIA_INFO_BUFFERING_END)");
								sendHandleMsg_Player_Buffering_End();
								
							}else if (what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED) {
								Log.e(TAG, "onInfo: (MEDIA_INFO_DOWNLOAD_RATE_CHANGED)");
								// A rate change is used as a restart point: if the player is not
								// running but the caller still wants playback, it is started
								// again.
								if (mTMediaPlayAudio.isPlaying() == false) {
									//播放状态如果为播放，但是播放器状态不是播放的情况下;
									if(isPlaylingTarget()){
										mTMediaPlayAudio.start();
										mTargetState = STATE_PLAYING;
										mCurrentState = STATE_PLAYING;
										
										sendPlayerPlaylingStatus();
									}
								}
							}else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
								//cannot Pause or not seekable
								Log.e(TAG, "onInfo: (MEDIA_INFO_NOT_SEEKABLE)");
							}else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
								//video lagging
								Log.e(TAG, "onInfo: (MEDIA_INFO_VIDEO_TRACK_LAGGING)");
							} else if (what == 704) {
								// the audio track is set up here
								mCurrentState = STATE_BUFFERING_END;
								Log.e(TAG, "onInfo: (MEDIA_INFO_BUFFERING_END)");
								sendHandleMsg_Player_Buffering_End();
								// The buffer size returned by audioTrackInit is handed straight to
								// audioInitedOk; this branch also hides the buffering indicator.
								long buffersize = mTMediaPlayAudio.audioTrackInit();
								mTMediaPlayAudio.audioInitedOk(buffersize);
							}
						}
						
			            return false;
					}
				});


				mTMediaPlayAudio.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {

						Log.e(TAG, "onPrepared[]");
						mCurrentState = STATE_PREPARED;
						// Playback starts as soon as preparation ends; the playing message then
						// hides buffering and starts ICY polling.
						mp.start();

						sendHandleMsg_Player_Playing();
						
						if(mTargetState == STATE_PLAYING)
							mCurrentState = STATE_PLAYING;
					}
				});

				mTMediaPlayAudio.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						Log.e(TAG, "onSeekComplete[]");
					}
				});


				mTMediaPlayAudio.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

					@Override
					public void onTimedTextUpdate(byte[] pixels, int width, int height) {

					}

					@Override
					public void onTimedText(String text) {

					}
				});

				mTMediaPlayAudio.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					public void onVideoSizeChanged(MediaPlayer mp, int framework_err, int impl_err) {
						Log.e(TAG, "onVideoSizeChanged[" + framework_err + "], impl_err[" + impl_err + "]");
					}
				});


				// All listeners are attached before the data source is set and preparation starts,
				// so no callback is missed; any setup exception is reported as a player error and
				// moves on to the next stream.
				mTMediaPlayAudio.setDataSource(paramURL);
				mTMediaPlayAudio.prepareAsync();
			} catch (Exception e) {
				sendHandleMsg_Player_Error();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// 电话机静音 AudioManager.OnAudioFocusChangeListener主要用于处理短暂暂停事件
	public void initPhoneListener() {
		// Reads the current music volume, which is what a later focus gain restores, then requests
		// focus and registers a call-state listener; each call registers another listener.
		if (mContext != null) {
			try {
				mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 请求音频焦点 使用固定参数
				mAM.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
			}catch (Exception e) {
			}

			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			MyPhoneCallListener myPhoneCallListener = new MyPhoneCallListener();
			tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	/**
	 * Stays null until initPhoneListener or initAudioManager succeeds; setCurrentVolume and both
	 * listeners use it without a check.
	 */
	AudioManager mAM;
	/**
	 * Defaults returned by getMaxVolume and getCurrentVolume until an init method reads the real
	 * values.
	 */
	private int mMaxVolume = 14;
	private int mVolume = 7;
	
	/**
	 * Focus changes only mute or restore the music stream volume; the player keeps running
	 * silently while focus is lost.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {

			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				// Mute
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				// Restore the saved volume
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				// Mute
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				// Mute
				mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		}
	};

	public void initAudioManager() {
		if (mContext != null) {
			try {
				mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 请求音频焦点 使用固定参数
				mAM.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
		    		AudioManager.AUDIOFOCUS_GAIN);
			}catch (Exception e) {
			}
		}
	}
	
	public int getCurrentVolume() {
		return mVolume;
	}
	
	public int getMaxVolume() {
		return mMaxVolume;
	}

	/**
	 * Remembers the value so the next focus gain restores this volume rather than an older one.
	 */
	public void setCurrentVolume(int paramVolume) {
		this.mAM.setStreamVolume(AudioManager.STREAM_MUSIC,
				paramVolume, 0);
		this.mVolume = paramVolume;
	}
	////////////////////////////////////////////////////////////////////////////////////////

	private class MyPhoneCallListener extends PhoneStateListener {
		/**
		 * Ensures the music is muted only once per call; it is re-armed when the call state
		 * returns to idle, which resets the audio mode but does not restore the volume.
		 */
		private boolean fg = true;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 初始状态
				fg = true;
				if (mAM.getMode() != AudioManager.MODE_NORMAL) {
					mAM.setMode(AudioManager.MODE_NORMAL);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电状态
				if (fg) {
					mAM.setStreamVolume(mAM.STREAM_MUSIC, 0, 0);// 设置静音
					fg = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 接电话状态
				if (fg) {
					mAM.setStreamVolume(mAM.STREAM_MUSIC, 0, 0);// 设置静音
					fg = false;
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	/**
	 * True only when a process named like the package has foreground importance; false without a
	 * context or a process list.
	 */
	public boolean isAppOnForeground() {
		if (mContext != null) {
			ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);  
			String packageName = mContext.getApplicationContext().getPackageName();  
	
		    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
			if (appProcesses == null) {
				return false;
			}
			
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
			// The name of the process that this object is associated with.  
			if (appProcess.processName.equals(packageName)  
			    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
				return true;  
			}  
			} 
		}
		return false;
	}
	
////////////////////////////////////////////////////////////////////////////////////////
	public String getICY(){
		return preIcyStringDate;
	}
	/**
	 * Clearing isIcyFlush first suppresses setText broadcasts until StartIcy's timer re-enables
	 * them; the stored text reverts to the station title for getICY.
	 */
	private void StopIcy() {
		synchronized (mLockIcy) {
			errIcyNum = 0;
			if (icyHandler != null) {
				isIcyFlush = false;
				icyHandler.removeCallbacks(icyRunnable);
			}
		
			icyUrl = null;
			preIcyUrlString = "";
			preIcyStringDate="";
			if(getPlayerNoder()!=null&&getPlayerNoder().getTitle()!=null)
				preIcyStringDate=getPlayerNoder().getTitle();
			this.setText(preIcyStringDate);
		}
	}

	/**
	 * The first poll runs after 4000 ms and broadcasting is re-enabled after 3500 ms by a one-shot
	 * timer that cancels itself, so the first result can be sent.
	 */
	private void StartIcy() {
		if (icyHandler != null) {
			synchronized (mLockIcy) {
				errIcyNum = 0;
				icyHandler.postDelayed(icyRunnable, 4000);
				
				Timer time = new Timer();
				TimerTask task = new TimerTask(){
					@Override
					public void run() {
						isIcyFlush = true;
						time.cancel();
					}
				};
				time.schedule(task,3500);
			}
		}
	}


	/**
	 * isIcyUpdate keeps fetches from overlapping; errIcyNum counts failures and polling stops once
	 * it passes 40.
	 */
	private Boolean isIcyUpdate = true;
	private Boolean isIcyFlush = true;
	private int errIcyNum = 0;
	private String preIcyStringDate = "";
	private URL icyUrl = null;
	private String preIcyUrlString = "";

	/**
	 * Created with the instance, so it runs on the looper of the thread that first calls
	 * getInstance.
	 */
	private Handler icyHandler = new Handler();
	/**
	 * Reschedules itself every 2000 ms and starts a fetch thread only while playback is wanted and
	 * no earlier fetch is still running.
	 */
	private Runnable icyRunnable = new Runnable() {
		public void run() {
			if (isPlaylingTarget() && !isPausedTarget()&&isIcyUpdate){
				isIcyUpdate = false;
				new Thread(new Runnable() {
					public void run() {
						updateIcy();
					}
				}).start();
			}
			icyHandler.postDelayed(this, 2000);
		}
	};

	/**
	 * Runs on a worker thread. MMS schemes carry no HTTP metadata, so polling stops for them, and
	 * URLs of six characters or fewer are skipped.
	 */
	private void updateIcy() {
		String PlayerUrl = getCurrentStreaming4List();
		if (PlayerUrl.startsWith("mms://")
				|| PlayerUrl.startsWith("mmsh://")
				|| PlayerUrl.startsWith("mmst://") ) {
			StopIcy();//shut the icy for mms://
			System.out.println("mms://  file:// StopIcy();");
		}else if(PlayerUrl.length()>6){
			if (icyHandler != null) {
				// The URL object is rebuilt only when the stream changes; a malformed string
				// counts one error and leaves it null.
				if (icyUrl == null || !PlayerUrl.equals(preIcyUrlString)) {
					icyUrl = null;
					preIcyUrlString = PlayerUrl;
					while (icyUrl == null) {
						try {
							icyUrl = new URL(PlayerUrl);
						} catch (MalformedURLException e) {
							errIcyNum++;
							System.out.println("MetaIcy: IOException e");
							// retrying the same string can never succeed
							break;
						}
					}
				}
				if (icyUrl != null) {
					try {
						Log.d("Metadatos","Dentro del try para obtener los metadatos");
						IcyStreamMeta<Object> icy = new IcyStreamMeta<Object>(icyUrl);
						icy.getMetadata();
						String Icy = icy.getTitle() + ", " + icy.getArtist();
						Log.d("E1------------",Icy);
						
						// Skips a repeat of the track already shown and an empty ", " result; e.g.
						// station "Radio" with "Song, Band" gives "Radio -- Song, Band".
						if (!preIcyStringDate.endsWith(Icy) && !Icy.equals(", ")){
							if(getPlayerNoder()!=null){
								preIcyStringDate = getPlayerNoder().getTitle() + " -- " + Icy;

								synchronized (mLockIcy) {
									// If the stream changed while fetching, only the station title
									// is sent, so metadata from the old stream is not shown.
									if (!PlayerUrl.equals(preIcyUrlString)) {

										this.setText(getPlayerNoder().getTitle());
									}else {

										this.setText(preIcyStringDate);
									}
								}
							}

						}
					} catch (IOException e) {
						errIcyNum++;
					}catch (java.lang.StringIndexOutOfBoundsException e) {
						errIcyNum++;
					}
				}
			}

			if (errIcyNum > 40) {
				StopIcy();
			}
		}else{
			System.out.println("--------  nullUrl");
		}
		// Cleared at the start of a fetch and set again here, letting the next scheduled poll
		// start a new fetch.
		isIcyUpdate = true;
	}

	/**
	 * Sends nothing while isIcyFlush is false; without a known stream URL it sends the station
	 * title or an empty string instead of the given text.
	 */
	private void setText(String text) {
		if(isIcyFlush){
			Intent intent = new Intent("BROADCAST_PLAYER_ICY_UPDATED");
			if (preIcyUrlString != null && preIcyUrlString != "") {
				intent.putExtra("BROADCAST_ICY_URL", text);
			}else {
				if(mPlayerType!=null && mPlayerType.getTitle() != null){
					intent.putExtra("BROADCAST_ICY_URL", mPlayerType.getTitle());
				}else {
					intent.putExtra("BROADCAST_ICY_URL", "");
				}
			}
			try {
				if (mContext != null) {
					mContext.sendBroadcast(intent);
				}

			} catch (Exception e) {
			}
		}
	}
}
