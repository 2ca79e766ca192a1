package com.fendario.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class MediaUtils {

	private MediaUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * <p>
	 * mute other audio, e.g. pause music
	 * </p>
	 * <p>
	 * <b>Attention</b>when mute==false, current audio focus should be abandon.
	 * </p>
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean muteAudioFocus(Context context, boolean mute) {
		
		AudioManager manager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		
		if (mute) {
			return manager.requestAudioFocus(null,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		} else {
			return manager.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
	}

}
