/*
 * Runs a Christmas food-catching arcade game as an AWT applet, or standalone when main wraps it in
 * a Frame and calls beginApplication before init. start() launches a worker thread whose run()
 * calls initApp once to load fonts, images, sounds, music and high scores behind a loading bar. It
 * then loops with a 10 ms sleep, calling updateApp, which advances a state machine on gameState,
 * and paintApp, which draws that state into an off-screen buffer and copies it to the screen. Play
 * moves from title setup to the title screen, then on a click through game setup into play, and on
 * defeat into the game-over screen, where a click starts a new game. Mouse and key listeners run
 * on the event thread and write straight into the fields the loop reads, such as gameState, the
 * player's destAngle and the suck flags. Each frame refreshPlayerArc fills the static per-degree
 * arcActive table, which collision and drawing code read to tell whether an angle lies in the
 * player's fist arc or suck cone.
 */
import ibxm.IBXM;
import ibxm.Module;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.swing.ImageIcon;

/**
 * Implements Runnable so run() can serve as the game loop thread, and the mouse listener
 * interfaces directly; key events reach keyPressed, keyReleased and keyTyped through the wrapper
 * registered in init. All game state lives in the instance fields below except arcActive, which is
 * static because the static angleIsWithinArc reads it.
 */
public class fbx2k13 extends Applet implements Runnable,KeyListener,MouseListener,MouseMotionListener {
    // ============= CONSTANTS ================
    static final int APP_W					= 600;
    static final int APP_H					= 600;
    /**
     * Float copies of the window size for float arithmetic; APP_W and APP_H are the int sizes used
     * for the buffer and window.
     */
    static final float FAPP_W				= 600;
    static final float FAPP_H				= 600;
    /**
     * Values for gameState, which updateApp and paintApp switch on. TITLE_INITIALIZE is the
     * starting value and is never set again, so background and playfield setup runs once per
     * program run; INITIALIZE is entered from a click on the title or game-over screen and sets up
     * each new game.
     */
    static final int GAMESTATE_TITLE_INITIALIZE = -2;
    static final int GAMESTATE_TITLE 		= -1;
    static final int GAMESTATE_INITIALIZE   = 0;
    static final int GAMESTATE_LEVEL_INITIALIZE     = 1;
    static final int GAMESTATE_READY        = 2;
    static final int GAMESTATE_LEVELUP      = 3;
    static final int GAMESTATE_GAMEOVER_BEGIN = 4;
    static final int GAMESTATE_GAMEOVER     = 5;
    /**
     * Indexes into gameDisc: initializePlayfield adds the table disc first and the Santa disc
     * second, so these positions depend on that order.
     */
    static final int MAIN_DISC 				= 0;
    static final int CENTER_DISC			= 1;
    /**
     * Santa is drawn on the same disc slot as the centre disc, index 1. Code uses CENTER_DISC and
     * SANTA_DISC interchangeably.
     */
    static final int SANTA_DISC             = CENTER_DISC;
    /**
     * Sizes of the fbImage table, indexed by the player's mode and animation frame.
     */
    static final int MAX_PLAYER_MODES       = 5;
    static final int MAX_PLAYER_ANIMS       = 5;
    static final int MAX_DISCS              = 16;
    static final int MAX_PLAYERS            = 2;
    static final int MAX_PLAYER_NAME_LENGTH = 40;
    static final int MAX_GAME_MARBLES       = 128;
    static final int MAX_GAME_PROJECTILES   = 16;
    /**
     * Each time the player's streak reaches a multiple of 25 chomps, handlePlayerMarbleInteraction
     * shows an "N in a row!" message.
     */
    static final int FOOD_STREAK_THRESHOLD  = 25;
    static final int MAX_SANTA_MODES        = 3;
    static final int MAX_SANTA_ANIMS        = 4;
    static final int SANTA_MODE_NORMAL      = 0;
    static final int SANTA_MODE_DISABLED    = 1;
    static final int SANTA_MODE_VICTORIOUS  = 2;
    static final int MAX_EXPLODE_ANIMS      = 3;
    static final int MAX_SPLAT_ANIMS        = 3;
    static final int MAX_FIREPLACE_ANIMS   = 3;
    /**
     * Base step for nextLevelUp. doLevelUp adds this plus 4*(curLevel/2) after raising the level,
     * so the threshold goes 24, then 48 at level 1, 76 at level 2 (24+4) and 104 at level 3
     * (24+4).
     */
    static final long MARBLES_PER_LEVELUP   = 24;
    /**
     * Marble spawn delay in frames. resetMarbleSpawnTimer picks a random value from 40 up to
     * 40+160-25*curLevel: 40 to 199 at level 0, 40 to 49 at level 6, and from level 7 the range
     * falls below 40 and the result is clamped to 40.
     */
    static final int DEFAULT_MARBLE_SPAWN_TIMER = 160;
    static final int MIN_MARBLE_SPAWN_TIMER = 40;
    static final float STARTING_MARBLE_SPEED= 0.75f;
    static final float DEFAULT_MARBLE_RADIUS= 15.0f;
    static final float DEFAULT_FB_RADIUS    = 16.0f;
    /**
     * Half-width of the suck cone in radians (7.5 degrees). refreshPlayerArc truncates it to 7
     * whole degrees and marks 14 arcActive entries with 2.
     */
    static final float DEFAULT_SUCK_RADIUS  = (float)(Math.PI/24);
    /**
     * Half-gap of the drawn jaw lines (about 5.6 degrees); playerLogic also uses it as the dead
     * zone around destAngle inside which the player stops turning.
     */
    static final float DEFAULT_SUCK_DRAW_RADIUS = (float)(Math.PI/32);
    /**
     * Reach of the suck, measured from the player's rim position. While the suck input is held,
     * doPlayerSuck adds 0.175 per frame until the length passes 150, about 286 frames; releasing
     * resets it to 100.
     */
    static final float DEFAULT_SUCK_LENGTH  = 100.0f;
    static final float MAX_SUCK_LENGTH		= 150.0f;
    /**
     * Gap in pixels between drawn suck lines, and the wrap point of suckCounter, which runs 0 to
     * 10 so the lines crawl outward by one gap and restart.
     */
    static final int DEFAULT_SUCK_SPACING = 10;
    static final int MAX_BOMB_ANIMS         = 3;
    static final int DEFAULT_SANTA_RADIUS   = 24;
    /**
     * Santa disc spin per frame. levelUpLogic multiplies it by 1.15 on each level-up and clamps at
     * pi/8, which is 16 times the start, reached after 20 level-ups (1.15^20 is about 16.4).
     */
    static final float DEFAULT_SANTA_SPIN_SPEED = (float)(Math.PI/128);
    static final float MAX_SANTA_SPIN_SPEED = (float)(Math.PI/8);
    /**
     * Frames santaLogic keeps Santa disabled after a bomb hit or at game start, counted only after
     * Santa has landed.
     */
    static final int DEFAULT_SANTA_DISABLED_TIME   = 200;
    /**
     * Number of marble spawns before timerLogic reverses the Santa disc's spin; later limits are
     * random and shrink with the level.
     */
    static final int DEFAULT_SANTA_DIRECTION_SWITCH_LIMIT = 10;
    static final int MAX_SNOWFLAKES         = 128;

    /**
     * Used as the frame title in main, on the loading screen and in the footer.
     */
    static final String versionString       = "Food Boy's Christmas Feast v02.17.2018a";


    // ============ GLOBAL VARIABLES ===============================
    boolean isOnline                        = false;        // flag telling us if we're online or not
    boolean isApplication                   = false;        // flag telling us if we're an application or not (set by beginApplication)
    boolean useFullscreen                   = false;
    boolean showImages                      = true;
    boolean debugOn                         = false;
    boolean hudOn                           = true;
    boolean paused                          = false;        // pause flag
    boolean soundOn                         = true;
    boolean musicOn                         = true;
    int angDiff                             = 0;
    int gameState                           = GAMESTATE_TITLE_INITIALIZE;

    int hudW                                = APP_W;
    int hudH                                = 0;        // set to 0 to get rid of HUD
    int playW                               = APP_W;
    int playH                               = APP_H - hudH;
    int skyW                                = 0;
    int skyH                                = 0;

    /**
     * Pre-filled name for high-score entry; keyTyped edits it and addNewHiScore stores it.
     */
    String playerNameString                 = "Player 1";
    int curScoringMode                      = 0;
    /**
     * Together these two flags pick what the game-over screen shows: gotHiScore true with
     * hiScoreEntryDone false means a name is being typed and clicks are ignored; gotHiScore false
     * with hiScoreEntryDone true means the list is shown and a click restarts.
     */
    boolean gotHiScore                      = false;
    boolean hiScoreEntryDone                = false;

    Color borderClearColor                  = new Color(0,96,128);
    Color clearColor                        = new Color(48,63,121);
    Color bgFloorColor                      = new Color(48,63,121);
    Color bgWallColor                       = new Color(68,85,124);
    Color bgSkyColor                        = new Color(14,24,43);
    Color gridColor                         = new Color(.75f,.75f,.75f);
    Color hudColor                          = new Color(.6f,.6f,.6f,1.0f);
    Color playerHighlightColor              = new Color(255,255,255,128);
    /**
     * Fallback colours per marble colour index, filled by initializeMarbleColors; marbleDisplay
     * draws them when a marble image slot is null or debug is on.
     */
    Color[] marbleColor                     = new Color[marble.MAX_COLORS];

    /**
     * Denominator of the loading bar; loadGameImages and loadGameSounds raise
     * numGameResourcesLoaded by one per load.
     */
    int numGameResources                    = 56;
    int numGameResourcesLoaded              = 0;

    /**
     * Half-size in pixels of the fist image box; the hand drawing code subtracts it to turn a rim
     * point into a top-left corner and uses it as the rotation centre.
     */
    int fistRadius                          = 24;
    int numPlayers                          = 1;
    int curLevel                            = 0;
    /**
     * Player marbleScore at which checkForPlayerLevelUp calls doLevelUp; reset to
     * MARBLES_PER_LEVELUP for each new game.
     */
    long nextLevelUp                        = MARBLES_PER_LEVELUP;
    int maxLevels                           = 30;
    int numDiscs                            = 0;
    int numMarbles                          = 0;
    int numStartingMarbles                  = 8;
    int numProjectiles                      = 0;
    /**
     * Radius of the table disc created by initializePlayfield.
     */
    int curStartingDiscSize                 = 230;

    float curMarbleRadius                   = DEFAULT_MARBLE_RADIUS;
    float curMarbleSpeed                    = STARTING_MARBLE_SPEED;
    float santaRadius                       = DEFAULT_SANTA_RADIUS;
    float santaSpinSpeed                    = DEFAULT_SANTA_SPIN_SPEED;
    int santaMode                           = SANTA_MODE_NORMAL;
    int numSantaAnims                       = 3;
    int santaAnimCounter                    = 0;
    int santaAnimSpeed                      = 4;
    int santaDisabledTimer                  = 0;
    int santaSwitchCounter                  = 0;
    int santaSwitchLimit                    = DEFAULT_SANTA_DIRECTION_SWITCH_LIMIT;
    boolean santaFalling                    = true;
    /**
     * Santa's vertical draw offset while falling in: with playH 600 it starts at -350, and
     * santaLogic adds the velocity (4, growing by 0.5 each frame) until the offset reaches 0,
     * which takes 30 frames.
     */
    float santaYOffset                      = -playH/2-50;
    float santaYVel                         = 4.0f;
    float santaYAccel                       = 0.5f;
    boolean santaAnimRev                    = false;

    boolean mouseControls                   = true;
    boolean mouseDepressed                  = false;
    boolean keyDepressed                    = false;
    /**
     * Per-degree table for angles 0 to 359: 0 outside, 1 inside the player's fist arc, 2 inside
     * the suck cone. refreshPlayerArc rebuilds it each frame before collisions, and
     * angleIsWithinArc and isWithinSuckBounds look angles up by whole degree.
     */
    static int[] arcActive                  = new int[360];
    float suckLength                        = DEFAULT_SUCK_LENGTH;                      // distance from fb at who's point it can suck (can be extended to MAX_SUCK_LENGTH)
    int suckCounter                         = 0;                                        // moves gfx along with above (only one animation frame so no animation written here)
    /**
     * True from the start of a suck until the button or key is released or a marble is chomped; it
     * lets the suck length keep growing and stops a repeated key press from restarting the suck.
     */
    boolean stillSucking                    = false;
    /**
     * Raised in handlePlayerMarbleInteraction when the fist arc fills; updateApp runs levelUpLogic
     * at the end of the same frame, which clears it.
     */
    boolean levelUp                         = false;
    boolean startGameOver                   = false;

    /**
     * Flakes in use out of the MAX_SNOWFLAKES slots.
     */
    int numSnowFlakes                       = 72;
    
    int fireAnimCounter                     = 0;
    int fireAnimSpeed                       = 4;
    boolean fireAnimRev                     = false;
    float logoYOffset                       = 0.0f;
    boolean logoReverse                     = false;
    
    long curHiScore                         = 0;        // attains the highest score of the high score bank
    int hiScoreStatus                       = 0;        // 0 = no highscore, 1 = got highscore, 2 = got highscore message delivered
    boolean fancyFont                       = false;
    /**
     * Taken from isOnline when the object is built, while isOnline is still false; init recomputes
     * isOnline but not this value, which is what KeyListenerWrapper receives.
     */
    boolean useInvokeLater                  = isOnline;
    /**
     * Frames left until timerLogic spawns the next marble.
     */
    int marbleSpawnTimer                    = DEFAULT_MARBLE_SPAWN_TIMER;
    
    Image img_scBuff                        = null;     // screen buffer used for double buffered animation
    Graphics g_scBuff                       = null;     // g_scBuff is the buffered image's graphics object
    Font gameFont                           = null;     // main font used for everything
    Font gameFontBig                        = null;
    Font hudFont                            = null;
    int fontW                               = 8;
    int fontH                               = 12;
    /**
     * Approximate glyph sizes used to centre text by character count, as in
     * playW/2-fontBigW*length/2; the fallback branch of initApp replaces them with 10/16 and
     * 20/32.
     */
    int fontBigW                            = (fontW-1)*2;
    int fontBigH                            = fontH*2;

    /**
     * Centre of both discs: (300, 320), 20 px below the middle of the play area.
     */
    vertex playFieldPos                     = new vertex(playW/2,playH/2+(20));
    vertex hudPos                           = new vertex(0,APP_H-(fontH*3)-1);
    vertex hudEnergyPos                     = new vertex(79,7);
    vertex hudScorePos                      = new vertex(55,14);
    vertex hudHiScorePos                    = new vertex(55,32);
    vertex hudLevelPos                      = new vertex(375,18);
    vertex hudClockPos                      = new vertex(134,25);
    vertex bgTreePos                        = new vertex(0,10);
    vertex bgFireplacePos                   = new vertex(412,-3);
    vertex bgWindowPos                      = new vertex(220,0);
    vertex bgSkyPos                         = new vertex();
    vertex bgFirePos                        = new vertex(470,30);
    vertex logoPos                          = new vertex(40,playH/2-200);
    /**
     * The game-over image starts just off the right edge and slides 30 px per frame; gameOverLogic
     * stops it at x 180 after 14 frames, and initializeMisc restores both values for the next
     * game.
     */
    vertex gameOverPos                      = new vertex(playW,playH/2-250);
    vertex gameOverVel                      = new vertex(-30,0);

    Image hudImage                          = null;
    BufferedImage[] marbleImage             = new BufferedImage[marble.MAX_COLORS];
    BufferedImage[] bombImage               = new BufferedImage[MAX_BOMB_ANIMS];
    /**
     * Indexed [player mode][animation frame]; loadGameImages fills mode 0 frame 0, mode 1 frames
     * 0-2, mode 2 frames 0-4 and modes 3 and 4 frame 0, leaving the other slots null.
     */
    BufferedImage[][] fbImage               = new BufferedImage[MAX_PLAYER_MODES][MAX_PLAYER_ANIMS];
    BufferedImage[] fbHandImage             = new BufferedImage[2];
    /**
     * Indexed [santaMode][frame]; rows follow SANTA_MODE_NORMAL, DISABLED and VICTORIOUS, and only
     * frames 0 to 2 are loaded, matching the three frames getCurSantaAnimFrame can return.
     */
    BufferedImage[][] santaImage            = new BufferedImage[MAX_SANTA_MODES][MAX_SANTA_ANIMS];
    BufferedImage[] explodeImage            = new BufferedImage[MAX_EXPLODE_ANIMS];
    BufferedImage[] splatImage              = new BufferedImage[MAX_SPLAT_ANIMS];
    BufferedImage gameOverImage             = null;
    BufferedImage logoImage                 = null;
    BufferedImage treeImage                 = null;
    BufferedImage fireplaceImage            = null;
    BufferedImage windowImage               = null;
    BufferedImage[] fireImage               = new BufferedImage[MAX_FIREPLACE_ANIMS];
    BufferedImage rugImage                  = null;
    
    /**
     * AudioClips used when hosted (isOnline), resolved against the document base.
     */
    AudioClip soundChomp                    = null;
    AudioClip soundExplosion                = null;
    AudioClip soundLevelUp                  = null;
    AudioClip soundSmash                    = null;
    AudioClip soundBounce                   = null;
    AudioClip soundShot                     = null;
    AudioClip soundLevelIn                  = null;
    AudioClip soundLaugh                    = null;
    AudioClip soundHi                       = null;

    /**
     * Clips used when standalone, loaded from the class path; each play method picks between the
     * two sets by isOnline.
     */
    Clip soundChompC                        = null;
    Clip soundExplosionC                    = null;
    Clip soundLevelUpC                      = null;
    Clip soundSmashC                        = null;
    Clip soundBounceC                       = null;
    Clip soundShotC                         = null;
    Clip soundLevelInC                      = null;
    Clip soundLaughC                        = null;
    Clip soundHiC                           = null;

    /**
     * The single active module player; playMusic stops and replaces it.
     */
    musicPlayer music_player;
    Module gameSong;
    Module gameOverSong;
    IBXM ibxm                               = null;
    
    Thread mainThread                       = null;

    /**
     * Game objects shared by logic and drawing. gamePlayer[0] is created by initializePlayers,
     * discs by addDisc, and marble and projectile slots are reused once inactive.
     */
    clock gameClock                         = new clock();
    hiScoreBank gameHiScoreBank             = new hiScoreBank();
    player[] gamePlayer                     = new player[MAX_PLAYERS];
    disc[] gameDisc                         = new disc[MAX_DISCS];
    marble[] gameMarble                     = new marble[MAX_GAME_MARBLES];
    projectile[] gameProjectile             = new projectile[MAX_GAME_PROJECTILES];
    particleBank gameParticleBank           = new particleBank();
    snowFlake[] snow                        = new snowFlake[MAX_SNOWFLAKES];

    // ============= INITIALIZATION METHODS ===============
    public void init()
    {
		// a start without main is a hosted applet, and so online
		isOnline = !isApplication;
		// first thing to do is set the background color
		setBackground(clearColor);
                // Sizes the applet to 600x600. When standalone, main has already called
                // beginApplication, so isApplication is true and isOnline comes out false above.
                resize(APP_W,APP_H);
		
		// create the buffered image, and then create its bufferedGraphics to paint on
		try{
	        // The off-screen buffer everything is drawn into before being copied to the screen.
	        // createImage can return null when the component is not yet displayable; the resulting
	        // exception leaves both buffer fields null and run() then quits at once.
	        img_scBuff=createImage(APP_W,APP_H);
    	    g_scBuff=img_scBuff.getGraphics();
		}
		catch(Exception e) {
			System.out.println("screen buffer not created..");
			img_scBuff = null;
			g_scBuff = null;
			return;
		}

		g_scBuff.setColor(clearColor);
		g_scBuff.fillRect(0,0,APP_W,APP_H);
		
        // register this applet as the mouse and keyboard listener
        addMouseListener(this);
        addMouseMotionListener(this);
        // Keys go through KeyListenerWrapper with the useInvokeLater flag; mouse events come to
        // this object directly.
        addKeyListener(KeyListenerWrapper.init(this,useInvokeLater));
    }
    
    /**
     * Creates a game thread only when none is recorded, so repeated start calls while running do
     * nothing; after stop nulls the field, a new thread is made.
     */
    public void start() {
        if(mainThread==null){
            mainThread = new Thread(this);

            mainThread.start();
        }
    }
    
    public void stop() {
        // run() loops while this field is non-null, so clearing it ends the loop after the current
        // frame.
        mainThread = null;
    }

	public void paint(Graphics g)
	{
	    // Only copies the last buffered frame; all game drawing happens in paintApp on the game
	    // thread.
	    if(img_scBuff != null)
	    g.drawImage(img_scBuff,0,0,this);    // draw buffered image onto the applet
	}
	
    public void update(Graphics g) {
		// Skips the default background clear before painting so the buffered frame is copied
		// without flicker.
		paint(g);
    }
    
    public void run() {
        // Runs on the game thread: one-time loading, then the update and draw loop.
        System.out.println("applet starting...");
    	
    	if(g_scBuff==null) return;
    	
    	// The applet's own Graphics is used both for the loading screen and, in paintApp, as the
    	// target of the buffer copy.
    	Graphics g = getGraphics();
    	
    	// gameFont is still null here; initApp assigns it, and the display methods set fonts on
    	// the buffer as they draw.
    	g.setFont(gameFont);
        g_scBuff.setFont(gameFont);

		if(initApp(g)==false)	return;		// if loading resources failed, give up and don't even start the main loop

        System.out.println("entering main loop...");

		// One frame per pass: logic, then drawing, then a 10 ms sleep. No frame time is measured,
		// so every speed in the game is per frame and play speed follows the frame rate.
		while(mainThread!=null){
            updateApp();

            paintApp(g);
            
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e){
            	// An interrupt ends the loop by clearing mainThread.
            	stop();
            }
		}
		
        System.out.println("applet cleanly exited.");
	}
	
	// A simple loading bar used to know the milestone we're reaching when loading game resources
	void drawLoadingBar(Graphics g, int startX, int startY, int boxW, int boxH, int cur, int max, Color color, Color outlineColor) {
	    // Fill width is the loaded fraction of boxW; for example 28 of 56 gives 0.5 and fills 150
	    // of a 300 px bar. The outline is drawn after the fill so it stays visible.
	    float percent = (float)cur / max;
        g.setColor(color);
	    g.fillRect(startX,startY,(int)(boxW * percent),boxH);
        g.setColor(outlineColor);
        g.drawRect(startX,startY,boxW,boxH);
	}
	
	void loadGameImages(Graphics g) {
		// fb stuff
		fbImage[0][0] = loadBufferedImage("fb0000.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[1][0] = loadBufferedImage("fb0001.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[1][1] = loadBufferedImage("fb0002.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[1][2] = loadBufferedImage("fb0003.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[2][0] = loadBufferedImage("fb0100.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[2][1] = loadBufferedImage("fb0101.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[2][2] = loadBufferedImage("fb0102.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[2][3] = loadBufferedImage("fb0103.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[2][4] = loadBufferedImage("fb0104.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[3][0] = loadBufferedImage("fb0300.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbImage[4][0] = loadBufferedImage("fb0400.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		// fb hand stuff
		fbHandImage[0] = loadBufferedImage("fbhand00.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fbHandImage[1] = loadBufferedImage("fbhand01.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		// marble stuff
		marbleImage[0] = loadBufferedImage("food0000.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		marbleImage[1] = loadBufferedImage("food0001.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		marbleImage[2] = loadBufferedImage("food0002.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		marbleImage[3] = loadBufferedImage("food0003.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		marbleImage[4] = loadBufferedImage("food0006.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		marbleImage[5] = loadBufferedImage("food0007.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		// special marbles
		marbleImage[8] = loadBufferedImage("marb0080.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		marbleImage[9] = loadBufferedImage("marb0090.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		// bomb stuff
		bombImage[0] = loadBufferedImage("bomb0000.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		bombImage[1] = loadBufferedImage("bomb0001.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		bombImage[2] = loadBufferedImage("bomb0002.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		// santa stuff
		santaImage[0][0] = loadBufferedImage("santa0000.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[0][1] = loadBufferedImage("santa0001.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[0][2] = loadBufferedImage("santa0002.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[1][0] = loadBufferedImage("santa0100.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[1][1] = loadBufferedImage("santa0101.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[1][2] = loadBufferedImage("santa0102.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[2][0] = loadBufferedImage("santa0200.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[2][1] = loadBufferedImage("santa0201.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		santaImage[2][2] = loadBufferedImage("santa0202.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		// explosions
		explodeImage[0] = loadBufferedImage("expl0000.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		explodeImage[1] = loadBufferedImage("expl0001.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		explodeImage[2] = loadBufferedImage("expl0002.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		// food splatting
		splatImage[0] = loadBufferedImage("expl0100.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		splatImage[1] = loadBufferedImage("expl0101.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		splatImage[2] = loadBufferedImage("expl0102.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		
		gameOverImage = loadBufferedImage("gameover.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		logoImage = loadBufferedImage("fbxlogo.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		treeImage = loadBufferedImage("tree00.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fireplaceImage = loadBufferedImage("fireplace.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		windowImage = loadBufferedImage("window.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fireImage[0] = loadBufferedImage("firelogs00.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fireImage[1] = loadBufferedImage("firelogs01.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		fireImage[2] = loadBufferedImage("firelogs02.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		rugImage = loadBufferedImage("rug.png"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
	}

	/**
	 * Resolves the file on the class path, asks AudioSystem for a Clip line and opens it with the
	 * file's audio stream. Any exception is printed and the method returns whatever clip it had
	 * obtained by then, so callers can get null or a clip that was never opened; playClip skips
	 * null.
	 */
	Clip loadAudioClipFile(String audioFileName) {
		AudioInputStream audioInputStream = null;
		Clip clip = null;
        Line.Info info = null;
        Line line = null;
        URL soundURL = null;

        try {
			soundURL = getClass().getClassLoader().getResource(audioFileName);
            if (soundURL==null) {
                System.out.println("SoundURL is null. Aborting.");
                return null;
            }

            info = new Line.Info(Clip.class);
            if (info==null) {
                System.out.println("Linfo is null. Aborting.");
                return null;
            }

            line = AudioSystem.getLine(info);
            if (line==null) {
                System.out.println("Line is null. Aborting.");
                return null;
            }

            clip = (Clip) line;
            if (clip==null) {
                System.out.println("Clip is null. Aborting.");
                return null;
            }

            audioInputStream = AudioSystem.getAudioInputStream(soundURL);
            if (audioInputStream==null) {
                System.out.println("AIS is null. Aborting.");
                return null;
            }

            clip.open(audioInputStream);
            // An opened clip holds its audio data, so the stream can be closed.
            audioInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

		if (clip!=null) System.out.println("Clip has frame length of " + clip.getFrameLength() );

		return (clip);
	}
	
	void loadGameSounds(Graphics g){
		// Standalone runs use javax.sound Clips from the class path; hosted runs use AudioClips
		// resolved against the document base. Both load the two music modules the same way.
		if(!isOnline){
			soundChompC = loadAudioClipFile("sfx_chom.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundExplosionC = loadAudioClipFile("sfx_expl.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundLevelUpC = loadAudioClipFile("sfx_lvup.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundSmashC = loadAudioClipFile("sfx_smas.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundBounceC = loadAudioClipFile("sfx_boun.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundShotC = loadAudioClipFile("sfx_shot.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundLaughC = loadAudioClipFile("sfx_santa.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundHiC = loadAudioClipFile("sfx_w000.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			
			gameSong = loadMusic("bgm.xm"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			gameOverSong = loadMusic("title.xm"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		}
		else{
			soundChomp = getAudioClip(getDocumentBase(),"sfx_chom.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundExplosion = getAudioClip(getDocumentBase(),"sfx_expl.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundLevelUp = getAudioClip(getDocumentBase(),"sfx_lvup.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundSmash = getAudioClip(getDocumentBase(),"sfx_smas.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundBounce = getAudioClip(getDocumentBase(),"sfx_boun.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundShot = getAudioClip(getDocumentBase(),"sfx_shot.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundLaugh = getAudioClip(getDocumentBase(),"sfx_santa.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			soundHi = getAudioClip(getDocumentBase(),"sfx_w000.wav"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			
			gameSong = loadMusic("bgm.xm"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
			gameOverSong = loadMusic("title.xm"); drawLoadingBar(g,fontW*2,fontH*2+2,playW/2,fontH+2,++numGameResourcesLoaded,numGameResources,Color.WHITE,Color.GRAY);
		}		
	}
	
	void loadGameResources(Graphics g)
	{
		// Images first, then sounds; both advance the same loading counter.
		loadGameImages(g);
		loadGameSounds(g);
	}
	
	void initializeHiScoreStuff() {
		// load high scores from file
		loadHiScores();
		
		// Seeds the HUD's Hi value from the bank's first entry after loading.
		curHiScore = gameHiScoreBank.score[0].score;
	}

    // initialization stuff used to run once initializeApp is called from run()
    boolean initApp(Graphics g)
    {
		// load game resources
    	Font tempFont = null;
		
		// Loads the TrueType font from the code base when hosted or as a class resource when
		// standalone, at 24 point (fontH*2). Font.PLAIN and Font.TRUETYPE_FONT are both 0, so
		// createFont reads TrueType data. Any failure leaves gameFont null and the fallback below
		// is used.
		try{
			if(isOnline){
				tempFont = Font.createFont(Font.PLAIN,new java.net.URL(getCodeBase(), "DoctorSoosBold.ttf").openStream());
				if(tempFont == null) System.out.println("error creating tempFont...");
		        gameFont = tempFont.deriveFont(Font.PLAIN,fontH*2);
		        if(gameFont == null) System.out.println("error creating gameFont...");
			}
			else{
				tempFont = Font.createFont(Font.PLAIN,this.getClass().getResourceAsStream("DoctorSoosBold.ttf"));
				if(tempFont == null) System.out.println("error creating tempFont...");			
		        gameFont = tempFont.deriveFont(Font.PLAIN,fontH*2);
		        if(gameFont == null) System.out.println("error creating gameFont...");	
			}
		}
		catch(Exception e){
			System.out.println("font not loaded...");
		}
		
		// depending on whether we loaded font successfully or not, use various font sizes and larger dimensions
		if(gameFont != null){
    		System.out.println("Deriving fancy fonts...");
			// With the custom font: 36 point for big text and 24 for the HUD, while fontW and
			// fontH stay at 8 and 12 for layout.
			gameFontBig = gameFont.deriveFont(Font.PLAIN,fontH*3);
			hudFont = gameFont.deriveFont(Font.PLAIN,fontH*2);
			fancyFont = true;
        }
    	else{
			// Fallback layout sizes of 10 by 16 and 20 by 32 for a bold monospaced font, where
			// centring by character count comes close to exact.
			fontW = 10;
			fontH = 16;
            fontBigW = fontW*2;
            fontBigH = fontH*2;
  			System.out.println("Falling back to standard fonts...");
    		gameFont = new Font("monospaced",Font.BOLD,fontH);
    		gameFontBig = new Font("monospaced",Font.BOLD,fontBigH);
    		hudFont = new Font("monospaced",Font.BOLD,fontH);
    		fancyFont = false;
    	}
		
		// Loading messages go straight to the applet's Graphics, not to the buffer.
		g.setColor(Color.GRAY);
		g.drawString(versionString,0,fontH);
    	g.drawString("Loading game resources..",0,fontH*2);
		loadGameResources(g);              

		g.setColor(Color.GRAY);
		g.drawString("Loading hiscores from server..",0,fontH*5);
		initializeHiScoreStuff();		
			
        // Always reports success; loading failures only leave individual resources null.
        return true;
    }



	
    ////////////  METHODS /////////////////////////////////
    
	// this method rakes in some key input and modifies the gamestate stuff accordingly
	public void keyPressed(KeyEvent e)
	{
        // Only the READY state reacts here; on the title screen the space-bar branch is empty, so
        // play starts only from a mouse click.
        int keynum = e.getKeyCode();

        if(gameState==GAMESTATE_READY)
        {
        	// Arrow keys rotate by a fixed step and then recompute the player's rim position,
        	// which suck distances are measured from.
        	if(keynum == KeyEvent.VK_LEFT) {
                gamePlayer[0].rotateLeftAbsolute();
                updatePlayerCoords(gamePlayer[0]);
        	}
        	else if(keynum == KeyEvent.VK_RIGHT) {
				gamePlayer[0].rotateRightAbsolute();
                updatePlayerCoords(gamePlayer[0]);
			}
        	if(keynum == KeyEvent.VK_P) {
				paused = !paused;
				System.out.println(paused?"paused...":"unpaused...");
			}
        	if(keynum == KeyEvent.VK_D) {
				debugOn = !debugOn;
				System.out.println(debugOn?"debug on...":"debug off...");
			}
        	if(keynum == KeyEvent.VK_H) {
				hudOn = !hudOn;
				System.out.println(hudOn?"HUD on...":"HUD off...");
			}
        	// Removes any message still showing the opposite state before adding the new one, so
        	// rapid toggling never stacks both. The x position centres by character count: "Sound
        	// effects enabled" has 21 characters, 21*8/2 is 84, so it starts at 216.
        	if(keynum == KeyEvent.VK_S) {
				soundOn = !soundOn;
				String onString = new String(soundOn?"Sound effects enabled":"Sound effects disabled");
				String offString = new String(!soundOn?"Sound effects enabled":"Sound effects disabled");
				System.out.println(onString);
				gameParticleBank.disableParticleWithString(offString);
				gameParticleBank.addParticle(new vertex(playW/2-fontW*onString.length()/2,20),new vertex(),onString,gameFont,new Color(225,243,241),0,0,particle.TYPE_TEXT,60);
			}
        	if(keynum == KeyEvent.VK_M) {
				musicOn = !musicOn;
				String onString = new String(musicOn?"Music enabled":"Music disabled");
				String offString = new String(!musicOn?"Music enabled":"Music disabled");
				System.out.println(onString);
				gameParticleBank.disableParticleWithString(offString);
				gameParticleBank.addParticle(new vertex(playW/2-fontW*onString.length()/2,40),new vertex(),onString,gameFont,new Color(225,243,241),0,0,particle.TYPE_TEXT,60);
				// Music stops at once when turned off; turning it on starts the in-game song
				// through a new player.
				if(!musicOn) { stopMusic(); }
				else if(gameState == GAMESTATE_READY) playMusic(gameSong); 
				else if (gameState == GAMESTATE_GAMEOVER) playMusic(gameOverSong); 
			}
        	if(keynum == KeyEvent.VK_Z) {
        		// Key auto-repeat sends repeated presses; keyDepressed and stillSucking make them
        		// no-ops until the key is released.
        		if(keyDepressed || stillSucking) return;
        		if(gameState==GAMESTATE_READY){
					if(!gamePlayer[0].isOuched()) {
						System.out.println("starting suck with key...");
						gamePlayer[0].startSuck();
						stillSucking = true;
					}
                }
	            // Set even when the player is hurt and no suck started, so a held Z does nothing
	            // until released.
	            keyDepressed = true;
			}
        }
        else if(gameState==GAMESTATE_TITLE) {
        	if(keynum == KeyEvent.VK_SPACE) {
        	}
        }
    }
	
	public void keyReleased(KeyEvent e){
		int keynum = e.getKeyCode();

        if(gameState==GAMESTATE_READY)
        {
        	if(keynum == KeyEvent.VK_Z) {
				// Releasing Z ends the suck and resets its reach to the default; keyDepressed is
				// cleared either way so the next press counts.
				if(gamePlayer[0].isSucking()) {
					stillSucking = false;
					suckLength = DEFAULT_SUCK_LENGTH;
					gamePlayer[0].stopSuck();
					System.out.println("stopping suck with key...");
				}
        		keyDepressed = false;
			}       	
        }
	}
	
	// typed, as in typewriter-tapped
	public void keyTyped(KeyEvent e){		
		// Only collects characters while a high-score name is pending. VK_BACK_SPACE and VK_ENTER
		// equal the characters '\b' and '\n', so comparing them with getKeyChar works; other
		// characters are appended up to 40.
		switch(gameState){
			case GAMESTATE_GAMEOVER:
				if(gotHiScore && !hiScoreEntryDone){
					if(e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {		// if it was a backspace
						if(playerNameString.length()>0) {
							int i = playerNameString.length();
							playerNameString = playerNameString.substring(0,i-1);
						}
					}
					else if (e.getKeyChar() == KeyEvent.VK_ENTER) {
						finishHiScoreEntry();
					}
					else if(playerNameString.length()<MAX_PLAYER_NAME_LENGTH){
						playerNameString += e.getKeyChar();
					}
				}
				break;
		}

	}
	
    public void mousePressed(MouseEvent m)
	{
		// Ignores a second press until mouseReleased clears the flag.
		if(mouseDepressed) return;

		System.out.println("mouse pressed...");

		switch(gameState){
			case GAMESTATE_READY:
				// Only the left button starts a suck, and not while the player is hurt.
				if(m.getButton() == MouseEvent.BUTTON1) {
					if(!gamePlayer[0].isOuched()) {
						gamePlayer[0].startSuck();
						stillSucking = true;
					}
				}
				break;
		}
		
		mouseDepressed = true;
	}

    public void mouseClicked(MouseEvent m)
	{
		System.out.println("mouse clicked...");

		// A click on the title starts a new game. On the game-over screen it restarts only when no
		// name entry is pending, and then sets Santa's disc spinning again at the current spin
		// speed facing pi, stops the looping laugh and, if enabled, the game-over music.
		switch(gameState){
			case GAMESTATE_TITLE:
				gameState = GAMESTATE_INITIALIZE;
				break;
			case GAMESTATE_GAMEOVER:
				if(!gotHiScore || hiScoreEntryDone){
					gameState = GAMESTATE_INITIALIZE;
					gameDisc[SANTA_DISC].angleVel = santaSpinSpeed;
					gameDisc[SANTA_DISC].angle = (float)Math.PI;
					stopLaughSound();
					if(musicOn) stopMusic();
				}				
				break;
		}
	}
	
    public void mouseEntered(MouseEvent m)
	{

	}
	
    public void mouseExited(MouseEvent m)
	{

	}
	
    public void mouseReleased(MouseEvent m)
	{
		System.out.println("mouse released...");
		// Cleared for every button and state so the next press is accepted.
		mouseDepressed = false;
		
		switch(gameState) {
			case GAMESTATE_READY:
				// Ends the suck and resets its reach, as the Z key release does.
				if(gamePlayer[0].isSucking()){
					stillSucking = false;
					suckLength = DEFAULT_SUCK_LENGTH;
					gamePlayer[0].stopSuck();
				}
				break;	
		}
		
	}
	
    public void mouseDragged(MouseEvent m)
	{

	}
	
    public void mouseMoved(MouseEvent m)
	{
		switch(gameState){
			case GAMESTATE_READY:
				if(!mouseControls) return;
				// dx and the y difference point from the pointer to the disc centre; subtracting
				// pi turns atan2's result into the angle from the centre to the pointer. A pointer
				// straight right of the centre gives atan2(0, negative) = pi, so the angle is 0.
				float dx = gameDisc[gamePlayer[0].curDisc].pos.x - m.getX();
				float angle = (float)Math.atan2(gameDisc[gamePlayer[0].curDisc].pos.y - m.getY(), dx) - (float)Math.PI;
				// Only the target is set here; playerLogic turns the player toward it over the
				// following frames.
				gamePlayer[0].destAngle = (float)vertex.angleMod(angle);
                updatePlayerCoords(gamePlayer[0]);
				break;
		}

	}


	///////////////////////////
	
	// clock display
	void clockDisplay(Graphics g,clock gcl,int posx, int posy, Color col, int fontsize)
	{
   		g.setColor(col);
		// Shows minutes and seconds as mm:ss, each padded to two digits, for example 5 seconds as
		// 05.
		g.drawString(""+intNumberString(gcl.mins,2) + ":" + intNumberString(gcl.secs,2),posx,posy);
	}

   	// particle display: circle outlines, filled circles and text particles
	void particleDisplay(Graphics g,particleBank particles)
	{
		int i;
		
		// Walks every slot up to numParticles, skipping empty and inactive ones; the particle's
		// kind picks circle outline, filled circle or shadowed text.
		for(i=0; i<particles.numParticles; i++) {
			if(particles.bParticle[i]!=null && !particles.bParticle[i].isInactive() ) {
				if(particles.bParticle[i].isCircle()){
					g.setColor(particles.bParticle[i].color);
					// The outline grows by age/growTicks px on top of its radius, so circle particles
					// need a nonzero growTicks.
					g.drawOval((int)(particles.bParticle[i].pos.x-particles.bParticle[i].hRad)-particles.bParticle[i].age/(particles.bParticle[i].growTicks*2),
						 	   (int)(particles.bParticle[i].pos.y-particles.bParticle[i].vRad)-particles.bParticle[i].age/(particles.bParticle[i].growTicks*2),
						 	   (int)particles.bParticle[i].hRad*2+particles.bParticle[i].age/particles.bParticle[i].growTicks,
						 	   (int)particles.bParticle[i].vRad*2+particles.bParticle[i].age/particles.bParticle[i].growTicks);
					
				}
				else if(particles.bParticle[i].isCircleFilled()){
					g.setColor(particles.bParticle[i].color);
					g.fillOval((int)(particles.bParticle[i].pos.x-particles.bParticle[i].hRad),(int)(particles.bParticle[i].pos.y-particles.bParticle[i].vRad),
						 (int)particles.bParticle[i].hRad*2,(int)particles.bParticle[i].vRad*2);				}
				else if(particles.bParticle[i].isText()){
					// Big text particles switch to the big font, and the font is put back
					// afterwards so later text is unaffected.
					if(particles.bParticle[i].isTextBig()){ g.setFont(gameFontBig); } else { g.setFont(gameFont); }
					g.setColor(particles.bParticle[i].color);
					drawStringShadowed(g,particles.bParticle[i].txt,particles.bParticle[i].color,(int)particles.bParticle[i].pos.x,(int)particles.bParticle[i].pos.y,2,2);
					g.setFont(gameFont);
				}
			}
		}
	}
		
	// snowflake display (grayscale squares)
	void snowDisplay(Graphics g,snowFlake[] snow,int numSnowFlakes){
		int i;
		
		// Each flake is a grey square of side 2*radius at its position, its shade used for all
		// three channels.
		for(i=0 ; i<numSnowFlakes ; i++){
			if(snow[i] != null){
				g.setColor(new Color(snow[i].shade,snow[i].shade,snow[i].shade));			
				g.fillRect((int)snow[i].pos.x,(int)snow[i].pos.y,snow[i].radius*2,snow[i].radius*2);
			}
		}
	}
	
	// display of the marbles the player has acquired (currently draws nothing)
	void playerMarbleDisplay(Graphics g,player ply)
	{
	}
	
	// santa display + debug
    void santaDisplay(Graphics2D g)
    {
		// Santa's sprite is placed from the main disc centre minus santaRadius, then lowered by
		// santaYOffset during the fall-in.
		int cx = (int)(gameDisc[MAIN_DISC].pos.x - santaRadius);
		int cy = (int)(gameDisc[MAIN_DISC].pos.y - santaRadius);
        
        AffineTransform transform = new AffineTransform();
        Graphics2D g2d = toBufferedImage(santaImage[santaMode][getCurSantaAnimFrame()]).createGraphics();
        
        // Only normal and victorious modes scale with the Santa disc bulge, victorious more
        // strongly: a bulgeOffset of 8 gives 1.1 and about 1.27. The scale is composed before the
        // rotation about (santaRadius, santaRadius), so it works about the image's top-left corner
        // and a bulge grows the sprite toward the lower right.
        if(santaMode == SANTA_MODE_NORMAL) {
			transform.scale(1.0f + gameDisc[SANTA_DISC].bulgeOffset / 80,1.0f + gameDisc[SANTA_DISC].bulgeOffset / 80);
		}
		else if(santaMode == SANTA_MODE_VICTORIOUS) {
			transform.scale(1.0f + gameDisc[SANTA_DISC].bulgeOffset / 30,1.0f + gameDisc[SANTA_DISC].bulgeOffset / 30);
		}
           
        transform.rotate(gameDisc[SANTA_DISC].angle+Math.PI, (int)santaRadius, (int)santaRadius);
        g2d.transform(transform);

        // The transform takes effect by drawing through an AffineTransformOp with bilinear
        // filtering at (cx, cy + santaYOffset).
        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        g.drawImage(santaImage[santaMode][getCurSantaAnimFrame()],op,cx,(int)(cy+santaYOffset));

        if(!debugOn) return;
        
        g.setColor(Color.RED);
        g.drawString("av:"+gameDisc[SANTA_DISC].angleVel,(int)gameDisc[SANTA_DISC].pos.x+50,(int)gameDisc[SANTA_DISC].pos.y);

    }
	
	// player fb display. Rotates image by the player's angle
    void playerFBDisplay(Graphics2D g,player ply)
    {
        // The sprite sits on the rim at the player's angle, pulled toward the centre by
        // riseOffset, and the player's radius is subtracted to turn that centre point into a
        // top-left corner.
        int cx = (int)(gameDisc[ply.curDisc].pos.x+(gameDisc[ply.curDisc].radius-ply.riseOffset)*(float)Math.cos(ply.angle) - ply.radius);
        int cy = (int)(gameDisc[ply.curDisc].pos.y+(gameDisc[ply.curDisc].radius-ply.riseOffset)*(float)Math.sin(ply.angle) - ply.radius);
        
        AffineTransform transform = new AffineTransform();
        Graphics2D g2d = toBufferedImage(fbImage[ply.mode][ply.getCurAnimFrame()]).createGraphics();
        
        // Rotating by the angle plus a quarter turn keeps the sprite's orientation matched to its
        // place on the rim.
        transform.rotate(ply.angle+Math.PI/2, (int)ply.radius, (int)ply.radius);
        g2d.transform(transform);

        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        g.drawImage(fbImage[ply.mode][ply.getCurAnimFrame()],op,cx,cy);
    }

	void playerFBLeftHandDisplay(Graphics2D g,player ply)
	{
        // The left fist sits on the rim at angle + arcRadius, one end of the fist arc; fistRadius
        // converts that point to the image corner.
        int cx = (int)(gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle+ply.arcRadius) - fistRadius);
        int cy = (int)(gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle+ply.arcRadius) - fistRadius);
        
        AffineTransform transform = new AffineTransform();
        Graphics2D g2d = toBufferedImage(fbHandImage[0]).createGraphics();
        
        transform.rotate(ply.angle+ply.arcRadius+Math.PI/2, fistRadius, fistRadius);
        g2d.transform(transform);

        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        g.drawImage(fbHandImage[0],op,cx,cy);
		
		if(!debugOn) return;
		
		g.setColor(Color.YELLOW);
		g.drawOval(cx+fistRadius/2,cy+fistRadius/2,fistRadius,fistRadius);
	}
	
	// fist is slightly shifted (about 0.05 radians)
	void playerFBRightHandDisplay(Graphics2D g,player ply)
	{
        // The right fist mirrors the left at angle - arcRadius, nudged by pi/64 in position only;
        // its rotation uses the unshifted angle.
        int cx = (int)(gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle-ply.arcRadius+Math.PI/64) - fistRadius);
        int cy = (int)(gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle-ply.arcRadius+Math.PI/64) - fistRadius);
        
        AffineTransform transform = new AffineTransform();
        Graphics2D g2d = toBufferedImage(fbHandImage[1]).createGraphics();
        
        transform.rotate(ply.angle-ply.arcRadius+Math.PI/2, fistRadius, fistRadius);
        g2d.transform(transform);

        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        g.drawImage(fbHandImage[1],op,cx,cy);
		
		if(!debugOn) return;

		g.setColor(Color.YELLOW);
		g.drawOval(cx+fistRadius/2,cy+fistRadius/2,fistRadius,fistRadius);
	}
	
	// draw the full arc for better gameplay
	void playerArcDisplayFilled(Graphics2D g,player ply){
        // Draws the fist arc as a red wedge 5 px larger than the main disc. paintApp draws it
        // before the main disc, so the disc covers the wedge's centre and only a 5 px red band
        // shows beyond the rim.
        int inset = 5;
		int cx = (int)(gameDisc[MAIN_DISC].pos.x-gameDisc[MAIN_DISC].radius);
        int cy = (int)(gameDisc[MAIN_DISC].pos.y-gameDisc[MAIN_DISC].radius);
		
		g.setColor(new Color(213,0,0));
		// Java arcs count degrees anticlockwise on screen while the game's angles grow clockwise
		// with y pointing down, hence the negated start. With angle 0 and arcRadius pi/8 the start
		// is -22 degrees and the extent 45, covering the wedge around the player.
		g.fillArc(cx-inset,cy-inset,((int)gameDisc[MAIN_DISC].radius+inset)*2,((int)gameDisc[MAIN_DISC].radius+inset)*2,(int)Math.toDegrees(-ply.angle-ply.arcRadius),(int)Math.toDegrees(ply.arcRadius*2));        
        
        g.setColor(Color.BLACK);		
        g.drawArc(cx-inset-1,cy-inset-1,((int)gameDisc[MAIN_DISC].radius+inset+1)*2,((int)gameDisc[MAIN_DISC].radius+inset+1)*2,(int)Math.toDegrees(-ply.angle-ply.arcRadius),(int)Math.toDegrees(ply.arcRadius*2));        
	}

	// draws the fists at both ends of the arc
	void playerArcDisplay(Graphics2D g,player ply)
	{
		int cx = (int)(gameDisc[MAIN_DISC].pos.x-gameDisc[MAIN_DISC].radius);
        int cy = (int)(gameDisc[MAIN_DISC].pos.y-gameDisc[MAIN_DISC].radius);
		int x1,x2,y1,y2;
		
		// Both fists are drawn through the hand methods; the rest only runs in debug mode.
		playerFBLeftHandDisplay(g,ply);
		playerFBRightHandDisplay(g,ply);

		if(!debugOn) return;

		x1 = (int)(gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle-ply.arcRadius+Math.PI/32));
		y1 = (int)(gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle-ply.arcRadius+Math.PI/32));
		x2 = (int)(gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle+ply.arcRadius-Math.PI/32));
		y2 = (int)(gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle+ply.arcRadius-Math.PI/32));
	}
	
	// player FB display + debug
	void playerDisplay(Graphics2D g,player ply)
	{
		int i,sx1,sy1,sx2,sy2;
		int x1,y1,x2,y2;
		float spread = DEFAULT_SUCK_DRAW_RADIUS; // the gap point on the disc that the jaw begins at
		float[] xs = new float[4];
		float[] ys = new float[4];
        int cx,cy;

		// Two highlight lines from the disc centre to the rim at angle plus and minus
		// DEFAULT_SUCK_DRAW_RADIUS mark the player's jaw.
		xs[0] = gameDisc[ply.curDisc].pos.x;					ys[0] = gameDisc[ply.curDisc].pos.y;
        xs[1] = gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle-spread);
        ys[1] = gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle-spread);
        xs[2] = gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle+spread);
        ys[2] = gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle+spread);
        xs[3] = xs[0];											ys[3] = ys[0];

        g.setColor(playerHighlightColor);
        g.drawLine((int)xs[0],(int)ys[0],(int)xs[1],(int)ys[1]);
        g.drawLine((int)xs[0],(int)ys[0],(int)xs[2],(int)ys[2]);
		
		// draw the suck lines if player is sucking
		if(ply.isSucking()) {
			// shift the lines forward over time
			int j = (int)suckLength / DEFAULT_SUCK_SPACING;
			// j is the number of suck lines, suckLength / 10: 10 at the default reach and 15 at
			// full. Line i sits at radius - 10*i + suckCounter, so as suckCounter climbs the lines
			// move outward one gap and restart, and lines pushed past the rim are skipped.
			for(i = 0 ; i < j ; i++) {
				sx1 = (int)(gameDisc[ply.curDisc].pos.x + (gameDisc[ply.curDisc].radius-i*DEFAULT_SUCK_SPACING+suckCounter)*(float)Math.cos(ply.angle-spread));
				sy1 = (int)(gameDisc[ply.curDisc].pos.y + (gameDisc[ply.curDisc].radius-i*DEFAULT_SUCK_SPACING+suckCounter)*(float)Math.sin(ply.angle-spread));
				sx2 = (int)(gameDisc[ply.curDisc].pos.x + (gameDisc[ply.curDisc].radius-i*DEFAULT_SUCK_SPACING+suckCounter)*(float)Math.cos(ply.angle+spread));
				sy2 = (int)(gameDisc[ply.curDisc].pos.y + (gameDisc[ply.curDisc].radius-i*DEFAULT_SUCK_SPACING+suckCounter)*(float)Math.sin(ply.angle+spread));

				// Opacity is a quarter of the distance from the centre, so lines fade toward the
				// middle: about 57 at a 230 px rim.
				int alpha = (int)gameDisc[ply.curDisc].pos.distance(new vertex(sx1,sy1))/4;
				g.setColor(new Color(255,255,255,alpha));

				// only draw them if they are still within the disc
				if(gameDisc[ply.curDisc].pos.distance(new vertex(sx1,sy1)) <= gameDisc[ply.curDisc].radius)
				g.drawLine(sx1,sy1,sx2,sy2);
			}
		}
			
        // While rising, paintApp has already drawn the sprite under the disc, so the fists and
        // sprite are skipped here.
        if(!ply.isRising())
        {
        	// fists
        	playerArcDisplay(g,ply);
			// fb
        	playerFBDisplay(g,ply);
        }

        g.setColor(new Color(100,0,0));

        // On the game-over screen the pointer marker and debug text are left out.
        if(gameState==GAMESTATE_GAMEOVER)
			return;

		// draw mouse pointer marker
		if(mouseControls){
			// A small ring on the rim at destAngle shows where the player is turning to.
			cx = (int)(gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.destAngle)-3.0f);
			cy = (int)(gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.destAngle)-3.0f);
			g.setColor(playerHighlightColor);
			g.drawOval(cx,cy,6,6);
		}

		if(!debugOn)	return;

		g.setColor(Color.RED);

		// Debug labels at both arc ends show the raw and normalised angles in degrees.
		x1 = (int)(gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle-ply.arcRadius+Math.PI/32))-10;
		y1 = (int)(gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle-ply.arcRadius+Math.PI/32))-10;
		x2 = (int)(gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle+ply.arcRadius-Math.PI/32))-10;
		y2 = (int)(gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle+ply.arcRadius-Math.PI/32))-10;

		g.drawString("("+(int)Math.toDegrees(ply.angle-ply.arcRadius)+")["+(int)Math.toDegrees(angleMod(ply.angle-ply.arcRadius))+"]",x1,y1);
		g.drawString("("+(int)Math.toDegrees(ply.angle+ply.arcRadius)+")["+(int)Math.toDegrees(angleMod(ply.angle+ply.arcRadius))+"]",x2,y2);
	}

	// allows for drawing of all players in case of multiple
	void playerDisplayAll(Graphics2D g,player[] players,int numPlayers)
	{
		// Skips missing or inactive players.
		for(int i=0; i<numPlayers; i++) {
			if(players[i]==null || players[i].isInactive())
			continue;

			playerDisplay(g,players[i]);
		}
	}

	// draws a disc
	void discDisplay(Graphics g,disc c,boolean showDegrees)
	{
		// With a ring width oRadius, the disc is drawn as a full oval in the ring colour and then
		// a smaller oval in the main colour, leaving a band oRadius wide; both grow with
		// bulgeOffset. For the table disc, radius 230 and ring 24 give diameters 460 and 412.
		if(c.oRadius > 0) {
			g.setColor(c.oColor);
            g.fillOval((int)(c.pos.x-c.radius-c.bulgeOffset),(int)(c.pos.y-c.radius-c.bulgeOffset),(int)(c.radius+c.bulgeOffset)*2,(int)(c.radius+c.bulgeOffset)*2);
		}

		g.setColor(c.color);
		g.fillOval((int)(c.pos.x-c.radius+c.oRadius-c.bulgeOffset),(int)(c.pos.y-c.radius+c.oRadius-c.bulgeOffset),(int)(c.radius-c.oRadius+c.bulgeOffset)*2,(int)(c.radius-c.oRadius+c.bulgeOffset)*2);
		
		if(showDegrees) {
			g.setColor(Color.BLACK);
			g.drawOval((int)(c.pos.x-c.radius-c.bulgeOffset),(int)(c.pos.y-c.radius-c.bulgeOffset),(int)(c.radius+c.bulgeOffset)*2,(int)(c.radius+c.bulgeOffset)*2);
		}
			
        // Spinning discs get a marker dot of diameter radius/2 two-thirds of the way out along the
        // disc angle, which makes the spin visible.
        if(c.isSpinning()) {
			g.setColor(c.lColor);
            g.fillOval((int)(c.pos.x+(c.radius*2/3)*(float)Math.cos(c.angle)-c.radius/4),(int)(c.pos.y+(c.radius*2/3)*(float)Math.sin(c.angle)-c.radius/4),(int)c.radius/2,(int)c.radius/2);
		}

		// debug: show the active arc areas of player's fb
		if(gameState == GAMESTATE_TITLE || !debugOn)	return;

		int x1 = (int)Math.toDegrees(angleMod(gamePlayer[0].angle-DEFAULT_SUCK_RADIUS));
		int x2 = (int)Math.toDegrees(angleMod(gamePlayer[0].angle+DEFAULT_SUCK_RADIUS));
		int x;

		// Draws a grey spoke for every degree marked in arcActive. The title-state return above
		// matters because this debug code reads gamePlayer[0], which is only created when a game
		// starts.
		for(x = 0 ; x < 360 ; x++)
		{
			if(arcActive[x] == 0)		continue;

			g.setColor(new Color(160,160,160));
			g.drawLine((int)c.pos.x,(int)c.pos.y,(int)(c.pos.x+c.radius*Math.cos(Math.toRadians(x))),(int)(c.pos.y+c.radius*Math.sin(Math.toRadians(x))));
		}
	}


	// just cycles the list of discs and displays each
	void discDisplayAll(Graphics g,disc disc[],int num)
	{
		int i;

		for(i=0; i<num; i++) {
			if(disc[i]==null)
			continue;

			discDisplay(g,disc[i],true);
		}
	}

	// marble display + debug
	void marbleDisplay(Graphics g,marble mb)
	{
		// draw the shadow
		g.setColor(new Color(0,0,0,30));
        // A translucent shadow offset 2 px down and right is drawn under every marble.
        g.fillOval((int)(mb.pos.x-mb.radius+2),(int)(mb.pos.y-mb.radius+2),(int)mb.radius*2,(int)mb.radius*2);
		
		// Bombs use the bomb frames, or the explosion frames once exploding; both are indexed by
		// the marble's own animation frame.
		if(mb.isBomb()) {
			if(!mb.isExploding())	g.drawImage(bombImage[mb.getAnimFrame()],(int)(mb.pos.x-mb.radius),(int)(mb.pos.y-mb.radius),this);
			else					g.drawImage(explodeImage[mb.getAnimFrame()],(int)(mb.pos.x-mb.radius),(int)(mb.pos.y-mb.radius),this);
		}
		else {
			// A colour with no loaded image is drawn as an oval with a small brighter square as a
			// highlight; food with an image shows its splat frames while exploding.
			if(marbleImage[mb.getColor()]==null) {
				g.setColor(marbleColor[mb.getColor()]);
				g.fillOval((int)(mb.pos.x-mb.radius),(int)(mb.pos.y-mb.radius),(int)mb.radius*2,(int)mb.radius*2);
                g.setColor(marbleColor[mb.getColor()].brighter());
				g.fillRect((int)mb.pos.x-6,(int)mb.pos.y-6,4,4);
			}
			else {
				if(debugOn) {
					g.setColor(marbleColor[mb.getColor()]);
					g.fillOval((int)(mb.pos.x-mb.radius),(int)(mb.pos.y-mb.radius),(int)mb.radius*2,(int)mb.radius*2);
				}
				if(!mb.isExploding())	g.drawImage(marbleImage[mb.getColor()],(int)(mb.pos.x-mb.radius),(int)(mb.pos.y-mb.radius),this);
				else					g.drawImage( splatImage[mb.getAnimFrame()],(int)(mb.pos.x-mb.radius),(int)(mb.pos.y-mb.radius),this);
			}
		}
		
		if(!debugOn)	return;
		
		g.setColor(new Color(255,50,50));
		String ms = new String();
		
		// Debug label: the marble's heading in degrees and its distance compared with the main
		// disc radius.
		if(mb.pos.distance(gameDisc[MAIN_DISC].pos) > gameDisc[MAIN_DISC].radius)	ms = ">";
		else if(mb.pos.distance(gameDisc[MAIN_DISC].pos) < gameDisc[MAIN_DISC].radius)	ms = "<";
		else if(mb.pos.distance(gameDisc[MAIN_DISC].pos) == gameDisc[MAIN_DISC].radius)	ms = "=";
		
		g.drawString("("+(int)Math.toDegrees(angleMod(mb.angle))+")["+(int)mb.pos.distance(gameDisc[MAIN_DISC].pos)+ms+(int)gameDisc[MAIN_DISC].radius+"]",(int)mb.pos.x-10,(int)mb.pos.y-10);
		

		float aStart= gamePlayer[0].angle-gamePlayer[0].arcRadius;
		float aEnd	= gamePlayer[0].angle+gamePlayer[0].arcRadius;
		
		// Yellow box when the heading falls in a marked arcActive degree, white box when it falls
		// in the suck cone.
		if(angleIsWithinArc(angleMod(mb.angle),gamePlayer[0].angle-gamePlayer[0].arcRadius,gamePlayer[0].arcRadius*2)){
			g.setColor(Color.YELLOW);
			g.drawRect((int)(mb.pos.x-15.0f),(int)(mb.pos.y-15.0f),30,30);
		}
		
		if(isWithinSuckBounds(mb.angle)){
			g.setColor(Color.WHITE);
			g.drawRect((int)(mb.pos.x-15.0f)-4,(int)(mb.pos.y-15.0f)-4,30+4*2,30+4*2);
		}
	}
	
	/**
	 * Draws every active marble slot up to the high-water mark numMarbles.
	 */
	void marbleDisplayAll(Graphics g,marble mb[],int numMarbles)
	{
		int i;
		
		for(i=0; i<numMarbles; i++) {
			if(mb[i]==null || mb[i].isInactive())
			continue;

			marbleDisplay(g,mb[i]);
		}
	}
	
	void projectileDisplayAll(Graphics g,projectile pj[],int numProjs)
	{
		int i;
		
		// Projectiles are plain black squares of side 2*radius.
		for(i=0; i<numProjs; i++) {
			if(pj[i]==null || pj[i].isInactive())
			continue;

			g.setColor(Color.BLACK);
			g.fillRect((int)(pj[i].pos.x-pj[i].radius),(int)(pj[i].pos.y-pj[i].radius),(int)pj[i].radius*2,(int)pj[i].radius*2);
		}
	}

	// grid display is currently disabled
	void gridDisplay(Graphics g){
	}

		
	void backgroundDisplay(Graphics g){
		// Layers go back to front: wall and floor split at y 80, rug, a faint glow and the tree,
		// the fireplace with a glow sized by the fire frame, the fire, then the sky rectangle,
		// snow and finally the window frame over the sky.
		int lineY = 80;
		
		g.setColor(clearColor);
        g.fillRect(0,0,playW,playH);
		
		g.setColor(bgFloorColor);
        g.fillRect(0,lineY,playW,playH-lineY);
		
		g.setColor(bgWallColor);
        g.fillRect(0,0,playW,lineY);

		g.setColor(new Color(0,0,0,128));
		g.drawLine(0,lineY,playW,lineY);

		g.drawImage(rugImage,0-5-15-10,(int)bgTreePos.y+(treeImage.getHeight()*2)/3+5,this);

        int offset = 0;
		g.setColor(new Color(255,255,255,10));
		g.fillOval((int)bgTreePos.x+treeImage.getWidth()/2-16-offset,4,40+offset*2,40+offset*2);
        g.fillOval((int)bgTreePos.x+(treeImage.getWidth()/2-16-2)-offset,2,40+4+offset*2,40+4+offset*2);
		g.drawImage(treeImage,(int)bgTreePos.x,(int)bgTreePos.y,this);
		
		// Fire frames 0 to 2 widen the hearth glow by 2 px per frame and raise its alpha; with
		// integer division the inner glow alpha runs 10, 23, 36.
		offset = getFireAnimFrame()*2;
		g.setColor(new Color(255,255,255,5+5*getFireAnimFrame()/3));
		g.fillRect((int)bgFireplacePos.x-offset,lineY+5,fireplaceImage.getWidth()+offset*2,20+offset);
		g.drawImage(fireplaceImage,(int)bgFireplacePos.x,(int)bgFireplacePos.y,this);
		
		g.setColor(new Color(255,255,255,10+40*getFireAnimFrame()/3));
		g.fillRect((int)bgFireplacePos.x+fireplaceImage.getWidth()/2-25,(int)bgFireplacePos.y+35,50,45);
		
		g.drawImage(fireImage[getFireAnimFrame()],(int)bgFirePos.x,(int)bgFirePos.y,this);
		
		g.setColor(bgSkyColor);
		g.fillRect((int)bgSkyPos.x,(int)bgSkyPos.y,skyW,skyH);
        snowDisplay(g,snow,numSnowFlakes);		// this is drawn over the sky fill so that it shows over it
        g.drawImage(windowImage,(int)bgWindowPos.x,(int)bgWindowPos.y,this);
	}
	
	void playerHudDisplay(Graphics g,player ply){
		// Does nothing when the HUD is toggled off with H.
		if(!hudOn)	return;
		
		g.setFont(hudFont);
		// Scores are zero-padded to 6 digits, so 1234 shows as 001234; the offsets depend on which
		// font initApp loaded.
		drawStringShadowed(g,"Score: "+longNumberString(ply.score,6),Color.WHITE,(int)hudPos.x,(int)hudPos.y,2,2);
		drawStringShadowed(g,"Hi: "+longNumberString(curHiScore,6),Color.WHITE,(int)hudPos.x+(fancyFont?fontW*4-2:fontW*3),(int)hudPos.y+(fancyFont?(fontH*3)/2:fontH),2,2);
		drawStringShadowed(g,"Level: "+intNumberString(curLevel,2),Color.WHITE,(int)hudPos.x,(int)hudPos.y+(fancyFont?(fontH*3)/2+fontH+5:fontH*2),2,2);
	}

	void foregroundDisplay(Graphics g){
		g.setFont(gameFont);
        g.setColor(Color.BLACK);
		// The version text is drawn twice, black and then white 2 px up and left as a shadow,
		// right-aligned at the bottom corner.
		drawStringRightAligned(g,versionString,playW,playH-2);
        g.setColor(Color.WHITE);
		drawStringRightAligned(g,versionString,playW-2,playH-2-2);
	}
	
	void titleDisplay(Graphics g){
		int logoW = logoImage.getWidth();
		// The logo is centred horizontally and bobs by logoYOffset from titleLogic.
		g.drawImage(logoImage,playW/2-logoW/2,(int)(logoPos.y+logoYOffset),this);

		String s = new String("Click anywhere to begin");
		g.setFont(gameFontBig);
		// Centred by character count with the approximate big-glyph width.
		drawStringShadowed(g,s,Color.WHITE,playW/2-fontBigW*s.length()/2,70,2,2);
		g.setFont(gameFont);
			
		hiScoreListingDisplay(g);
	}

	void hiScoreListingDisplay(Graphics g){
		String s = new String();
		int i;

		s = "Top Scores";

		g.setFont(gameFont);
	
		// Row i's text baseline is at playH/2 + 3*fontH + (i+1) row heights, where a row is fontH
		// + 2*fontH/3 (20 px with the 12 px font). The highlight box for the current entry starts
		// one row higher, since text hangs above its baseline.
		drawStringShadowed(g,s,Color.WHITE,playW/2-fontW*s.length()/2,playH/2+fontH*3,2,2);

		for(i=0; i<gameHiScoreBank.numScores; i++) {
			Color c = (gameHiScoreBank.score[i].isCurrent?Color.WHITE:new Color(230,230,230));

			if(gameHiScoreBank.score[i]==null)	continue;
			
			if(gameHiScoreBank.score[i].isCurrent) {
				g.setColor(new Color(255,255,255,20));
				g.fillRect(100-1,playH/2+fontH*3+(fontH+(fontH*2)/3)*i,100+40*fontW,fontH*2);
			}
			
			drawStringShadowed(g,""+gameHiScoreBank.score[i].name,c,100                    ,playH/2+fontH*3+(fontH+(fontH*2)/3)*(i+1),2,2);
			drawStringShadowed(g,""+gameHiScoreBank.score[i].score,c,100+40*fontW,playH/2+fontH*3+(fontH+(fontH*2)/3)*(i+1),2,2);
		}
	}

	// tells whether the score list is currently showing
	boolean hiScoresListShowing(){
		// Matches the flag state in which gameOverDisplay shows the listing.
		return(!gotHiScore && hiScoreEntryDone);		
	}

	void hiScoreEntryDisplay(Graphics g){
		String s = new String();
		// The entry box sits at y 180 and is 100 px tall; the name field is wide enough for
		// MAX_PLAYER_NAME_LENGTH characters of fontW.
		int i = 180;
		
		// draw player name entry box
		g.setColor(new Color(255,255,255,50));
		g.fillRect(100,i,playW-200,100);
		g.setColor(new Color(255,255,255,200));
		g.drawRect(100,i,playW-200,100);
		
		s = "You got a high score!";
		g.setFont(gameFont);
		drawStringShadowed(g,s,Color.WHITE,playW/2-fontW*s.length()/2,i+fontH+fontH/2,2,2);
		s = "Enter your name for posterity:";
		drawStringShadowed(g,s,new Color(220,220,220),playW/2-fontW*s.length()/2,i+fontH*4,2,2);
		
		g.setColor(new Color(0,0,0,180));
		g.fillRect(140,i+fontH*6,MAX_PLAYER_NAME_LENGTH*fontW,fontH*2);

		// The trailing underscore acts as a cursor.
		drawStringShadowed(g,playerNameString+"_",Color.WHITE,150,i+(fontH*7)+(fontH/2),2,2);
	}

	void gameOverDisplay(Graphics g) {
		String s = new String("");

		// The image's position comes from the slide in gameOverLogic.
		g.drawImage(gameOverImage,(int)gameOverPos.x,(int)gameOverPos.y,this);

		s = "Click anywhere to play again";
		// draw click message
		g.setFont(gameFontBig);
		drawStringShadowed(g,s,Color.WHITE,playW/2-fontBigW*s.length()/2,30,2,2);
		g.setFont(gameFont);

		// draw hi-score message
		if(!gotHiScore && hiScoreEntryDone) {
			// Listing once no entry is pending, the entry box while a name is being typed.
			hiScoreListingDisplay(g);	
		}
		else if(gotHiScore && !hiScoreEntryDone) {
			hiScoreEntryDisplay(g);
		}
	}
	
    void paintApp(Graphics g)
    {
        // Everything is drawn into g_scBuff and copied to the screen in one drawImage at the end,
        // so a frame never appears half drawn. States other than title, play and game over only
        // get the background.
        Graphics2D g2d = (Graphics2D)g_scBuff;

    	// draw the background into our global canvas
    	backgroundDisplay(g_scBuff);
    	    	    	
    	switch(gameState)
    	{
    		case GAMESTATE_TITLE:
     	        discDisplay(g_scBuff,gameDisc[MAIN_DISC],true);
				
    			titleDisplay(g_scBuff);
    			break;
    		// player's main game
    		case GAMESTATE_READY:
                // A rising player is drawn before the main disc so it appears to come up from
                // under it; otherwise the fist-arc wedge goes under the disc so only its rim band
                // shows.
                if(gamePlayer[0].isRising()) playerFBDisplay(g2d,gamePlayer[0]);

                if(!gamePlayer[0].isRising()) playerArcDisplayFilled(g2d,gamePlayer[0]);		// If the player is rising, we don't want the backarc displayed

                discDisplay(g_scBuff,gameDisc[MAIN_DISC],true);

    			// player's stuff
    			playerDisplayAll(g2d,gamePlayer,numPlayers);

    			// marble display
    			marbleDisplayAll(g_scBuff,gameMarble,numMarbles);

    			// projectile display
    			projectileDisplayAll(g_scBuff,gameProjectile,numProjectiles);

                // The Santa disc is drawn after marbles and projectiles so it covers them at the
                // centre, with Santa on top of it.
                discDisplay(g_scBuff,gameDisc[CENTER_DISC],false);
                
    			// draw santa
    			santaDisplay(g2d);
    			
    			// draw the player HUD
    			playerHudDisplay(g_scBuff,gamePlayer[0]);

    			// particle display
    			particleDisplay(g_scBuff,gameParticleBank);
    			
    			// Pause only adds text here; updateApp skips all play logic while paused.
    			if(paused) {
    				String s = new String("Game paused");
    				g2d.setFont(gameFontBig);
    				drawStringShadowed(g2d,s,Color.WHITE,playW/2-fontBigW*s.length()/2,playH/2,2,2);
    			}
    			break;
			case GAMESTATE_GAMEOVER:
			
                // Game over draws the same scene without the arc wedge, then the slide-in image
                // and score screen on top.
                discDisplay(g_scBuff,gameDisc[MAIN_DISC],true);
				
				// player's stuff
    			playerDisplayAll(g2d,gamePlayer,numPlayers);

    			// marble display
    			marbleDisplayAll(g_scBuff,gameMarble,numMarbles);
				
    			// projectile display
    			projectileDisplayAll(g_scBuff,gameProjectile,numProjectiles);
				
                discDisplay(g_scBuff,gameDisc[CENTER_DISC],false);
				
                // draw santa
                santaDisplay(g2d);

   				// draw the player HUD
				playerHudDisplay(g_scBuff,gamePlayer[0]);

    			// particle display
    			particleDisplay(g_scBuff,gameParticleBank);
				
				gameOverDisplay(g_scBuff);
				break;
    	}

        g.drawImage(img_scBuff,0,0,this);

    }

	void addDisc(vertex p,vertex v,Color c,Color oc,Color lc,float r,float oR,float a,float aV)
	{
		// Appends at numDiscs; initializePlayfield resets the count first so the table and Santa
		// discs land at MAIN_DISC and CENTER_DISC.
		gameDisc[numDiscs++] = new disc(p,v,c,oc,lc,r,oR,a,aV);
	}

    /**
     * Runs once per frame per player after refreshPlayerArc, so arcActive matches the player's
     * current angle. For each active marble it applies suction, then handles in order: leaving the
     * table, reaching the player's mouth, bouncing off the fist arc and, for marbles whose
     * returning flag is set, hitting Santa. The first two can end the game through
     * decreaseArcRadius.
     */
    void handlePlayerMarbleInteraction(player ply,marble[] mb,int numMarbles)
    {
		int i;
        float plydmdist,discmbdist,arcx,arcy;

        for(i=0; i<numMarbles; i++) {
			if(mb[i]==null || mb[i].isInactive() || !mb[i].isActive())
			continue;
			
			plydmdist = mb[i].pos.distance(ply.pos);
			discmbdist = mb[i].pos.distance(gameDisc[MAIN_DISC].pos);

			// Suction only pulls marbles that are not returning, that head through the suck cone,
			// and that are nearer than suckLength to the player's rim position.
			if(ply.isSucking() && !mb[i].returning && isWithinSuckBounds(mb[i].angle)) {
				if(plydmdist>=suckLength)	continue;
				else {
                                    // Acceleration grows with distance: a marble 64 px away gains
                                    // 0.1 per frame along its heading, one 32 px away 0.05.
                                    float suckAccel = 0.05f * (plydmdist / 32);
					mb[i].vel.x += suckAccel*Math.cos(mb[i].angle);
					mb[i].vel.y += suckAccel*Math.sin(mb[i].angle);
				}
			}
			
			// first check if the marble just went off the disc somehow
       		if(discmbdist > gameDisc[ply.curDisc].radius + mb[i].radius) {
				// The marble is wholly past the rim. Lost food breaks the streak and shrinks the
				// fist arc by 3*pi/32, and a nonzero return from decreaseArcRadius is taken as the
				// arc being used up and ends the game; a bomb leaving the table only explodes.
				if(!mb[i].isBomb())	{
					ply.clearStreak();									// a food marble escaped, so break streak

					if(ply.decreaseArcRadius((float)(Math.PI*3/32)) != 0) {
						ply.kill();
						beginGameOverSequence();
					}
					mb[i].setToExploding();
					playSmashSound();
				}
				else {
					mb[i].setToExploding();
					playExplosionSound();
				}
				continue;				
			}

			// check if marble reached the edge where the player's fb is
			if(!mb[i].pos.circleCollision(gameDisc[ply.curDisc].pos,mb[i].radius,gameDisc[ply.curDisc].radius-ply.radius-mb[i].radius*2) ) {
				// Marbles whose centre is already past the rim skip the remaining checks this
				// frame.
				if(discmbdist > gameDisc[ply.curDisc].radius)	continue;

				// see if marble hit the fb and ate it
				arcx = gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle);
				arcy = gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle);

				vertex aPoint = new vertex(arcx,arcy);

				// Mouth check against the rim point at the player's angle, using the player's
				// radius.
				if(mb[i].pos.circleCollision(aPoint,mb[i].radius,ply.radius) ) {
					int suckFrame = 0;
					// A chomp interrupts a suck, and the chomp animation starts at the frame the
					// suck had reached.
					if(ply.isSucking())		{ suckFrame = ply.getSuckFrame(); ply.stopSuck(); stillSucking=false; }
					// While hurt the player neither eats nor is hit, and the marble skips the
					// remaining checks this frame.
					if(!ply.isOuched()) {
						if(!mb[i].isBomb()) {
							mb[i].deactivate();
							ply.startChomp();
							ply.setAnimFrame(suckFrame);
							// Points come from the marble's getPointValue, and the same value is
							// shown in the floating text.
							addToPlayerScore(ply,mb[i].getPointValue());
							gameParticleBank.addParticle(new vertex(mb[i].pos.x-30,mb[i].pos.y-30),new vertex(0,-0.5f),""+mb[i].getPointValue()+"pts",
								gameFont,new Color(210,243,241),0,0,particle.TYPE_TEXT,40);
							playChompSound();
							ply.expandArcRadius();
							
							ply.addToStreak();
							// Shows a streak message at 25, 50, 75 and so on.
							if((ply.curStreak % FOOD_STREAK_THRESHOLD)==0 && (ply.curStreak>0)) {
								gameParticleBank.addParticle(new vertex(mb[i].pos.x-30,mb[i].pos.y-30+fontH+5),new vertex(0,-0.5f),
									""+ply.curStreak+" in a row!",gameFont,new Color(210,243,241),0,0,particle.TYPE_TEXT,60);
							}
							
							// check if we should level up (if the arc is full)
							if(ply.arcFilled())		levelUp = true;
						}
						else{
							// A bomb at the mouth costs 3*pi/32 of arc: a zero return only hurts
							// the player, a nonzero one ends the game.
							mb[i].setToExploding();
							ply.clearStreak();
							playExplosionSound();
							if(ply.decreaseArcRadius((float)(Math.PI*3/32)) == 0){
								ply.startOuch();
							}
							else {
								beginGameOverSequence();
								ply.kill();
							}
						}								
					}
					else continue;
				}
			}
          
			// check if a marble went into fb's arc and if so bounce against paddle
			if(!mb[i].pos.circleCollision(gameDisc[ply.curDisc].pos,mb[i].radius,gameDisc[ply.curDisc].radius-mb[i].radius*2) && !mb[i].returning) {
	           // Any nonzero arcActive degree counts, so the suck cone marked 2 bounces marbles
	           // too. Only marbles past the circle a marble diameter inside the rim, and not yet
	           // returning, reach this test.
	           if(angleIsWithinArc(angleMod(mb[i].angle),ply.angle-ply.arcRadius,ply.arcRadius*2)) {		
	          		System.out.println("Food #"+i+" within FB arc..");
					mb[i].bounce();
					playBounceSound();

					// if it was food, increase point multiplier
					if(!mb[i].isBomb()) {
						mb[i].increasePointMultiplier();
						gameParticleBank.addParticle(new vertex(mb[i].pos.x-mb[i].radius,mb[i].pos.y-mb[i].radius),new vertex(0,-0.5f),"x"+mb[i].pointMultiplier,
						 	gameFont,new Color(236,182,205),0,0,particle.TYPE_TEXT,40);						
					}
					
					// Four small white particles burst from the marble's trailing edge, the point
					// half a turn back from its heading.
					vertex dp = new vertex(mb[i].pos.x+(float)Math.cos(mb[i].angle-(float)Math.PI)*mb[i].radius,
										   mb[i].pos.y+(float)Math.sin(mb[i].angle-(float)Math.PI)*mb[i].radius);
					Color c = new Color(255,255,255,200);
					for(int pi=0 ; pi<4 ; pi++) {
						float w = (float)Math.random() * 2 + 1;
						gameParticleBank.addParticle(dp,new vertex(randNeg()*(float)Math.random()*0.5f+0.25f,randNeg()*(float)Math.random()*0.5f+0.25f),
												 	   c,w,w,particle.TYPE_CIRCLE_FILLED,40,3);
					} // for repeat particle add

					// Each bounce costs pi/128 (about 1.4 degrees) of arc, and the return value is
					// ignored here.
					ply.decreaseArcRadius((float)(Math.PI/128));
				}
			}
		
	    	// check for bounce of marble against santa
			else if(mb[i].returning && mb[i].pos.circleCollision(gameDisc[SANTA_DISC].pos,mb[i].radius,santaRadius)) {
				// A returning bomb that reaches Santa disables him, or restarts the disabled
				// countdown if he already was, and makes the Santa disc bulge; returning food just
				// bounces.
				if(mb[i].isBomb()) {
					mb[i].setToExploding();
					playExplosionSound();
					if(santaMode == SANTA_MODE_NORMAL)
						santaMode = SANTA_MODE_DISABLED;
					else if(santaMode == SANTA_MODE_DISABLED)
						santaDisabledTimer = 0;
					
					gameDisc[SANTA_DISC].startBulging();
				}
				else{
					mb[i].bounce();
					playBounceSound();
				}
	        }
		}
    }

	void handlePlayerClearList(player ply)
	{
		int i;
		// Emits an expanding white ring on the rim for each entry in the player's clear list, then
		// empties the list. Entry k is placed at angle + arcRadius + (2k+1)*marbleArcRadius,
		// stepping one slot width at a time from that end of the arc.
		float cwidth = ply.marbleArcRadius;
		float ca;
		float cx1;
		float cy1;
		
		for(i=0 ; i<ply.numToClear ; i++) {	
		   ca = ply.arcRadius+ply.clearList[i]*cwidth*2+cwidth;
		   cx1 = gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle+ca);
		   cy1 = gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle+ca);

		   gameParticleBank.addParticle(new vertex(cx1,cy1),new vertex(0.25f*(float)Math.cos(ply.angle+ca),0.25f*(float)Math.sin(ply.angle+ca)),
		  							  Color.WHITE,ply.marbleRadius,ply.marbleRadius,particle.TYPE_CIRCLE,40,2);
		}

		ply.resetClearList();
	}


	void handlePlayerOuch(player ply)
	{
		// Runs the per-frame ouch step only while the player is hurt; the suck and chomp wrappers
		// below follow the same pattern.
		if(!ply.isOuched())		return;

		ply.doOuch();
	}
	
	void handlePlayerSucking(player ply)
	{
		if(!ply.isSucking())	return;
		
		doPlayerSuck(ply);
			
	}
	
	void handlePlayerChomping(player ply)
	{
		if(!ply.isChomping())	return;
	
		doPlayerChomp(ply);
			
	}

	// Rebuild the arcActive values: 1 = within the fb arc, 2 = within the suck area
	void refreshPlayerArc(player ply)
	{
		// A pending arc clear is applied first so the table below uses the resulting arcRadius.
		if(ply.arcClearing)	ply.clearArc();		// check for arcClearing state

		int i,j;
		
		// Rebuilt from scratch each frame. Example: angle 0 and arcRadius pi/8 start at degree 337
		// (337.5 truncated) and mark 44 degrees, 337 to 359 and 0 to 20, with 1; the suck cone
		// then starts at 352 and marks 14 degrees, 352 to 359 and 0 to 5, with 2, overwriting the
		// 1s.
		for(i=0 ; i<360 ; i++) {
			arcActive[i] = 0;
		}

		// set active arcs for normal fb arcs
		i =  (int)Math.toDegrees(angleMod(ply.angle-ply.arcRadius));
		for(j=0 ; j<(int)Math.toDegrees(ply.arcRadius)*2 ; j++){
			arcActive[i] = 1;
			// Wraps past 359 back to 0 so arcs across zero are marked on both sides.
			i = (i+1)>=360?0:i+1;
		}

		// then suck
		i =  (int)Math.toDegrees(angleMod(ply.angle-DEFAULT_SUCK_RADIUS));
		for(j=0 ; j<(int)Math.toDegrees(DEFAULT_SUCK_RADIUS)*2 ; j++){
			arcActive[i] = 2;
			i = (i+1)>=360?0:i+1;
		}
	}
	
	// add a value to the player's score, and then compare it with high score
	void addToPlayerScore(player ply,int val){
		// curHiScore follows the player's score as soon as it ties or passes it, so the HUD's Hi
		// value is live; hiScoreStatus goes from 0 to 1 at most once per game, since only
		// initializePlayers resets it.
		ply.score += val;
		if(ply.score >= curHiScore){
			curHiScore = ply.score;
			if(hiScoreStatus==0)	hiScoreStatus = 1;
		}
	}
	
	// check high score acquisition and bring up the particle message
	void handlePlayerScoreStuff(player ply){
		// Status 1 shows the message and sound once and moves to 2 so they do not repeat.
		if(hiScoreStatus == 1){
			String s = new String("You've got the highest score!");
			gameParticleBank.addParticle(new vertex(playW/2-fontW*s.length()/2,40),new vertex(0,-0.2f),s,gameFont,new Color(225,243,241),0,0,particle.TYPE_TEXT,100);
			playHiScoreSound();
			hiScoreStatus = 2;
		}
	}
	
	// per-player logic: rotation towards the destination angle, arc refresh and interactions
	void playerLogic(player ply)
	{
        // Quadrants 1 to 4 of angles in 0..2*pi; anything at or above 1.5*pi, or negative, counts
        // as 4.
        int cDQuadrant = getQuadrant(ply.angle);
        int cMQuadrant = getQuadrant(ply.destAngle);

		// Rising and settling players only play their animation; turning, the arc table and all
		// marble handling wait until they finish.
		if(!ply.isRising() && !ply.isSettling()) {
		    // When the quadrants differ by at most two, a plain comparison with a pi/32 dead zone
		    // picks the direction; within the dead zone the player counts as stopped.
		    if(cDQuadrant==cMQuadrant || cDQuadrant==cMQuadrant-1 || cDQuadrant==cMQuadrant+1 || cDQuadrant==cMQuadrant-2 || cDQuadrant==cMQuadrant+2){
		    if(ply.angle >   ply.destAngle+DEFAULT_SUCK_DRAW_RADIUS){       
                ply.rotateLeft(mouseControls);
                ply.stopped = false;
		    }
		    else if(ply.angle < ply.destAngle-DEFAULT_SUCK_DRAW_RADIUS){
                ply.rotateRight(mouseControls);
                ply.stopped = false;
		    }
		    else ply.stopped = true;
		    
            }
		    	else if(cDQuadrant==1 && cMQuadrant==4) {
					// Player in quadrant 1 and target in quadrant 4: the player's angle is taken
					// one full turn higher, so the turn goes the short way across zero. For angle
					// 0.1 and target 6.0, 6.38 exceeds 6.1 and the player turns left.
					if(ply.angle+(float)Math.PI*2 > ply.destAngle+DEFAULT_SUCK_DRAW_RADIUS){
						ply.rotateLeft(mouseControls);
						ply.stopped = false;
					}
					else ply.stopped = true;
				}
				else if(cDQuadrant==4 && cMQuadrant==1) {
					// Mirror case, player in quadrant 4 and target in quadrant 1, with the angle
					// taken one turn lower.
					if(ply.angle-(float)Math.PI*2 < ply.destAngle-DEFAULT_SUCK_DRAW_RADIUS){
                        ply.rotateRight(mouseControls);
                        ply.stopped = false;
		    		}
		    		else ply.stopped = true;
				}
		    	else ply.stopped = true;
	
            ply.move();
    
			// The arc table must be rebuilt before the marble checks read it.
			refreshPlayerArc(ply);
		
			// player's marble interaction
    		handlePlayerMarbleInteraction(ply, gameMarble, numMarbles);

			handlePlayerSucking(ply);

			handlePlayerChomping(ply);

			handlePlayerOuch(ply);
			
			handlePlayerScoreStuff(ply);
		}
		else if(ply.isRising()){
			ply.doRise();
		}
		else if(ply.isSettling()) {
			ply.doSettle();
		}
		
	}

	// allows for proccessing of all players in case of multiple
	void playerLogicAll(player ply[],int numPlayers)
	{
		int i;
		
		for(i=0; i<numPlayers; i++) {
			playerLogic(ply[i]);
		}
	}

	// make all marbles explode (visually smash in anim)
	void clearMarbles() {
		// Explodes every active marble. Outside game over each one also scores its value times a
		// running count n, so three 10-point marbles give 10, 20 and 30. beginGameOverSequence
		// sets GAMEOVER before calling, so a lost game awards nothing here.
		int i,n = 0;
		
		for(i = 0 ; i < numMarbles ; i++)	{
			if(gameMarble[i] == null || gameMarble[i].isInactive())		continue;
			gameMarble[i].setToExploding();
			
			if(gameMarble[i].isBomb()) playExplosionSound();
			
			if(gameState != GAMESTATE_GAMEOVER) {
				n++;
				gameParticleBank.addParticle(new vertex(gameMarble[i].pos.x-gameMarble[i].radius,gameMarble[i].pos.y-gameMarble[i].radius-fontH),new vertex(0,-0.5f),"x"+n,
					gameFont,new Color(236,182,205),0,0,particle.TYPE_TEXT,40);
				gameParticleBank.addParticle(new vertex(gameMarble[i].pos.x-gameMarble[i].radius,gameMarble[i].pos.y-gameMarble[i].radius),new vertex(0,-0.5f),""+gameMarble[i].getPointValue()*n+"pts",
					gameFont,new Color(210,243,241),0,0,particle.TYPE_TEXT,40);
				addToPlayerScore(gamePlayer[0],gameMarble[i].getPointValue()*n);	
			}
		}
	}

	// detect if bomb just exploded and if so have it blow up other bombs in the way
	void handleMarbleMarbleInteraction(int j,marble[] mb,int numMarbles) {
		int i;

		// Checked every frame for each marble; only an exploding marble j sets off active bombs it
		// overlaps. The caller has already skipped null and inactive j.
		if(!mb[j].isExploding())		return;		// only care if the current one is exploding
		
		for(i=0 ; i<numMarbles ; i++) {
			if(i==j || mb[i]==null || !mb[i].isBomb() || !mb[i].isActive())		continue;
			
			if(!mb[j].pos.circleCollision(mb[i].pos,mb[j].radius,mb[i].radius))	continue;
			
			// if here, we collided with a bomb, so explode it too
			mb[i].setToExploding();
			playExplosionSound();
		}
	}
	
	// moves and animates marbles
	void marbleLogic(marble mb[],int numMarbles)
	{
		int i;
		
		for(i=0; i<numMarbles; i++) {
			if(mb[i]==null || mb[i].isInactive())
			continue;
			
			// Each active marble moves, advances its animation, then sets off overlapping bombs if
			// it is exploding.
			mb[i].move();
			
			mb[i].animate();
			
			handleMarbleMarbleInteraction(i,mb,numMarbles);
		}
	}
	
	/**
	 * Checks one projectile against all marbles and kills it on the first hit, leaving two
	 * expanding rings at the marble. A normal marble goes into the player's queue and is matched
	 * from the newest end, returning -1; a wildcard is used on the newest queued marble, the whole
	 * queue is rechecked and the loop carries on. A full queue moves the game to GAMEOVER_BEGIN.
	 */
	int handleProjectileMarbleInteraction(projectile pj,marble[] mb,int numMarbles){
		int i;
		
        for(i=0; i<numMarbles; i++) {
			if(mb[i]==null || mb[i].isInactive())	continue;
	
			if(pj.pos.circleCollision(mb[i].pos,pj.radius,mb[i].radius) ) {
				pj.kill();
				
				gameParticleBank.addParticle(mb[i].pos,new vertex(),Color.WHITE,mb[i].radius,mb[i].radius,particle.TYPE_CIRCLE,40,3);
				gameParticleBank.addParticle(mb[i].pos,new vertex(),Color.WHITE,mb[i].radius/2,mb[i].radius/2,particle.TYPE_CIRCLE,40,2);
				if(!mb[i].isWildcard()) {
					gamePlayer[0].acquireMarble(mb[i]);
					int checkAmount = gamePlayer[0].checkForMarbleMatchesExt(gamePlayer[0].numMarbles-1);
					
					if(checkAmount > 0){
						// Match bonus: 50 times the match count plus 20 per level, so 3 matches at
						// level 2 score 190.
						gamePlayer[0].score += checkAmount * 50 + (curLevel * 20);
						checkForPlayerLevelUp(gamePlayer[0]);
					}
					
					mb[i].deactivate();
					if(gamePlayer[0].marbleQueueFull()){
						gameState = GAMESTATE_GAMEOVER_BEGIN;
					}
					return -1;
				}else{ // if here, we collected a wildcard
					gamePlayer[0].useWildcardMarble(gamePlayer[0].numMarbles-1);
					mb[i].deactivate();
					int checkAmount = gamePlayer[0].checkForMarbleMatchesAll();
					
					if(checkAmount > 0){
						gamePlayer[0].score += checkAmount * 50 + (curLevel * 20);
						checkForPlayerLevelUp(gamePlayer[0]);
					}	
				}
            }
        }
        
        return 0;
    }

	// cycles each projectile
	void projectileLogic(projectile pj[],int numProjectiles)
	{
		int i;
		
        for(i=0; i<numProjectiles; i++) {
			if(pj[i]==null || pj[i].isInactive())
			continue;

			pj[i].move();
			
			// A projectile reaching the centre disc is used up and makes Santa throw a new marble
			// from the player's disc centre, with a bulge.
			if(pj[i].pos.circleCollision(gameDisc[CENTER_DISC].pos,pj[i].radius,gameDisc[CENTER_DISC].radius)) {
				pj[i].kill();

				spawnMarble( gameDisc[gamePlayer[0].curDisc]);
				gameDisc[CENTER_DISC].startBulging();
			}
			else {
				if(handleProjectileMarbleInteraction(pj[i],gameMarble,numMarbles)==-1)					
					continue;

			}								
        }
    }
	
	// bobs the title logo up and down
	void titleLogic(){
		float maxOff = 5.0f;
		// Moves 0.1 per frame and reverses once past plus or minus 5, so one sweep from end to end
		// takes about 100 frames.
		logoYOffset = (logoReverse?logoYOffset-0.1f:logoYOffset+0.1f);
		if(Math.abs(logoYOffset)>maxOff) logoReverse = !logoReverse;
	}

	void hiScoreLogic(){
			
	}
	
	void gameOverLogic(){
		// move game over image in
		gameOverPos.add(gameOverVel);
		// Stops the slide once x reaches playW/2-110; from 600 that happens at 180 after 14
		// frames. While still moving, five translucent puffs per frame trail from a point 50 px in
		// and 30 px down on the image.
		if(gameOverPos.x <= playW/2-110) {
			gameOverVel.zero();
		}
		else{
			// draw some particles momentarily
			for(int i=0; i<5; i++){
			float w = (float)Math.random() * 3 + 3;
			float baseX = 50;
			float baseY = 30;
				gameParticleBank.addParticle(new vertex(gameOverPos.x+baseX,gameOverPos.y+baseY),new vertex(randNeg()*(float)Math.random()*1.0f+0.25f,randNeg()*(float)Math.random()*1.0f+0.25f),new Color(255,255,255,50+(int)(Math.random()*40)),w,w,particle.TYPE_CIRCLE_FILLED,40,3);
			}
		}
	}

	void addNewHiScore(){
			// Adds the entry, re-sorts and saves at once through saveHiScores.
			gameHiScoreBank.addNewScore(playerNameString,gamePlayer[0].score,curLevel);
			gameHiScoreBank.sort(0);
			saveHiScores();
	}
	
	void finishHiScoreEntry(){
		// Flipping both flags makes the game-over screen switch to the listing and lets a click
		// restart.
		System.out.println("High score entry finished. Adding score to list...");
		hiScoreEntryDone = true;
		gotHiScore = false;
		addNewHiScore();
	}
	
	void initializeSanta() {
		// Santa starts disabled, so timerLogic spawns nothing and discLogic does not spin discs
		// until santaLogic's 200-frame timer runs out; that timer only counts after the 30-frame
		// fall, so spawning begins after about 230 frames.
		santaRadius = DEFAULT_SANTA_RADIUS;
	    santaSpinSpeed = DEFAULT_SANTA_SPIN_SPEED;
		gameDisc[SANTA_DISC].setSpinSpeed(santaSpinSpeed);
		santaMode	= SANTA_MODE_DISABLED;
		santaDisabledTimer = 0;
		santaAnimCounter = 0;
		santaAnimRev = false;
		santaSwitchCounter = 0;
		santaSwitchLimit = DEFAULT_SANTA_DIRECTION_SWITCH_LIMIT;
		santaFalling = true;
		santaYOffset = -playH/2-50;
		santaYVel	= 4;
		santaYAccel	= 0.5f;
	}
	
	void initializeTimers() {
		// Resets the clock and the first spawn delay to 160 frames.
		gameClock.reset();
		marbleSpawnTimer = DEFAULT_MARBLE_SPAWN_TIMER;
	}
    
    void initializeSnow(){
    	int i;
    	
    	for(i=0 ; i<numSnowFlakes ; i++){
    		// Random positions inside the sky rectangle, moving 0.2 to 2.2 px left and 0.2 to 2.2
    		// px down per frame. The sky bounds must already be set, as initializeBackground does
    		// before calling.
    		snow[i] = new snowFlake(new vertex(bgSkyPos.x+(float)Math.random()*skyW,bgSkyPos.y+(float)Math.random()*skyH),new vertex(-((float)Math.random()*2+0.2f),(float)(Math.random()*2+0.2f)));
    	}
    	
    }
    
	void initializePlayerArc(){
		int i;
		
		for(i=0 ; i<360; i++){
			// Clears the table so nothing counts as arc before the first refresh.
			arcActive[i] = 0;
		}
	}

	// reset the player in case for a new start
	void initializePlayers() {
		// A fresh player each game; its rim position needs the discs, which exist from title
		// setup.
		gamePlayer[0] = new player();
		updatePlayerCoords(gamePlayer[0]);
		initializePlayerArc();
		hiScoreStatus = 0;
	}

	void initializePlayfield() {
		numDiscs = 0;
		System.out.println("Adding table disc...");
		// Table disc at MAIN_DISC: radius 230, 24 px ring, not spinning.
		addDisc(playFieldPos,new vertex(),new Color(175,125,62),new Color(162,116,62),new Color(162,116,62),curStartingDiscSize,24,0,0);

		System.out.println("Adding Santa disc...");
		// Santa disc at CENTER_DISC: radius santaRadius-5 (19 by default), a faint shadow colour
		// with transparent ring and marker, facing pi and spinning at santaSpinSpeed.
		addDisc(playFieldPos,new vertex(),new Color(0,0,0,30),new Color(0,0,0,0),new Color(0,0,0,0),santaRadius-5,0,(float)Math.PI,santaSpinSpeed);
	}

	void initializeBackground(){
		// set sky upperleft corner
		bgSkyPos = new vertex(bgWindowPos.x+10,0);
		// The sky fills the window image inset 10 px on each side and 5 px short at the bottom;
		// windowImage must have loaded, since its size is read here.
		skyW = windowImage.getWidth()-20;
		skyH = windowImage.getHeight()-5;
		initializeSnow();
		fireAnimCounter = 0;
		fireAnimSpeed = 4;
		fireAnimRev		= false;
	}
	
	void initializeMarbleColors() {
		// Ten colours for indices 0 to 9; entries 6 and 7 have no images and are always drawn from
		// here.
		marbleColor[0] = new Color(233,26,26);
		marbleColor[1] = new Color(8,214,108);
		marbleColor[2] = new Color(4,151,214);
		marbleColor[3] = new Color(255,255,169);
		marbleColor[4] = new Color(167,78,255);
		marbleColor[5] = new Color(178,178,178);
        marbleColor[6] = new Color(255,95,3);
        marbleColor[7] = new Color(255,255,255);
        marbleColor[8] = new Color(50,50,50);
        marbleColor[9] = new Color(60,20,20);
	}

	// Deactivate all the old marbles and reset marble settings
	void initializeMarbles() {
		// Speed and radius return to their starting values; slots are deactivated and the count
		// reset so spawns refill from slot 0.
		curMarbleRadius = DEFAULT_MARBLE_RADIUS;
		curMarbleSpeed = STARTING_MARBLE_SPEED;

		int i;
		
		for(i=0 ; i<numMarbles ; i++) {
			if(gameMarble[i] == null || gameMarble[i].isInactive())			continue;
			
			gameMarble[i].deactivate();
		}
		
		numMarbles = 0;
	}
	
	
	// clean up the players
	void deinitializePlayers() {
		// Called from GAMESTATE_GAMEOVER_BEGIN; clears the player's queued marbles.
		gamePlayer[0].killMarbles();
		
	}
	
	// clean up the marbles
	void deinitializeMarbles(){
		int i;
		for(i = 0 ; i < numMarbles ; i++) {
			if(gameMarble[i] == null || gameMarble[i].isInactive()) continue;
				
			// Kills every active marble slot.
			gameMarble[i].kill();
		}
	}
	
	// shift the player's marbles and check for matches at the new end
	void shiftPlayerMarbles(player ply,int dir) {
		// -1 shifts left and rechecks matches at the newest end; any other value shifts right and
		// rechecks at index 0.
		if(dir == -1) {
			ply.shiftMarblesLeft();
			ply.checkForMarbleMatchesExt(ply.numMarbles-1);			
		}
		else {
			ply.shiftMarblesRight();			
			ply.checkForMarbleMatchesExt(0);
		}
		
	}

	// returns the next free projectile slot, or -1 if full
	int getOpenProjectileSlot(){
		int i;
		
		// First slot that is empty or holds an inactive projectile.
		for(i=0 ; i<MAX_GAME_PROJECTILES ; i++) {
			if(gameProjectile[i] == null) return i;
			else if(gameProjectile[i].isInactive()) return i;
		}
		
		return -1;
	}

	void firePlayerProjectile(player ply) {
		int i;
		
		i = getOpenProjectileSlot();
		
		// Firing also stops when the free slot index reaches the player's maxProjectiles, which
		// caps the slots the player may use.
		if(i == -1 || i >= ply.maxProjectiles)			return;
		
		// numProjectiles is a high-water mark so the loops cover every slot in use.
		if(i >= numProjectiles) numProjectiles = i+1;
		
        float x = gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle);
        float y = gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle);

		// Starts on the rim at the player's angle, heading half a turn back, toward the centre.
		gameProjectile[i] = new projectile(new vertex(x,y), ply.angle - (float)Math.PI,ply.projectileSpeed);
	}

	// suck logic
	void doPlayerSuck(player ply){
		ply.doSuck();
		suckCounter++;
		// Wraps after passing 10, so it cycles 0 to 10.
		if(suckCounter > DEFAULT_SUCK_SPACING)	suckCounter = 0;
		
		// extend the suck length while the button is held
		if(stillSucking && suckLength <= MAX_SUCK_LENGTH)	suckLength+=0.175f;
	}
	
	void doPlayerChomp(player ply){
		ply.doChomp();
	}
	
	// returns the next free marble slot, or -1 if full
	int getOpenMarbleSlot() {
		int i;
		
		// First empty or inactive slot; numMarbles is raised by spawnMarble and only lowered by
		// initializeMarbles.
		for(i=0 ; i<MAX_GAME_MARBLES ; i++) {
			if(gameMarble[i] == null) return i;
			else if(gameMarble[i].isInactive()) return i;
		}
		
		return -1;
	}

	// get the next type of marble that appears randomly
	int getRandomMarbleColor() {
		// Six bands of 0.13 each give colours 0 to 5, about 13% each. The remaining 22% (r >=
		// 0.78) yields a bomb.
		double r = Math.random();
		double c = 0.13;
		
		if(r < (c*1))	return 0;
		if(r < (c*2))	return 1;
		if(r < (c*3))	return 2;
		if(r < (c*4))	return 3;
		if(r < (c*5))	return 4;
		if(r < (c*6))	return 5;
		
		return marble.COLOR_BOMB;
	}
	
	// Santa's spawn attack: puts a new marble into the next open slot, does nothing if full
	void spawnMarble(disc c) {
		int i;
		
		i = getOpenMarbleSlot();
		// With the table full nothing spawns.
		if(i == -1)	return;

		if(i >= numMarbles) numMarbles = i+1;
		
		// Launch heading is a quarter turn back from Santa's disc angle, whichever way the disc
		// spins.
		float ref = (gameDisc[SANTA_DISC].angleVel >= 0?(float)(gameDisc[SANTA_DISC].angle-Math.PI/2):(float)(gameDisc[SANTA_DISC].angle-Math.PI/2));
		// A puff of six particles marks the launch point santaRadius out along that heading.
		vertex pos = new vertex(c.pos.x+(float)Math.cos(ref)*santaRadius,c.pos.y+(float)Math.sin(ref)*santaRadius);
		Color col = new Color(255,255,255,128);

		for(int j=0 ; j<6 ; j++) {
			float w = (float)Math.random() * 1.5f + 3;
			gameParticleBank.addParticle(pos,new vertex(randNeg()*(float)Math.random()*1.0f+0.25f,randNeg()*(float)Math.random()*1.0f+0.25f),col,w,w,particle.TYPE_CIRCLE_FILLED,40,3);
		}
		
		// Speed is the level speed plus up to 0.25: 0.75 to 1.0 at the start, 1.05 to 1.3 after
		// three level-ups. The marble starts at the disc centre.
		float spdOffset = (float)Math.random()*0.25f;
		gameMarble[i] = new marble(c.pos,new vertex((curMarbleSpeed+spdOffset)*(float)Math.cos(ref),(curMarbleSpeed+spdOffset)*(float)Math.sin(ref)),getRandomMarbleColor(),ref,curMarbleRadius);
		
		playShotSound();
	}
	
	int getCurSantaAnimFrame(){
		// A counter of 0 to 11 divided by a speed of 4 gives frames 0 to 2.
		return (santaAnimCounter / santaAnimSpeed);
	}
	
	// animate santa
	void santaLogic(){
		// the animation counter runs up to the last frame and then back down (ping-pong)
		if(santaFalling){
			// While falling in, only the drop advances; the animation and the disabled timer wait
			// until Santa lands at offset 0.
			santaYVel += santaYAccel;
			santaYOffset += santaYVel;
			if(santaYOffset >= 0){
				santaFalling = false;
				santaYOffset = 0;
			}
			return;
		}
		
		// Counts up to 11 and then turns round. Counting down only happens in normal or victorious
		// mode, so a disabled Santa holds the last frame.
		if(!santaAnimRev) {		// not reversing
			santaAnimCounter ++;
			if(santaAnimCounter >= (santaAnimSpeed*numSantaAnims)) {
				santaAnimRev = !santaAnimRev;
				santaAnimCounter = (santaAnimSpeed*numSantaAnims)-1;
			}
		}else						// he's reversing
		if(santaMode == SANTA_MODE_NORMAL || santaMode==SANTA_MODE_VICTORIOUS) {
			santaAnimCounter --;
			if(santaAnimCounter <= 0) {
				santaAnimRev = !santaAnimRev;
				santaAnimCounter = 0;
			}
		}

		// After 200 frames disabled, Santa goes back to normal from frame 0, which also lets
		// timerLogic spawn and discLogic spin again.
		if(santaMode == SANTA_MODE_DISABLED) {
			santaDisabledTimer++;
			if(santaDisabledTimer >= DEFAULT_SANTA_DISABLED_TIME) {
				// forces santa to begin playing normal again
				santaAnimCounter = 0;
				santaAnimRev = false;
				santaMode = SANTA_MODE_NORMAL;
				santaDisabledTimer = 0;
			}

		}

	}
	
	// moves, spins and bulges each disc
	void discLogic(disc disc[],int num)
	{
		int i;

		for(i=0 ; i<num ; i++) {
			if(disc[i]==null || disc[i].isInactive())
			continue;

			// Discs spin only while Santa is normal; bulging runs in every mode, with the
			// victorious flag passed through.
			disc[i].move();
			
			if(santaMode == SANTA_MODE_NORMAL) disc[i].spin();
			
			if(disc[i].isBulging()) disc[i].bulge(santaMode == SANTA_MODE_VICTORIOUS);
		}
	}
	
	void snowLogic(snowFlake[] snow,int numSnowFlakes){
		int i;
		
		for(i=0 ; i<numSnowFlakes ; i++){
			if( snow[i] != null){
				snow[i].pos.add( snow[i].vel );
				
				// Flakes leaving the left edge re-enter at the right, and those passing the bottom
				// restart just above the top; bgSkyPos.y is 0, so skyH is the bottom.
				if(snow[i].pos.x < bgSkyPos.x-snow[i].radius){
					snow[i].pos.x = bgSkyPos.x+skyW+snow[i].radius;
				}
				if(snow[i].pos.y >= (float)skyH+1*snow[i].radius){
					snow[i].pos.y = -snow[i].radius;
				}
			}
		}
	}
	
	int getFireAnimFrame(){
		// A counter of 0 to 11 divided by 4 gives fire frames 0 to 2.
		return (fireAnimCounter / fireAnimSpeed);
	}
	
	// animates snow and the fireplace (ping-pong animation)
	void backgroundLogic()
	{
		snowLogic(snow,numSnowFlakes);
			
			// Ping-pong: the counter climbs to 11 and falls back to 0, so the frames run 0, 1, 2,
			// 1, 0 and repeat, each held for 4 ticks.
			if(!fireAnimRev) {		// not reversing
				fireAnimCounter ++;
				if(fireAnimCounter >= (fireAnimSpeed*MAX_FIREPLACE_ANIMS)) {
					fireAnimCounter = (fireAnimSpeed*MAX_FIREPLACE_ANIMS)-1;
					fireAnimRev = !fireAnimRev;
				}
			}else{	// reversing
				fireAnimCounter--;
				if(fireAnimCounter <= 0) {
					fireAnimCounter = 0;
					fireAnimRev = !fireAnimRev;
				}
		}
	}

	// particle logic - set to run every frame
	void particleLogic(particleBank particles) {
        int i;

        for(i=0; i<particles.numParticles; i++) {
			// Advances every active particle up to numParticles.
			if(particles.bParticle[i]!=null && !particles.bParticle[i].isInactive() )
			particles.bParticle[i].logic();
		}
	}
	
	// used to randomly update spawn timer according to level
	void resetMarbleSpawnTimer(){
		// The random range shrinks by 25 frames per level; results at or below 40 become 40.
		marbleSpawnTimer = (int)(Math.random() * (DEFAULT_MARBLE_SPAWN_TIMER-(curLevel*25)) + MIN_MARBLE_SPAWN_TIMER);
		if(marbleSpawnTimer <= MIN_MARBLE_SPAWN_TIMER) marbleSpawnTimer = MIN_MARBLE_SPAWN_TIMER;
	}

	void checkForPlayerLevelUp(player ply) {
		// Compares marbleScore, not score, with the threshold.
		if(ply.marbleScore >= nextLevelUp) {
			doLevelUp();
		}
	}

	void doLevelUp() {
		// Capped at maxLevels (30). The text is drawn twice, black 1 px lower right under white,
		// as a shadow.
		if(curLevel < maxLevels) {
			curLevel++;
			nextLevelUp += MARBLES_PER_LEVELUP + (4 * (curLevel / 2));
			gameParticleBank.addParticle(new vertex(100+1,100+1),new vertex(0,-1),"Level up!",gameFont,Color.BLACK,0,0,particle.TYPE_TEXT,35);
			gameParticleBank.addParticle(new vertex(100,100),new vertex(0,-1),"Level up!",gameFont,Color.WHITE,0,0,particle.TYPE_TEXT,35);
		}
	}
	
	// timer logic that, on a random interval, sends up a marble and handles santa's direction switching
	void timerLogic()
	{
		// The clock always ticks; spawning and direction changes only happen while Santa is
		// normal.
		gameClock.update();
		
		if(santaMode != SANTA_MODE_NORMAL)	return;
		
		if(--marbleSpawnTimer <= 0) {
			spawnMarble( gameDisc[gamePlayer[0].curDisc]);
			resetMarbleSpawnTimer();
			gameDisc[CENTER_DISC].startBulging();
			
			// Direction changes are counted in spawns.
			if(santaSwitchLimit < 0) return;	// a value below zero disables santa changing directions

			santaSwitchCounter++;
			
			if(santaSwitchCounter >= santaSwitchLimit) {	// Reverse spin direction
				santaSwitchCounter = 0;
				// New limit: a random 0 to 9, minus twice the level, plus 2, with anything at or
				// below zero made 2. Level 0 gives 2 to 11; at level 5 it is 1 or 2, so Santa
				// reverses almost every spawn.
				int rand = (int)(Math.random()*10) - (curLevel*2)+2;

				if(rand<=0) rand = 2;
				santaSwitchLimit = rand;
				
				// Flipping the velocity sign reverses the spin.
				gameDisc[CENTER_DISC].angleVel *= -1;
			}
		}
	}

    void updatePlayerCoords(player ply)
    {
        // The player's position is the rim point at its angle; suck distances are measured from
        // it.
        float newPlayerX = gameDisc[ply.curDisc].pos.x+gameDisc[ply.curDisc].radius*(float)Math.cos(ply.angle);
        float newPlayerY = gameDisc[ply.curDisc].pos.y+gameDisc[ply.curDisc].radius*(float)Math.sin(ply.angle);

        ply.pos.set(newPlayerX,newPlayerY);
    }
    
    // perform level up and show it
    void levelUpLogic(player ply) {
    	System.out.println("Level up!");
        // Starts the arc clear and raises the level, then clears the marbles while still in play
        // so they score with the running multiplier. It also speeds up Santa's spin by 1.15, up to
        // pi/8, and marbles by 0.1.
        playLevelUpSound();
    	ply.startArcClearing();
		curLevel++;
		clearMarbles();
		levelUp = false;
		
		// increase santa's spin speed a bit
		santaSpinSpeed *= 1.15f;
		if(santaSpinSpeed > MAX_SANTA_SPIN_SPEED) santaSpinSpeed = MAX_SANTA_SPIN_SPEED;
		gameDisc[SANTA_DISC].setSpinSpeed(santaSpinSpeed);
					
		gameParticleBank.addParticle(new vertex(gameDisc[SANTA_DISC].pos.x-santaRadius*2,gameDisc[SANTA_DISC].pos.y-santaRadius*2),new vertex(0,-0.5f),"Level up!",gameFontBig,Color.WHITE,1,1,particle.TYPE_TEXT,50);
		curMarbleSpeed += 0.1f;
    }

	// explode remaining marbles, check hi score, play game over music and laugh
    public void beginGameOverSequence() {
		// GAMEOVER is set before clearMarbles so the exploded marbles score nothing. Santa turns
		// victorious, stops spinning and bulges; the high-score check sets the flags the game-over
		// screen reads, and the laugh loops until a click restarts.
		gameState = GAMESTATE_GAMEOVER;
    	
    	clearMarbles();
    	
    	santaMode = SANTA_MODE_VICTORIOUS;
    	gameDisc[SANTA_DISC].stopSpinning();
    	gameDisc[SANTA_DISC].startBulging();

    	// check for high scores now
    	checkForHiScores();
    	
    	if(musicOn) {
    		stopMusic();
    		playMusic(gameOverSong);
    	}
    	
    	playLaughSound();
	}
	
	void initializeMisc(){
		// Puts the game-over image back off screen and restores its slide speed.
		gameOverPos = new vertex(playW,playH/2-250);
		gameOverVel = new vertex(-30,0);		
	}

	void updateApp()
	{
    	// One logic step per frame by state. TITLE_INITIALIZE sets up background and discs once
    	// and moves to the title. INITIALIZE resets everything for a new game and moves straight
    	// to READY. GAMEOVER_BEGIN tears down the player's queue and the marbles, and GAMEOVER
    	// keeps the scene animating with no spawns. The default case runs play and is skipped
    	// entirely while paused.
    	switch(gameState)
    	{
			case GAMESTATE_TITLE_INITIALIZE:
				initializeBackground();
				initializePlayfield();
				gameState = GAMESTATE_TITLE;
				break;
    		case GAMESTATE_TITLE:
    			titleLogic();
    			backgroundLogic();
    			break;
    		case GAMESTATE_INITIALIZE:
    			// initialize the stuff when gameplay begins
                initializeTimers();
				// initializePlayers relies on the discs made during title setup for the player's
				// rim position.
				initializeMarbleColors();
				initializePlayers();
	    		initializeMarbles();
				initializeSanta();
    			initializeMisc();
				
				// reset progression variables
				nextLevelUp = MARBLES_PER_LEVELUP;
				curLevel = 0;
				
    			// Input guards are cleared so a click or key held through the restart does not
    			// block the next press.
    			mouseDepressed = false;
    			keyDepressed = false;
				
				gotHiScore = false;
				hiScoreEntryDone = false;
    			System.out.println("game initialized.. starting level..");    			
    			
    			if(musicOn) {
	    			if(gameSong == null) {
	    				System.out.println("Module not loaded..");
	    			}
	    			System.out.println("Starting song..");
	    			
	    			playMusic(gameSong);
    			}

       			gameState = GAMESTATE_READY;

    			break;
    		case GAMESTATE_GAMEOVER_BEGIN:
				deinitializePlayers();
				deinitializeMarbles();
				
				if(isOnline){
					// Hosted games reload and check high scores here; standalone games do not
					// check at this point.
					checkForHiScores();
				}
				
    			gameState = GAMESTATE_GAMEOVER;
				break;
			case GAMESTATE_GAMEOVER:
				gameOverLogic();
				playerLogicAll(gamePlayer,numPlayers);
				santaLogic();
				discLogic(gameDisc,numDiscs);
				marbleLogic(gameMarble,numMarbles);
				particleLogic(gameParticleBank);
				backgroundLogic();
				break;
    		default:
    			// A levelUp raised during this frame's player logic is acted on at the end of the
    			// same frame.
    			if(!paused){
					playerLogicAll(gamePlayer,numPlayers);
					
					santaLogic();
					
					discLogic(gameDisc,numDiscs);
					marbleLogic(gameMarble,numMarbles);
					particleLogic(gameParticleBank);
					backgroundLogic();
					timerLogic();
					if(levelUp) levelUpLogic(gamePlayer[0]);
				}
    			break;
    	}
    }
    
	// plays a sound clip from the start
	public void playClip(Clip clip){
		// Rewinds and plays the clip once; a null clip from a failed load is ignored.
		if(clip==null) return;
		
		clip.setFramePosition(0);
		clip.loop(0);
	
	}
	
	// sound playing routines
    public void playLaughSound() {
    // The laugh loops without end (loop(-1) is Clip.LOOP_CONTINUOUSLY) until stopLaughSound; with
    // sound off only the error message prints.
    if(isOnline && soundOn && soundLaugh != null) {   soundLaugh.loop();  }
    else if(!isOnline && soundOn && soundLaughC != null) { soundLaughC.setFramePosition(0); soundLaughC.loop(-1);}
    else {
    	System.out.println("Sound output error...");
    }
    }

    public void stopLaughSound() {
    // Stops whichever laugh loop matches the mode.
    if(isOnline && soundOn && soundLaugh != null) {   soundLaugh.stop();  }
    else if(!isOnline && soundOn && soundLaughC != null) {  soundLaughC.stop();}
    else {
    	System.out.println("Sound output error...");
    }
    }
	
    public void playChompSound() {
    // Hosted: play the AudioClip if loaded. Standalone: playClip, which tolerates null. With sound
    // off the else branch only logs. The other effect methods below follow the same pattern.
    if(isOnline && soundOn && soundChomp != null) {   soundChomp.play();  }
    else if(!isOnline && soundOn) { playClip(soundChompC);}
    else {
    	System.out.println("Sound output error:");
    }
    }
    
    public void playExplosionSound() {
    if(isOnline && soundOn && soundExplosion != null) {   soundExplosion.play();  }
    else if(!isOnline && soundOn) { playClip(soundExplosionC);}
    else {
    	System.out.println("Sound output error...");
    }
    }

    public void playLevelUpSound() {
    if(isOnline && soundOn && soundLevelUp != null) {    soundLevelUp.play(); }
    else if(!isOnline && soundOn) { playClip(soundLevelUpC); }
    else {
    	System.out.println("Sound output error...");
    }
    }

    public void playLevelInSound() {
    // Has a hosted branch only.
    if(isOnline && soundOn && soundLevelIn != null) {    soundLevelIn.play(); }
    }

    public void playSmashSound() {
    if(isOnline && soundOn && soundSmash != null) {   soundSmash.play();   }
    else if(!isOnline && soundOn) { playClip(soundSmashC); }
    else {
    	System.out.println("Sound output error...");
    }
    }

    public void playBounceSound() {
    if(isOnline && soundOn && soundBounce != null) {   soundBounce.play();   }
    else if(!isOnline && soundOn) { playClip(soundBounceC); }
    else {
    	System.out.println("Sound output error...");
    }
    }

    public void playShotSound() {
    if(isOnline && soundOn && soundShot != null) {   soundShot.play();   }
    else if(!isOnline && soundOn) { playClip(soundShotC); }
    else {
    	System.out.println("Sound output error...");
    }
    }

    public void playHiScoreSound() {
    if(isOnline && soundOn && soundHi != null) {   soundHi.play();   }
    else if(!isOnline && soundOn) { playClip(soundHiC); }
    else {
    	System.out.println("Sound output error...");
    }
    }

    public int getQuadrant(float a) {
	 // Boundaries belong to the higher quadrant: pi/2 exactly is quadrant 2.
	 if(a >= 0 && a < (float)Math.PI/2)				return 1;
	 else if(a >= (float)Math.PI/2 && a < (float)Math.PI)	return 2;
  else if(a >= (float)Math.PI && a < (float)Math.PI*1.5f)	return 3;
  else	return 4;
  }
  	
    public void drawStringShadowed(Graphics g,String s,Color c,int x, int y,int xo,int yo){
    	// Black copy offset by (xo, yo) first, then the coloured text on top.
    	g.setColor(Color.BLACK);
    	g.drawString(s,x+xo,y+yo);
    	g.setColor(c);
    	g.drawString(s,x,y);
    }

	public void drawStringCentered(Graphics g, String text, int x, int y) {
		// Get the FontMetrics
		FontMetrics metrics = g.getFontMetrics();
		// Determine the X or Y coordinate
		int strWidth = metrics.stringWidth(text);
		// Centres horizontally on x using the measured width and shifts up by half the font's line
		// height.
		int strHeight = metrics.getHeight();
		// Draw the String
		g.drawString(text, x - strWidth / 2, y - strHeight / 2);
	}
	
	public void drawStringRightAligned(Graphics g,String s,int x,int y){
		FontMetrics m = g.getFontMetrics();
		int strWidth = m.stringWidth(s);
			
		// Ends at x by subtracting the measured string width.
		g.drawString(s,x-strWidth,y);
	}

	/**
	 * r is the radius; the bounding box is 2r square around (cx, cy).
	 */
	public void drawFilledCircleCentered(Graphics g, int cx, int cy, int r) {
		// Draw the circle
		g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
	}
	
	public void drawCircleCentered(Graphics g, int cx, int cy, int r) {
		// Draw the circle
		g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
	}

	/**
	 * w and h are half-extents, so the rectangle is 2w by 2h around (cx, cy).
	 */
	public void drawFilledRectCentered(Graphics g, int cx, int cy, int w, int h) {
		// Draw the rect
		g.fillRect(cx - w, cy - h, 2 * w, 2 * h);
	}
	
	public void drawRectCentered(Graphics g, int cx, int cy, int w, int h) {
		// Draw the rect
		g.drawRect(cx - w, cy - h, 2 * w, 2 * h);
	}

	int randNeg(){
		// -1 or 1 with equal chance; used to randomise particle velocity signs.
		return (Math.random() < 0.5)?-1:1;
	}

	// loads an image as a BufferedImage so it can be rotated
	BufferedImage loadBufferedImage(String fileName){
		// Waits for the image to load, then converts it so it can be drawn through an
		// AffineTransformOp.
		return(toBufferedImage(loadImageSync(fileName)));
	}

    public static BufferedImage createBufferedImage(int width, int height) {
       return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Returns a BufferedImage input as it is; anything else is forced fully loaded through
     * ImageIcon and painted into a new translucent image compatible with the default screen, or a
     * plain ARGB image when there is no screen.
     */
    public static BufferedImage toBufferedImage(Image image)
    {
      if(image instanceof BufferedImage)
      {
         return((BufferedImage)image);
      }
      else
      {
         // This code ensures that all the pixels in the image are loaded
         image = new ImageIcon(image).getImage();

         // assume the image has transparent pixels
         boolean hasAlpha = true;

         // Create a buffered image compatible with the screen
         BufferedImage bImage = null;
         GraphicsEnvironment ge = GraphicsEnvironment .getLocalGraphicsEnvironment();

         try{
            // Determine the type of transparency of the new buffered image
            int transparency = Transparency.OPAQUE;

            if(hasAlpha)
            {
               transparency = Transparency.TRANSLUCENT;
            }

            // Create the buffered image
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bImage = gc.createCompatibleImage( image.getWidth(null), image.getHeight(null), transparency);
         }
         catch(HeadlessException e){
            //The system does not have a screen
         }

         if(bImage == null)
         {
            // Create a buffered image using the default color model
            int type = BufferedImage.TYPE_INT_RGB;

            if(hasAlpha)
            {
                type = BufferedImage.TYPE_INT_ARGB;
            }

            bImage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
         }

         // Copy image to buffered image
         Graphics g = bImage.createGraphics();

         // Paint the image onto the buffered image
         g.drawImage(image, 0, 0, null);
         // Releases the temporary Graphics once the copy is done.
         g.dispose();

         return(bImage);
      }
    }
    
    Image loadImageSync(String dirAndFilename){
    	// load the image from the code base when online, or as a resource when running as an application

		Image image = null;
		URL imageURL = null;
		
		// Hosted runs load from the code base; standalone runs look the name up next to this
		// class, which has no package, so it resolves at the class path root like the sounds and
		// music.
		if(!isApplication) {
			System.out.println("We're online...");

			image = getImage(getCodeBase(),dirAndFilename);
		}
		else{
			imageURL = getClass().getResource(dirAndFilename);
			Toolkit tlk = Toolkit.getDefaultToolkit();

			System.out.println("We're in the application...");
			
			image = tlk.getImage(imageURL);
		}	
		
		if(image == null) System.out.println("Image is null..");
		
		System.out.println("Loaded file '"+dirAndFilename+"' with dimensions "+image.getWidth(this)+"x"+image.getHeight(this));
		
        // wait until the image is fully loaded
        MediaTracker mt = new MediaTracker(this);
        // MediaTracker blocks until the image is loaded; an interrupt leaves image null, and a
        // negative width marks a failed load, both only logged.
        mt.addImage(image,0);
        try{
        	mt.waitForAll();
        }catch(Exception e){
        	image = null;
        }

		if(image ==null || image.getWidth(this) < 0){
			System.err.println("Failed to load image: '"+dirAndFilename+"'");
		}
		
		return image;
    }

	/**
	 * Opens a TrueType font over http from a fixed host and derives it bold or plain at the point
	 * size given by fontType; any URL, read or format error returns null.
	 */
	public Font loadRemoteFont(String fileName,int fontType,boolean bold  )
	{
		Font font = null,bfont = null;
		InputStream in = null;
		java.net.URL url;
		
		try {
			System.out.println("opening filename: " + fileName);				

			url = new URL("http", "www.game-assets.example", fileName);
		}
		catch(MalformedURLException e) {
			System.out.println("malformed URL..");
			return null;
		}

		try {
			System.out.println("opening inputstream at " + url.toString());				

			in = url.openStream();
		}
		catch(IOException e) {
			System.out.println("error: "+e.getMessage());			
			return null;
		}

		// Just used for debugging
		try {
			System.out.println("filesize: "+in.available()+" bytes");
		}
		catch(Exception e) { }

		try {
			font = Font.createFont(Font.TRUETYPE_FONT,in);
			System.out.println("font loaded: " + font.toString());
		}
		catch(IOException e) {
			System.out.println("error: "+e.getMessage());
			return(null);
		}
		catch(FontFormatException e) {
			System.out.println("error: "+e.getMessage());
			return(null);
		}
		
		if(font==null) System.out.println("font loading failed..");

		bfont = font.deriveFont(bold?Font.BOLD:Font.PLAIN,fontType);
		return(bfont);
	}
	
	/**
	 * Counts digits, then pads with zeros up to maxDigits: (1234, 6) gives 001234. Zero has no
	 * counted digits and is not appended, so (0, 6) gives 000000; numbers longer than maxDigits
	 * get no padding.
	 */
	public String longNumberString(long num, int maxDigits) {
		String s = new String();
		int digits = 0;

		long i = num;
		while(i > 0) {
			i /= 10;
			digits++;	
		}
		
		// Add leading zeroes
		for(i=maxDigits-digits;i>0;i--) {
			s += "0";
		}

		if(num != 0) {
			s += Long.toString(num);
		}

		return s;
	}
	
	/**
	 * Same padding for ints, used for the clock and level: 3 with two digits gives 03.
	 */
	public String intNumberString(int num, int maxDigits) {
		String s = new String();
		int digits = 0;

		int i = num;
		while(i > 0) {
			i /= 10;
			digits++;	
		}
		
		// Add leading zeroes
		for(i=maxDigits-digits;i>0;i--) {
			s += "0";
		}
		
		if(num != 0) {
			s += Integer.toString(num);
		}

		return s;
	}
	
    public void checkForHiScores(){
    	// Hosted runs reload the bank first. The result sets the two game-over flags to opposite
    	// values.
    	if(isOnline){
    		loadHiScores();
    	}
    	
    		gotHiScore = gameHiScoreBank.isHiScoreScore(gamePlayer[0].score);
    		if(gotHiScore){
    			System.out.println("We got a high score!");
    			hiScoreEntryDone = false;
    		}
    		else hiScoreEntryDone = true;
    }
    
	public void saveHiScores(){
		System.out.println("Saving scores..");
		
		// Hosted scores go through saveFile with a path on the host, standalone ones to
		// hiscore.txt.
		if(isOnline) gameHiScoreBank.saveFile("/cgi/fbfwrite.pl");
		else		 gameHiScoreBank.saveGenericFile("hiscore.txt");
	}
	
	public void loadHiScores(){
		System.out.println("Loading scores..");
		
		if(isOnline) gameHiScoreBank.loadFile("/fbxfeast/hiscore.txt");
		else		 gameHiScoreBank.loadGenericFile("hiscore.txt");
	}
	
	public static double angleMod(double angle){
		// Delegates to vertex.angleMod.
		return(vertex.angleMod(angle));
	}
    
	public static int angleModDegrees(int angle){
		// Adds or removes one turn at most, so inputs must lie within one turn of 0..359: -10
		// gives 350 and 370 gives 10.
		if(angle < 0) return(angle += 360);
		else{
    	if(angle >= 360) return(angle -= 360);
		}
    	return (angle);
	}
	
	public static boolean angleIsBetween(double a,double a1,double a2){
		// Negative bounds are moved up one turn before comparing, but a itself is not: with a1 =
		// -0.5, a must be at least about 5.78.
		return(a >= a1+(a1 >= 0?0:Math.PI*2) &&
						   a <= a2+(a2 >= 0?0:Math.PI*2));
	}
	
	public static boolean angleIsWithinArc(double a,double a1,double aH){
		// The result comes from the arcActive table that refreshPlayerArc built this frame, looked
		// up at the whole degree of a, which must already lie in 0..2*pi.
		return(arcActive[ (int)Math.toDegrees(a) ] != 0);
	}
	
	boolean isWithinSuckBounds(float a){
		// angleMod brings a negative heading, such as a new marble's, into 0 to 2*pi first.
		int i = (int)Math.toDegrees(angleMod(a));
		// Only value 2, written after the fist arc in refreshPlayerArc, counts as inside the suck
		// cone.
		if(arcActive[i] == 2) return true;
		else return false;
	}
	
	// debugging helper to detect whether an angle is within an arc
	// returns 1 for a negative start angle match, 2 for other matches, 0 otherwise
	public static int angleIsWithinArcDebug(double a,double a1,double aH) {
		// Returns 1 when a negative start, normalised, covers a, and 2 for a match after wrapping
		// the start or end; 0 otherwise.
		if(a1 < 0){
			if(a >= angleMod(a1) && a <= angleMod(a1)+aH) return 1;
		}
		else if(a1+aH> Math.PI*2) {
			if(a >= a1 && a <= angleMod(a1)+aH) return 2;
		}
		if(a >= angleMod(a1) && a <= angleMod(a1+aH))	return 2;
		return 0;
	}
	


    public URL filenameToURL(String fileName){
    	try{
     		File f1;
    		// Resolves the name as a file path against the working directory; any error returns
    		// null.
    		f1 = new File(fileName);
    		return(f1.toURI().toURL());
    	}
    	catch(Exception ex){
    		System.out.println("Error getting URL..");
    		return(null);
    	}
    }

    // load module from a resource given a string name
	public Module loadMusic(String str) {
			URL tmpUrl;

    		// Looks the module up on the class path and builds an IBXM Module from its URL.
    		tmpUrl = getClass().getClassLoader().getResource(str);
    		System.out.println("Loading module file " + str + " URL("+tmpUrl.toString()+")..");

    		return(new Module(tmpUrl));
    }
    
    // play a module file as a new player
	public void playMusic(String str) {
		// Any playing module is stopped first so only one player runs.
		if(music_player!=null) { stopMusic(); }
		System.out.println("Initializing music player for file " + filenameToURL(str));
		music_player = new musicPlayer(filenameToURL(str));
		music_player.play();
    }

    // play a module file that has been loaded earlier
	public void playMusic(Module m) {
		if(music_player!=null) { stopMusic(); }
		music_player = new musicPlayer(m);
		music_player.play();
    }

    // stop the player
	public void stopMusic() {
		// The stopped player stays referenced until the next playMusic replaces it.
		if(music_player!=null) { music_player.stop(); }
		else System.out.println("music_player is null, for some reason..");
    }


public void beginApplication(Frame m,GraphicsDevice graphDev){
	// Must run before init: setting isApplication here makes init compute isOnline as false. The
	// windowed frame is 10 px wider and 30 px taller than the 600x600 canvas to leave room for the
	// frame border.
	isApplication = true;
	
	if(!useFullscreen){
		m.setSize(APP_W+10,APP_H+30);
	}
	else{
		// In fullscreen mode the frame is undecorated and fixed-size only when the device supports
		// fullscreen; otherwise it falls back to a visible 600x600 window.
		boolean fullScreenSupported = graphDev.isFullScreenSupported();

		System.out.println("full screen support: "+fullScreenSupported);

		// remove the decorated and resizable effects
		m.setUndecorated(fullScreenSupported);
		m.setResizable(!fullScreenSupported);

		if(fullScreenSupported){
			graphDev.setFullScreenWindow(m);
			m.validate();
		}
		else{
			m.setSize(APP_W,APP_H);
			m.setVisible(true);
		}
	}
	
}
	public static void main(String[] args) {
	
		   //Create an instance of the applet
		final fbx2k13 applet = new fbx2k13();

		   //Create a frame object to hold the applet
		final Frame m = new Frame(versionString);
		
		// The default screen device is passed to beginApplication for the fullscreen option.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		
		GraphicsDevice graphDev = ge.getDefaultScreenDevice();
		
		  //Add a window listener to the frame as an anonymous class.
		m.addWindowListener(new WindowAdapter(){
			// Closing the window stops the game loop, destroys the applet and exits the process.
			public void windowClosing(WindowEvent e){
			applet.stop();
			applet.destroy();
			System.exit(0);
			}
		}
		);
		m.add(applet,"Center");
		
		// Order matters: beginApplication before init sets standalone mode, and the frame is shown
		// before init so createImage has a displayable component for the buffer.
		applet.beginApplication(m,graphDev);
		
		// common applet stuff
		m.show();
		applet.init();
		applet.start();
	}
	
}
