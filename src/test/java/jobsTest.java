/*
 * Plays the game through gameHarness, driving it with clicks, keys and a tick per frame, then
 * checks its fields and pixels on the harness screen. Tests put marbles on the table with launch
 * to stage eating, bouncing, losses, bombs and level ups. Scores go through hiscore.txt in the
 * working directory, which is deleted before each test so a game starts from the default table
 * unless writeLowScores fills it first.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// the player's jobs, run through the game as main puts it together
class jobsTest
{
	/**
	 * RGB values, alpha masked off as rgb() returns them, of a logo pixel and a game-over text
	 * pixel.
	 */
	static final int LOGO = 0xa01414, GAMEOVER = 0x780000;

	gameHarness h;

	/**
	 * Without this a table saved by an earlier test would change the scores and curHiScore seen
	 * here.
	 */
	@BeforeEach void noScoreFile() { new File("hiscore.txt").delete(); }

	@AfterEach void close() { if(h != null) h.close(); }

	static void writeLowScores() throws Exception
	{
		try(PrintWriter w = new PrintWriter("hiscore.txt"))
		{
			// Ten entries of name, score and level lines: Low0 at 100 down to Low9 at 10, so any
			// score above 10 makes the table.
			for(int i=0; i<10; i++) w.print("Low"+i+"\n"+(100-i*10)+"\n1\n");
		}
	}

	@Test void startShowsLoadingBarTitleAndDefaultScores()
	{
		h = new gameHarness();
		// the loading bar was drawn full on the screen while loading
		assertEquals(0xffffff,h.rgb(20+299,34+9));
		h.tick(1);
		assertEquals(fbx2k13.GAMESTATE_TITLE,h.game.gameState);
		assertEquals(10,h.game.gameHiScoreBank.numScores);
		assertEquals("St. Nick",h.game.gameHiScoreBank.score[0].name);
		assertEquals(15000,h.game.curHiScore);
		float y = h.game.logoYOffset;
		h.tick(20);
		assertNotEquals(y,h.game.logoYOffset);
		// Samples a pixel 75 px below the logo's current top, which follows logoYOffset as it
		// moves.
		assertEquals(LOGO,h.rgb(300,(int)(h.game.logoPos.y+h.game.logoYOffset)+75));
		// the Top Scores list under the logo
		assertTrue(h.count(0xe6e6e6,100,360,600,600) > 100);
	}

	@Test void clickStartsGameSantaFallsThenLaunchesAndReverses()
	{
		h = new gameHarness();
		h.tick(1);
		h.click(300,300);
		h.tick(1);
		assertEquals(fbx2k13.GAMESTATE_READY,h.game.gameState);
		assertTrue(h.game.gamePlayer[0].isRising());
		// Santa starts above his place with a negative offset and falls into it.
		assertTrue(h.game.santaYOffset < 0);
		while(h.game.numMarbles == 0) h.tick(1);
		assertFalse(h.game.santaFalling);
		assertEquals(0,h.game.santaYOffset);
		assertEquals(0,h.game.gamePlayer[0].riseState);
		assertEquals(fbx2k13.SANTA_MODE_NORMAL,h.game.santaMode);
		marble m = h.game.gameMarble[0];
		// The first marble starts inside Santa's radius of the table centre.
		assertTrue(m.pos.distance(h.game.gameDisc[0].pos) < h.game.santaRadius);
		float d = m.pos.distance(h.game.gameDisc[0].pos), a = h.game.gameDisc[1].angle;
		h.tick(5);
		assertTrue(m.pos.distance(h.game.gameDisc[0].pos) > d);
		assertNotEquals(a,h.game.gameDisc[1].angle);
		// after santaSwitchLimit launches the centre disc turns the other way
		float v = h.game.gameDisc[1].angleVel;
		// One short of the limit, with the spawn timer at 1, the very next tick launches and
		// reaches santaSwitchLimit.
		h.game.santaSwitchCounter = h.game.santaSwitchLimit-1;
		h.game.marbleSpawnTimer = 1;
		h.tick(1);
		assertEquals(2,h.game.numMarbles);
		assertEquals(-v,h.game.gameDisc[1].angleVel);
	}

	@Test void mouseAndArrowsSteerThePlayer()
	{
		h = new gameHarness();
		player p = h.startPlaying();
		// Read before the pointer moves so the target mark on the rim shows as a change of colour.
		int rim = h.rgb(300,547);
		// pointer straight below the table: the target is a quarter turn round, marked on the rim
		h.mouse(MouseEvent.MOUSE_MOVED,300,600,MouseEvent.NOBUTTON);
		// The pointer is straight below the centre's x of 300 and screen y grows downward, so the
		// target is pi/2.
		assertEquals(Math.PI/2,p.destAngle,1e-5);
		h.tick(1);
		assertNotEquals(rim,h.rgb(300,547));
		h.tick(60);
		// Sixty ticks of turning bring the player within 0.15 rad of the target.
		assertEquals(Math.PI/2,p.angle,0.15);
		float a = p.angle;
		h.press(KeyEvent.VK_RIGHT);
		// An arrow press turns the player at once, with no tick, by DEFAULT_ANGLE_ACCEL; one right
		// then two lefts leaves him one step left of a.
		assertEquals(a+player.DEFAULT_ANGLE_ACCEL,p.angle,1e-6);
		h.press(KeyEvent.VK_LEFT);
		h.press(KeyEvent.VK_LEFT);
		assertEquals(a-player.DEFAULT_ANGLE_ACCEL,p.angle,1e-6);
	}

	@Test void holdingButtonOrZSucksFoodInTheWedge()
	{
		h = new gameHarness();
		player p = h.startPlaying();
		// One marble heads out along angle 0 to the right, the other along pi on the far side,
		// both at 0.5.
		marble inWedge = h.launch(0,0,160,0.5f), outside = h.launch(1,(float)Math.PI,160,0.5f);
		h.mouse(MouseEvent.MOUSE_PRESSED,530,320,MouseEvent.BUTTON1);
		assertTrue(p.isSucking());
		h.tick(3);
		assertTrue(inWedge.vel.magnitude() > 0.5f);
		// Only the marble in the wedge is pulled, so this one keeps exactly its launch speed.
		assertEquals(0.5f,outside.vel.magnitude(),1e-6);
		h.mouse(MouseEvent.MOUSE_RELEASED,530,320,MouseEvent.BUTTON1);
		assertFalse(p.isSucking());
		// food fresh from Santa can head out at a negative angle
		p.angle = p.destAngle = (float)(2*Math.PI-0.3);
		marble fresh = h.launch(3,-0.3f,160,0.5f);
		h.key(KeyEvent.KEY_PRESSED,KeyEvent.VK_Z,'z');
		assertTrue(p.isSucking());
		h.tick(1);
		assertTrue(fresh.vel.magnitude() > 0.55f);
		h.key(KeyEvent.KEY_RELEASED,KeyEvent.VK_Z,'z');
		assertFalse(p.isSucking());
		// Letting go puts suckLength back to its default.
		assertEquals(fbx2k13.DEFAULT_SUCK_LENGTH,h.game.suckLength);
	}

	@Test void foodIsEatenBouncedOrLost()
	{
		h = new gameHarness();
		player p = h.startPlaying();
		float arc = p.arcRadius;
		// food that reaches the player is eaten: points, chomp, a longer arc
		marble food = h.launch(2,0,195,1);
		h.tick(2);
		assertTrue(food.isInactive());
		assertTrue(p.isChomping());
		assertEquals(150,p.score);
		assertEquals(1,p.curStreak);
		// Eating grows the arc by half of DEFAULT_ARC_RADIUS.
		assertEquals(arc+player.DEFAULT_ARC_RADIUS/2,p.arcRadius,1e-6);
		// food that hits the arc beside him bounces back, worth more each time
		marble bounced = h.launch(0,0.22f,200,1);
		h.tick(20);
		assertTrue(bounced.returning);
		assertEquals(2,bounced.pointMultiplier);
		// A colour 0 marble with multiplier 2 is worth 100, so 50 each time.
		assertEquals(100,bounced.getPointValue());
		// food that leaves the table costs arc and the streak
		arc = p.arcRadius;
		// Along pi from 220 at speed 2 the marble goes off the far edge within 15 ticks.
		marble lost = h.launch(1,(float)Math.PI,220,2);
		h.tick(15);
		assertTrue(lost.isExploding());
		assertEquals(0,p.curStreak);
		assertTrue(p.arcRadius < arc);
		// every 25 in a row says so
		p.curStreak = 24;
		h.launch(0,p.angle,195,1);
		h.tick(2);
		assertTrue(hasText(h.game,"25 in a row!"));
	}

	@Test void bombsStunThePlayerAndDisableSanta()
	{
		h = new gameHarness();
		player p = h.startPlaying();
		h.game.santaMode = fbx2k13.SANTA_MODE_NORMAL;
		p.arcRadius = 1.0f;
		marble bomb = h.launch(marble.COLOR_BOMB,0,195,1);
		h.tick(2);
		assertTrue(bomb.isExploding());
		assertTrue(p.isOuched());
		// At an arc of 1.0, below half full, the loss is taken as it is and not scaled by
		// arcRadius/pi.
		assertEquals(1.0f-0.2945243f,p.arcRadius,1e-6);
		h.tick(player.DEFAULT_OUCH_TIME);
		assertTrue(p.isActive());
		// a bomb bounced back off the arc and into Santa disables him
		marble back = h.launch(marble.COLOR_BOMB,0.4f,200,2);
		while(!back.isExploding()) h.tick(1);
		assertEquals(fbx2k13.SANTA_MODE_DISABLED,h.game.santaMode);
		// The bomb bursts near the centre disc, where it came back to.
		assertTrue(back.pos.distance(h.game.gameDisc[1].pos) < 50);
	}

	@Test void highestScoreMessageComesOncePerGame()
	{
		h = new gameHarness();
		player p = h.startPlaying();
		// 14950 plus the 150 for colour 2 gives 15100, above the default top score of 15000.
		p.score = 14950;
		h.launch(2,0,195,1);
		h.tick(2);
		assertEquals(15100,h.game.curHiScore);
		assertTrue(hasText(h.game,"You've got the highest score!"));
		// Removing the message lets the next assertion show that a second higher score does not
		// bring it back.
		h.game.gameParticleBank.disableParticleWithString("You've got the highest score!");
		h.launch(0,0,195,1);
		h.tick(2);
		assertFalse(hasText(h.game,"You've got the highest score!"));
	}

	@Test void fullArcLevelsUp()
	{
		h = new gameHarness();
		player p = h.startPlaying();
		float spin = h.game.santaSpinSpeed, speed = h.game.curMarbleSpeed;
		// Just short of pi, the mark at which arcFilled holds, so one eaten marble fills the arc.
		p.arcRadius = (float)Math.PI-0.05f;
		marble other = h.launch(1,(float)Math.PI,100,0.1f);
		h.launch(0,0,195,1);
		h.tick(2);
		assertEquals(1,h.game.curLevel);
		assertTrue(other.isExploding());
		assertEquals(50+100,p.score);
		assertTrue(hasText(h.game,"Level up!"));
		// A level up multiplies Santa's spin by 1.15 and adds 0.1 to marble speed.
		assertEquals(spin*1.15f,h.game.santaSpinSpeed,1e-6);
		assertEquals(speed+0.1f,h.game.curMarbleSpeed,1e-6);
		h.tick(40);
		// Forty ticks let the arc clearing step it back to its starting size.
		assertEquals(player.DEFAULT_ARC_RADIUS,p.arcRadius,1e-6);
	}

	@Test void arcRunningOutTwiceEndsTheGame()
	{
		h = new gameHarness();
		player p = h.startPlaying();
		musicPlayer bgm = h.game.music_player;
		// A slow marble left near the centre shows that the end of the game bursts marbles still
		// on the table.
		marble left = h.launch(1,2,50,0.1f);
		h.launch(0,(float)Math.PI,220,3);
		h.tick(10);
		// The first loss empties the arc and starts the last stand without ending the game.
		assertTrue(p.isLastStand);
		assertEquals(fbx2k13.GAMESTATE_READY,h.game.gameState);
		h.launch(0,(float)Math.PI,220,3);
		h.tick(10);
		assertEquals(fbx2k13.GAMESTATE_GAMEOVER,h.game.gameState);
		assertTrue(p.isDead());
		assertTrue(left.isExploding());
		assertEquals(fbx2k13.SANTA_MODE_VICTORIOUS,h.game.santaMode);
		assertTrue(h.game.gameDisc[1].isBulging());
		// Game over replaces the music player.
		assertNotSame(bgm,h.game.music_player);
		h.tick(30);
		assertEquals(180,h.game.gameOverPos.x);
		assertEquals(GAMEOVER,h.rgb(190,100));
		assertTrue(h.game.gameDisc[1].isBulging());
	}

	@Test void highScoreNameIsTypedSavedAndListedNextStart() throws Exception
	{
		writeLowScores();
		h = new gameHarness();
		player p = h.startPlaying();
		// 95 beats Low9's 10 and falls between Low0's 100 and Low1's 90.
		p.score = 95;
		h.game.beginGameOverSequence();
		assertTrue(h.game.gotHiScore);
		h.click(300,300);
		// A click while the name is being typed does not restart.
		assertEquals(fbx2k13.GAMESTATE_GAMEOVER,h.game.gameState);
		for(int i=0; i<8; i++) h.type("\b");
		// The backspace removes the x, so the name is AnnN, and the newline ends the entry.
		h.type("Annx\bN\n");
		assertTrue(h.game.hiScoreEntryDone);
		h.close();
		// A fresh game reads hiscore.txt back in.
		h = new gameHarness();
		hiScoreBank b = h.game.gameHiScoreBank;
		assertEquals("AnnN",b.score[1].name);
		assertEquals(95,b.score[1].score);
		// Low8's 20 is now last and Low9 has fallen off the table.
		assertEquals("Low8",b.score[9].name);
		assertEquals(100,h.game.curHiScore);
	}

	@Test void withoutHighScoreTheListingShowsAndAClickPlaysAgain() throws Exception
	{
		writeLowScores();
		h = new gameHarness();
		// levelUpLogic raises the spin so the last assertion can show that a new game sets it
		// back.
		h.game.levelUpLogic(h.startPlaying());
		h.game.beginGameOverSequence();
		assertFalse(h.game.gotHiScore);
		assertTrue(h.game.hiScoreEntryDone);
		h.click(300,300);
		h.tick(1);
		assertEquals(fbx2k13.GAMESTATE_READY,h.game.gameState);
		assertTrue(h.game.gamePlayer[0].isRising());
		assertEquals(fbx2k13.DEFAULT_SANTA_SPIN_SPEED,h.game.gameDisc[1].angleVel);
	}

	@Test void keysToggleDuringPlay()
	{
		h = new gameHarness();
		h.startPlaying();
		marble m = h.launch(0,1,50,1);
		h.press(KeyEvent.VK_P);
		vertex at = new vertex(m.pos);
		h.tick(5);
		// While paused, ticks leave the marble where it was.
		assertEquals(at.x,m.pos.x);
		assertTrue(h.game.paused);
		h.press(KeyEvent.VK_P);
		h.tick(1);
		assertNotEquals(at.x,m.pos.x);
		h.press(KeyEvent.VK_D);
		assertTrue(h.game.debugOn);
		// the HUD in the bottom left corner: score, hi score and level
		assertTrue(h.count(0xffffff,0,540,140,600) > 100);
		h.press(KeyEvent.VK_H);
		h.tick(1);
		// H hides the HUD, so no white is left in that corner.
		assertEquals(0,h.count(0xffffff,0,540,140,600));
		h.press(KeyEvent.VK_S);
		assertFalse(h.game.soundOn);
		assertTrue(hasText(h.game,"Sound effects disabled"));
		h.press(KeyEvent.VK_S);
		assertTrue(hasText(h.game,"Sound effects enabled"));
		// Turning sound back on removes the message that said it was off.
		assertFalse(hasText(h.game,"Sound effects disabled"));
		h.press(KeyEvent.VK_M);
		assertFalse(h.game.musicOn);
		assertTrue(hasText(h.game,"Music disabled"));
		musicPlayer off = h.game.music_player;
		h.press(KeyEvent.VK_M);
		// Music back on makes a new player instead of reusing the stopped one.
		assertNotSame(off,h.game.music_player);
	}

	@Test void musicPlaysAndEffectsLoadAsClips() throws Exception
	{
		h = new gameHarness();
		for(javax.sound.sampled.Clip c : new javax.sound.sampled.Clip[] { h.game.soundChompC, h.game.soundExplosionC,
			h.game.soundLevelUpC, h.game.soundSmashC, h.game.soundBounceC, h.game.soundShotC, h.game.soundLaughC, h.game.soundHiC })
		{
			assertNotNull(c);
		}
		h.game.playChompSound();
		h.startPlaying();
		// By the time the player has risen the chomp clip has played to its last frame.
		assertEquals(h.game.soundChompC.getFrameLength(),h.game.soundChompC.getFramePosition());
		Field mixed = musicPlayer.class.getDeclaredField("samplePos");
		mixed.setAccessible(true);
		// samplePos is private, so reflection reads it to show the music has mixed samples.
		assertTrue((int)mixed.get(h.game.music_player) > 0);
		// a stop that comes while the music waits to mix still ends
		musicPlayer music = h.game.music_player;
		Field thread = musicPlayer.class.getDeclaredField("playThread");
		thread.setAccessible(true);
		Thread playing = (Thread)thread.get(music), stopping = new Thread(music::stop);
		// Holding the player's monitor while the play thread is blocked on it, stop is started and
		// left waiting for the same monitor; once released, stop must end within 5 seconds.
		synchronized(music)
		{
			while(playing.getState() != Thread.State.BLOCKED) Thread.sleep(1);
			stopping.start();
			while(stopping.getState() == Thread.State.NEW || stopping.getState() == Thread.State.RUNNABLE) Thread.sleep(1);
		}
		stopping.join(5000);
		assertFalse(stopping.isAlive());
	}

	static boolean hasText(fbx2k13 game, String s)
	{
		particleBank b = game.gameParticleBank;
		// Slots below numParticles are never null, since add fills the first free slot and raises
		// the mark past it.
		for(int i=0; i<b.numParticles; i++) if(!b.bParticle[i].isInactive() && s.equals(b.bParticle[i].txt)) return(true);
		return(false);
	}
}
