package com.sf.module.weight.util;

import com.sf.framework.log.Logger;
import com.sf.framework.log.LoggerFactory;

import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

/**
 * Plays one sound (a URL, e.g. an mp3 in the module's resources) from its start each time. A sound
 * that cannot be opened or played is logged and then stays silent: no member throws for it.
 */
public class WeightMediaPlayer {

	private static final Logger logger = LoggerFactory.getLogger(WeightMediaPlayer.class);

	private final String url;

	/** null when the sound could not be opened. */
	private MediaPlayer player;

	public WeightMediaPlayer(String url) {
		this.url = url;
		try {
			player = new MediaPlayer(new Media(url));
			player.setOnError(() -> logger.error("cannot play " + url + ": " + player.getError()));
		} catch (RuntimeException | LinkageError e) {
			logger.error(e, "cannot open sound " + url);
		}
	}

	/** Plays the sound from its start. */
	public void play() {
		run(() -> {
			player.seek(Duration.ZERO);
			player.play();
		});
	}

	public void stop() {
		run(() -> player.stop());
	}

	/** Releases the player; the sound stays silent afterwards. */
	public void close() {
		run(() -> player.dispose());
		player = null;
	}

	private void run(Runnable action) {
		if (player == null) {
			return;
		}
		try {
			action.run();
		} catch (RuntimeException e) {
			logger.error(e, "sound " + url);
		}
	}
}
