// Stand-in for Processing's video library (it needs GStreamer 0.10): plays a clip with jcodec.
package processing.video;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.scale.AWTUtil;
import processing.core.PApplet;
import processing.core.PImage;

public class Movie extends PImage implements Runnable {

	FrameGrab grab;
	Method movieEvent;
	volatile BufferedImage frame;
	int frames, shown;
	float duration, time, rate = 1.0f;

	public Movie(PApplet parent, String fileName) {
		this.parent = parent;
		try {
			grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(parent.dataPath(fileName))));
			frames = grab.getVideoTrack().getMeta().getTotalFrames();
			duration = (float) grab.getVideoTrack().getMeta().getTotalDuration();
			frame = AWTUtil.toBufferedImage(grab.getNativeFrame());
			// In this stub, a sketch without a public movieEvent(Movie) method makes the
			// constructor throw; Processing's Movie calls movieEvent only when the sketch defines
			// it.
			movieEvent = parent.getClass().getMethod("movieEvent", Movie.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		init(frame.getWidth(), frame.getHeight(), RGB);
		read();
	}

	public void loop() {
		new Thread(this).start();
	}

	public float duration() {
		return duration;
	}

	public synchronized float time() {
		return time;
	}

	public synchronized void jump(float seconds) {
		time = seconds;
	}

	public synchronized void speed(float rate) {
		this.rate = rate;
	}

	public void read() {
		frame.getRGB(0, 0, width, height, pixels, 0, width);
		updatePixels();
	}

	// Steps each frame period; forward wraps at the end, backward holds at 0.
	public void run() {
		try {
			while (true) {
				Thread.sleep((long) (1000 * duration / frames));
				int index;
				synchronized (this) {
					time = Math.max(0, time + rate * duration / frames);
					if (time >= duration) {
						time = 0;
					}
					index = Math.min(frames - 1, (int) (time * frames / duration));
				}
				if (index != shown) {
					frame = AWTUtil.toBufferedImage(grab.seekToFramePrecise(index).getNativeFrame());
					shown = index;
					movieEvent.invoke(parent, this);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
