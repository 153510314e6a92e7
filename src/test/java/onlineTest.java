/*
 * Runs the game as an applet host would and checks that its high-score table goes through HTTP to
 * hiscoreServer, which keeps it in a temporary file. The JVM's proxy properties send the game's
 * HTTP requests to that server on a free local port. Each test starts from a copy of the stored
 * table.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

// the hosted applet and its high-score table on the server stand-in, reached through a proxy
// setting that points hiscores.example at this machine
class onlineTest
{
	static Path table;
	static HttpServer server;
	gameHarness h;

	@BeforeAll static void startServer() throws Exception
	{
		table = Files.createTempFile("hiscore",".txt");
		// Port 0 lets the system pick a free port, read back for the proxy setting.
		server = hiscores.hiscoreServer.start(0,table);
		System.setProperty("http.proxyHost","localhost");
		System.setProperty("http.proxyPort",""+server.getAddress().getPort());
	}

	@AfterAll static void stopServer() throws Exception
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		Files.delete(table);
	}

	@BeforeEach void startingTable() throws Exception
	{
		// basedir must be set for the test run; the copy puts back a table earlier tests may have
		// rewritten or deleted.
		Files.copy(Paths.get(System.getProperty("basedir"),"stubs","hiscores","hiscore.txt"),table,java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterEach void close() { if(h != null) h.close(); }

	@Test void hostedStartPlaysOnlineAndPostsAHighScore() throws Exception
	{
		h = new gameHarness(true);
		assertTrue(h.game.isOnline);
		assertEquals("Server 1",h.game.gameHiScoreBank.score[0].name);
		assertNotNull(h.game.soundChomp);
		player p = h.startPlaying();
		p.score = 12345;
		h.game.beginGameOverSequence();
		assertTrue(h.game.gotHiScore);
		for(int i=0; i<8; i++) h.type("\b");
		h.type("Holly\n");
		// The posted table holds the new entry at level 0 first, ahead of the former top entry.
		assertTrue(Files.readString(table).startsWith("Holly\n12345\n0\nServer 1\n10000\n3\n"));
		h.close();
		h = new gameHarness(true);
		assertEquals("Holly",h.game.gameHiScoreBank.score[0].name);
		assertEquals(12345,h.game.curHiScore);
	}

	@Test void tableRoundTripsThroughTheServer()
	{
		hiScoreBank b = new hiScoreBank();
		b.initializeDummyScores(20000);
		// saveFile posts the table to the write path and loadFile reads it from the GET path.
		b.saveFile("/cgi/fbfwrite.pl");
		hiScoreBank c = new hiScoreBank();
		c.loadFile("/fbxfeast/hiscore.txt");
		assertEquals(10,c.numScores);
		for(int i=0; i<10; i++)
		{
			assertEquals(b.score[i].name,c.score[i].name);
			assertEquals(b.score[i].score,c.score[i].score);
		}
	}

	@Test void loadingWithNoTableOrAShortOne() throws Exception
	{
		hiScoreBank b = new hiScoreBank();
		Files.delete(table);
		// With the file gone the server answers 404 and loading leaves the table empty.
		b.loadFile("/fbxfeast/hiscore.txt");
		assertEquals(0,b.numScores);
		assertNull(b.score[0]);
		Files.writeString(table,"Ann\n300\n2\nBob\n200\n1\n");
		b.loadFile("/fbxfeast/hiscore.txt");
		assertEquals(2,b.numScores);
		assertEquals("Bob",b.score[1].name);
		// With only two entries a score of 1 still counts as high.
		assertTrue(b.isHiScoreScore(1));
	}
}
