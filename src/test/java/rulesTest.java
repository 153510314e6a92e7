import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintWriter;

import org.junit.jupiter.api.Test;

// the rules the jobs rest on: the arc, the last stand, streaks, points and the score table
class rulesTest
{
	@Test void arcGrowsToFullAndShrinksFasterWhenMoreThanHalfFull()
	{
		player p = new player();
		assertEquals(player.DEFAULT_ARC_RADIUS,p.arcRadius);
		assertEquals(0,p.expandArcRadius());
		assertEquals(player.DEFAULT_ARC_RADIUS*1.5f,p.arcRadius,1e-6);
		p.arcRadius = (float)Math.PI-0.01f;
		assertFalse(p.arcFilled());
		p.expandArcRadius();
		assertTrue(p.arcFilled());
		p.arcRadius = (float)(2*Math.PI)-0.01f;
		assertEquals(-1,p.expandArcRadius());
		// above half full a loss is scaled by arcRadius/pi
		p.arcRadius = (float)(1.5*Math.PI);
		p.decreaseArcRadius(0.1f);
		assertEquals(1.5*Math.PI-0.15,p.arcRadius,1e-5);
		p.arcRadius = 1.0f;
		p.decreaseArcRadius(0.1f);
		assertEquals(0.9f,p.arcRadius,1e-6);
		// clearing after a level up steps back down to the starting arc
		p.arcRadius = (float)Math.PI;
		p.startArcClearing();
		for(int i=0; i<20 && p.arcClearing; i++) p.clearArc();
		assertFalse(p.arcClearing);
		assertEquals(player.DEFAULT_ARC_RADIUS,p.arcRadius);
	}

	@Test void arcRunsOutOnceForALastStandThenForGood()
	{
		player p = new player();
		assertEquals(0,p.decreaseArcRadius(0.3f));
		assertTrue(p.isLastStand);
		assertEquals(0.0f,p.arcRadius);
		// a recovery does not end the last stand
		p.expandArcRadius();
		assertEquals(0,p.decreaseArcRadius(0.01f));
		assertEquals(1,p.decreaseArcRadius(0.3f));
		assertFalse(p.isLastStand);
		player q = new player();
		assertEquals(0,q.decreaseArcRadius());
		assertTrue(q.isLastStand);
		assertEquals(1,q.decreaseArcRadius());
	}

	@Test void streakCountsAndKeepsTheBest()
	{
		player p = new player();
		p.addToStreak(); p.addToStreak(); p.addToStreak();
		p.clearStreak();
		p.addToStreak();
		assertEquals(1,p.curStreak);
		assertEquals(3,p.bestStreak);
	}

	@Test void pointsGrowWithColourAndMultiplierUpToFive()
	{
		marble food = new marble(new vertex(),new vertex(1,0),2,0,15);
		assertEquals(150,food.getPointValue());
		for(int i=0; i<10; i++) food.increasePointMultiplier();
		assertEquals(marble.MAX_MULTIPLIER,food.pointMultiplier);
		assertEquals(750,food.getPointValue());
		// a copy keeps its points, its speed for a bounce and its fuse
		marble copy = new marble(food);
		assertEquals(750,copy.getPointValue());
		copy.bounce();
		assertEquals(-1,copy.vel.x,1e-5);
		copy.setToExploding();
		for(int i=0; i<10; i++) copy.animate();
		assertTrue(copy.isExploding());
		marble bomb = new marble(new vertex(),new vertex(1,0),marble.COLOR_BOMB,0,15);
		bomb.increasePointMultiplier();
		assertEquals(200,bomb.getPointValue());
	}

	@Test void bounceSendsAMarbleBackTheWayItCame()
	{
		marble m = new marble(new vertex(100,0),new vertex(2,0),1,0,15);
		m.bounce();
		assertTrue(m.returning);
		assertEquals(-2,m.vel.x,1e-5);
		assertEquals(94,m.pos.x,1e-4);
		assertEquals(Math.PI,m.angle,1e-6);
	}

	@Test void tableAddsSortsAndKnowsAHighScore()
	{
		hiScoreBank b = new hiScoreBank();
		assertTrue(b.isHiScoreScore(0));
		b.initializeDummyScores(15000);
		assertEquals(10,b.numScores);
		assertEquals(1500,b.score[9].score);
		assertFalse(b.isHiScoreScore(1500));
		assertTrue(b.isHiScoreScore(1501));
		// a new score takes the lowest slot and is the only current one; sort puts it in place
		b.addNewScore("New",9999,4);
		assertEquals(10,b.numScores);
		assertEquals("New",b.score[9].name);
		b.sort(hiScoreBank.SORT_BYSCORE);
		assertEquals("New",b.score[4].name);
		assertTrue(b.score[4].isCurrent);
		assertFalse(b.score[3].isCurrent);
		for(int i=1; i<10; i++) assertTrue(b.score[i-1].score >= b.score[i].score);
		hiScoreBank two = new hiScoreBank();
		two.addNewScore("a",1,1);
		two.addNewScore("b",2,1);
		two.sort(hiScoreBank.SORT_BYSCORE);
		assertEquals("b",two.score[0].name);
	}

	@Test void tableSavesToAndLoadsFromHiscoreFile() throws Exception
	{
		File f = new File("rules-hiscore.txt");
		f.delete();
		hiScoreBank b = new hiScoreBank();
		b.loadGenericFile(f.getPath());
		assertEquals("St. Nick",b.score[0].name);
		b.addNewScore("Zed",20000,7);
		b.sort(hiScoreBank.SORT_BYSCORE);
		b.saveGenericFile(f.getPath());
		hiScoreBank c = new hiScoreBank();
		c.loadGenericFile(f.getPath());
		assertEquals(10,c.numScores);
		assertEquals("Zed",c.score[0].name);
		assertEquals(20000,c.score[0].score);
		assertEquals(7,c.score[0].level);
		assertFalse(c.score[0].isCurrent);
		assertEquals(3000,c.score[9].score);
		// a table of two is saved and loaded as two
		hiScoreBank two = new hiScoreBank();
		two.addNewScore("Ann",900,2);
		two.addNewScore("Bob",800,1);
		two.saveGenericFile(f.getPath());
		c.loadGenericFile(f.getPath());
		assertEquals(2,c.numScores);
		assertEquals("Bob",c.score[1].name);
		f.delete();
	}

	static player chain(int... colors)
	{
		player p = new player();
		for(int c : colors) p.acquireMarble(c);
		return(p);
	}

	@Test void chainDropsRunsOfFourAndClosesTheGap()
	{
		// a run that ends one before the last marble; the last one moves down
		player p = chain(1,0,0,0,0,2);
		assertEquals(4,p.checkForMarbleMatches(5));
		assertEquals(2,p.numMarbles);
		assertEquals(2,p.pMarble[1].color);
		player q = chain(0,0,0,0,1,2);
		assertEquals(4,q.checkForMarbleMatchesExt(0));
		assertEquals(4,q.numToClear);
		assertEquals(1,q.pMarble[0].color);
		// marked slots are removed where they stood
		player r = chain(0,1,0,0,2);
		r.addToClearList(0); r.addToClearList(2); r.addToClearList(3);
		r.removeClearListMarbles();
		assertEquals(2,r.numMarbles);
		assertEquals(2,r.pMarble[1].color);
		// angles put back where acquireMarble placed them
		float a = r.pMarble[1].angle;
		r.updateMarbleAngles(0);
		assertEquals(a,r.pMarble[1].angle,1e-6);
	}
}
