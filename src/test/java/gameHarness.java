import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

// opens the game as main does (frame, beginApplication, show, init), or as a browser does
// (appletHost, show, init), loads it as run() does, then runs its loop by hand: each tick is
// updateApp then paintApp onto screen
class gameHarness
{
	fbx2k13 game = new fbx2k13();
	Frame frame = new Frame(fbx2k13.versionString);
	BufferedImage screen = new BufferedImage(fbx2k13.APP_W,fbx2k13.APP_H,BufferedImage.TYPE_INT_RGB);
	Graphics g = screen.getGraphics();

	gameHarness() { this(false); }

	gameHarness(boolean hosted)
	{
		frame.add(game,"Center");
		if(hosted)
		{
			// names resolve beside the logo, in the folder that holds the art and sounds
			new appletHost(game,gameHarness.class.getClassLoader().getResource("fbxlogo.png"));
			frame.setSize(fbx2k13.APP_W+10,fbx2k13.APP_H+30);
		}
		else game.beginApplication(frame,GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());
		frame.setVisible(true);
		game.init();
		game.initApp(g);
	}

	void tick(int n) { for(int i=0; i<n; i++) { game.updateApp(); game.paintApp(g); } }

	int rgb(int x, int y) { return(screen.getRGB(x,y) & 0xffffff); }

	int count(int color, int x0, int y0, int x1, int y1)
	{
		int n = 0;
		for(int x=x0; x<x1; x++) for(int y=y0; y<y1; y++) if(rgb(x,y) == color) n++;
		return(n);
	}

	void mouse(int id, int x, int y, int button)
	{
		game.dispatchEvent(new MouseEvent(game,id,System.currentTimeMillis(),0,x,y,1,false,button));
	}

	void click(int x, int y)
	{
		mouse(MouseEvent.MOUSE_PRESSED,x,y,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED,x,y,MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_CLICKED,x,y,MouseEvent.BUTTON1);
	}

	// key events go through the listeners that init registered
	void key(int id, int code, char c)
	{
		KeyEvent e = new KeyEvent(game,id,System.currentTimeMillis(),0,code,c);
		for(KeyListener l : game.getKeyListeners())
		{
			if(id == KeyEvent.KEY_PRESSED) l.keyPressed(e);
			else if(id == KeyEvent.KEY_RELEASED) l.keyReleased(e);
			else l.keyTyped(e);
		}
	}

	void press(int code) { key(KeyEvent.KEY_PRESSED,code,KeyEvent.CHAR_UNDEFINED); key(KeyEvent.KEY_RELEASED,code,KeyEvent.CHAR_UNDEFINED); }

	void type(String s) { for(char c : s.toCharArray()) key(KeyEvent.KEY_TYPED,KeyEvent.VK_UNDEFINED,c); }

	// clicks through the title and waits until the player has risen and Santa has landed
	player startPlaying()
	{
		tick(1);
		click(300,300);
		tick(1);
		while(game.gamePlayer[0].riseState != 0 || game.santaFalling) tick(1);
		return(game.gamePlayer[0]);
	}

	// puts a marble on the table at distance d from the centre, heading outward along angle a
	marble launch(int color, float a, float d, float speed)
	{
		vertex c = game.gameDisc[0].pos;
		marble m = new marble(new vertex(c.x+d*(float)Math.cos(a),c.y+d*(float)Math.sin(a)),
			new vertex(speed*(float)Math.cos(a),speed*(float)Math.sin(a)),color,a,game.curMarbleRadius);
		game.gameMarble[game.numMarbles++] = m;
		return(m);
	}

	void close()
	{
		game.stop();
		if(game.music_player != null) game.stopMusic();
		frame.dispose();
	}
}
