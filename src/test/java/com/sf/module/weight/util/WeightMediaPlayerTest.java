/*
 * Builds a WeightMediaPlayer on a sound file that does not exist and checks that play, stop and
 * close all throw nothing.
 */
package com.sf.module.weight.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class WeightMediaPlayerTest {

	@Test
	void aMissingSoundStaysSilentWithoutThrowing() {
		assertDoesNotThrow(() -> {
			WeightMediaPlayer player = new WeightMediaPlayer("file:/nonexistent/successWeight.mp3");
			player.play();
			player.stop();
			player.close();
		});
	}
}
