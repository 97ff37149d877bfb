/*
 * Plays a looping movie across the window, with five thumbnail images in a strip along its bottom
 * fifth, and lets the mouse pick a segment to repeat. A press sets the segment start and the
 * playback speed, and a release sets its end and jumps to the start. draw then keeps playback
 * between placeStart and placeStop, either jumping back to the start or, when flip is set,
 * reversing direction at each bound.
 */
import processing.core.PApplet;
import processing.core.PImage;
import processing.video.Movie;

public class VideoScratcher extends PApplet {

	boolean flip;
	Movie myMovie;
	Movie myMovieA;
	/**
	 * Segment bounds in seconds; until the first click, the movie plays between 0 and 0.5 s.
	 */
	float placeStart;
	float placeStop;
	float speed;
	int screenSizeX;
	int screenSizeY;


	float places[] = new float[5];
	PImage placeI[] = new PImage[5]; // images


	int guideWidth;
	int heightGuide;

	public void settings() {
		size(320, 288, P3D);
	}

	public void setup() {
		screenSizeX = 320;
		screenSizeY = 288;
		size(screenSizeX,screenSizeY, P3D);
		background(0);
		DoMovieSetup("ShortStreet.mov"); // input FIXME
	}

	public void DoMovieSetup(String fileName){

		placeStart = 0.0f;
		placeStop = 0.5f;

		myMovieA = new Movie(this, fileName); // global
		myMovieA.loop();
		flip = true;
		speed = 1.0f;
		float duration = myMovieA.duration(); // for calculations take into account speed FIXME
		places[0] = 0.0f;
		places[1] = 1.0f * duration / 5.0f;
		places[2] = 2.0f * duration / 5.0f;
		places[3] = 3.0f * duration / 5.0f;
		places[4] = 4.0f * duration / 5.0f;

		println (places[0]);
		println (places[1]);
		println (places[2]);
		println (places[3]);
		println (places[4]);

		// At 320 by 288, each thumbnail slot is 64 pixels wide and the strip starts at y = 231
		// (288 - 57).
		guideWidth = screenSizeX / 5;
		heightGuide = screenSizeY - screenSizeY / 5;

		placeI[0] = loadImage("0.jpg");
		placeI[1] = loadImage("1.jpg");
		placeI[2] = loadImage("2.jpg");
		placeI[3] = loadImage("3.jpg");
		placeI[4] = loadImage("4.jpg");
	}

	public void movieEvent(Movie m) { // called when a new frame is available
		m.read();
	}

	public void draw() {
		image(myMovieA, 0, 0, screenSizeX, screenSizeY);
		if (!flip){
			if (myMovieA.time() >= placeStop){
				myMovieA.jump(placeStart);
			}
		} 
		else {
			// Reversing the sign at placeStop and restoring it at placeStart makes playback
			// ping-pong inside the segment.
			if (speed > 0){
				if(myMovieA.time() >= placeStop){
					myMovieA.speed(-speed);
				}
				if(myMovieA.time() <= placeStart){
					myMovieA.speed(speed);
				}
			}
			else {
				if (myMovieA.time() >= placeStop){
					myMovieA.speed(speed);
				}
				if(myMovieA.time() <= placeStart){
					myMovieA.speed(-speed);
				}
			}
		}

		image(placeI[0], 0, heightGuide, screenSizeX / 5, screenSizeY / 5);
		image(placeI[1], 1 * guideWidth, heightGuide, screenSizeX / 5, screenSizeY / 5);
		image(placeI[2], 2 * guideWidth, heightGuide, screenSizeX / 5, screenSizeY / 5);
		image(placeI[3], 3 * guideWidth, heightGuide, screenSizeX / 5, screenSizeY / 5);
		image(placeI[4], 4 * guideWidth, heightGuide, screenSizeX / 5, screenSizeY / 5);
		// snap images to full left / 5
	}

	public void mousePressed() {
		// Scales x to movie time: with a 10 s movie, a press at x = 160 gives 5 s, and y = 144
		// gives speed 1.0.
		placeStart = (mouseX * myMovieA.duration() / screenSizeX);
		// vertical mouse position gives a speed from 0 to 2 in steps of 0.01
		speed = parseFloat(parseInt((float) (mouseY * 100) / screenSizeY * 2.0f)) / 100.0f;
	}

	// To make it more precise introduce the mousepressed state FIXME
	public void mouseReleased() {
		// Press and release bound the segment, the earlier one starts it.
		float place = mouseX * myMovieA.duration() / screenSizeX;
		// placeStop is computed first because both lines must compare against the pressed start
		// before it is overwritten.
		placeStop = max(placeStart, place);
		placeStart = min(placeStart, place);
		myMovieA.jump(placeStart);
		myMovieA.speed(speed);
	}


	static public void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#ffffff", "VideoScratcher"});
	}
}
