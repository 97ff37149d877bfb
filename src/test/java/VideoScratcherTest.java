/*
 * Runs one VideoScratcher sketch for all tests, so state such as placeStop, speed and flip carries
 * from one test to the next. After each draw, the sketch copies its pixels into shot. The tests
 * post synthetic mouse drags and then poll sketch fields, the movie's time or shot through
 * waitFor.
 */
import static org.junit.Assert.*;
import static processing.event.MouseEvent.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.BeforeClass;
import org.junit.Test;
import processing.core.PApplet;
import processing.event.MouseEvent;

public class VideoScratcherTest {

	/**
	 * Pixel count of the video area at the start of the buffer; displayAndFrames expects content
	 * there and only dark pixels after it.
	 */
	static final int STRIP = 320 * 231;
	/**
	 * Volatile because the sketch thread writes it and the test thread reads it; the clone keeps
	 * later draws from changing a captured frame.
	 */
	static volatile int[] shot;
	static VideoScratcher sketch = new VideoScratcher() {
		public void draw() {
			super.draw();
			loadPixels(); // on the sketch's GL thread
			shot = pixels.clone();
		}
	};

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// 300 polls of 100 ms give a timeout of about 30 s.
			assertTrue("timed out", i < 300);
			Thread.sleep(100);
		}
	}

	static void drag(int x0, int y, int x1) {
		for (int action : new int[] { PRESS, DRAG, RELEASE }) {
			// PRESS is placed at x0, while DRAG and RELEASE are placed at x1.
			sketch.postEvent(new MouseEvent(null, 0, action, 0, action == PRESS ? x0 : x1, y, PApplet.LEFT, 1));
		}
	}

	// Scratches from start to start + 1 s and counts the time's steps up, back and jumps back until
	// done; the time stays near that range.
	static int[] scratch(float start, Predicate<int[]> done) throws Exception {
		// Time maps to 64 px per second, so start 1 drags from x 64 to x 128.
		drag((int) (start * 64), 144, (int) (start * 64 + 64));
		waitFor(() -> sketch.placeStop == start + 1);
		int[] steps = new int[3];
		float[] t = { start };
		waitFor(() -> {
			float d = sketch.myMovieA.time() - t[0];
			t[0] += d;
			assertTrue(t[0] > start - 0.5f && t[0] < start + 1.5f);
			// A forward step goes to steps[0], a step back of less than 0.5 s to steps[1], any
			// larger step back to steps[2]; unchanged times are not counted.
			steps[d > 0 ? 0 : d > -0.5f ? 1 : 2] += d != 0 ? 1 : 0;
			return done.test(steps);
		});
		return steps;
	}

	@BeforeClass
	public static void start() throws Exception {
		PApplet.runSketch(new String[] { "VideoScratcher" }, sketch);
		waitFor(() -> sketch.frameCount > 1);
	}

	@Test
	public void startAndMarks() throws Exception {
		assertArrayEquals(new float[] { 0, 1, 2, 3, 4 }, sketch.places, 0.01f);
		assertEquals(64, sketch.guideWidth);
		assertEquals(231, sketch.heightGuide);
		float time = sketch.myMovieA.time();
		waitFor(() -> sketch.myMovieA.time() != time);
	}

	@Test
	public void displayAndFrames() throws Exception {
		waitFor(() -> shot != null);
		int[] first = shot;
		waitFor(() -> !Arrays.equals(first, 0, STRIP, shot, 0, STRIP));
		// The mask ignores the low bits of each channel, so near-black counts as dark.
		assertTrue(Arrays.stream(first, 0, STRIP).filter(p -> (p & 0xE0E0E0) != 0).count() > 1000);
		assertTrue(Arrays.stream(first, STRIP, first.length).allMatch(p -> (p & 0xE0E0E0) == 0));
	}

	@Test
	public void pressAndRelease() throws Exception {
		drag(224, 0, 160);
		// A drag at y 0 ends at 224/64 = 3.5 s with speed 0.
		waitFor(() -> sketch.placeStop == 3.5f && sketch.speed == 0);
		drag(160, 144, 240);
		// 160/64 = 2.5 s and 240/64 = 3.75 s.
		waitFor(() -> sketch.placeStop == 3.75f && sketch.speed == 1 && sketch.placeStart == 2.5f);
		assertEquals(2.5f, sketch.myMovieA.time(), 0.5f);
	}

	@Test
	public void pingPong() throws Exception {
		scratch(1, steps -> steps[0] > 2 && steps[1] > 2);
	}

	@Test
	public void loopMode() throws Exception {
		sketch.flip = false;
		// With flip off, time only moves forward and jumps back, with no small backward steps.
		assertEquals(0, scratch(2, steps -> steps[2] > 1)[1]);
		sketch.flip = true;
	}
}
