import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

//*********************************
//*
//* CLASS hiScoreBank
//*
//*********************************
// class to store hi scores
class hiScoreBank
{                         
	   
	
	
       
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	static final int MAX_SCORES = 10;
	static final int SORT_BYSCORE = 0;
	
	hiScore score[] = new hiScore[MAX_SCORES];			// array of scores, of maximum size MAX_SCORES
	int numScores = 0;									// number of scores currently in table
	
	public hiScoreBank()
	{
		numScores = 0;
	}
	
	// initializes hiscore table to contain num dummy scores
	public void initializeDummyScores(long fromScore)
	{
		long initialScore = fromScore;
		// Scores step down by a tenth of fromScore. For 15000 this gives 15000, 13500 and so on
		// down to 1500 across the ten entries.
		long difference = fromScore/MAX_SCORES;
		numScores = 0;
		addNewScore("St. Nick",initialScore,3); initialScore -= difference;
		addNewScore("Food Boy",initialScore,3); initialScore -= difference;
		addNewScore("Ludwig Van",initialScore,3); initialScore -= difference;
		addNewScore("JS Bach",initialScore,3); initialScore -= difference;
		addNewScore("Frederick",initialScore,3); initialScore -= difference;
		addNewScore("Reginald",initialScore,3); initialScore -= difference;
		addNewScore("John Boy",initialScore,3); initialScore -= difference;
		addNewScore("Grimace",initialScore,3); initialScore -= difference;
		addNewScore("Sally",initialScore,3); initialScore -= difference;
		addNewScore("Dude",initialScore,3);
		// un-highlight all these scores, since they're junk anyway
		for(int i=0; i<numScores; i++) { score[i].isCurrent = false; }
	}
	
	// sort is an insertion sort, so not elegant, but it does the job
	public void sort(int how)
	{
		// Sorts descending by score. The comparison is strict, so equal scores keep their relative
		// order. An unknown how leaves the order unchanged.
		if(numScores == 1 || numScores == 0) { return; }
		else if(numScores < 3)		// if it's two entries, just switch them if need be
		{
			switch(how)
			{
				case SORT_BYSCORE:  if(score[0].score < score[1].score)
									{ 
										hiScore x = score[0];
										score[0] = score[1];
										score[1] = x;
									}
									break;
			}
		}
		else
		{
			switch(how)
			{
				case SORT_BYSCORE:  for(int i=1; i<numScores; i++) 
									{
										hiScore temp = score[i];
										int j = i;
										while(j>0 && score[j-1].score < temp.score)
										{
											score[j] = score[j-1];
											j--;
										}
										score[j] = temp;
									} break;
				default:
			}
		}
	}
							        
	/**
	 * When the table is full, the entry in the last slot is overwritten. That slot holds the
	 * lowest score only if sort ran beforehand, because adding never sorts. The new entry becomes
	 * the only one marked current.
	 */
	public void addNewScore(String who, long howMany, int what)
	{
		// if we're past the max scores, just erase the lowest score
		if(numScores >= MAX_SCORES) { numScores--; }
		
		score[numScores] = new hiScore();
		score[numScores].name = who;
		score[numScores].score = howMany;
		score[numScores].level = what;
		score[numScores].isCurrent = true;
		
		// un-highlight prior scores
		if(numScores > 0) { for(int i=0; i<numScores; i++) { score[i].isCurrent = false; } }
		numScores++;
	}
	
	// just like addNewScore, but doesn't set isCurrent to true
	public void addNewScoreFromFile(String who, long howMany, int what)
	{
		// if we're past the max scores, just erase the lowest score
		if(numScores >= MAX_SCORES) { numScores--; }
		
		score[numScores] = new hiScore();
		score[numScores].name = who;
		score[numScores].score = howMany;
		score[numScores].level = what;
		score[numScores].isCurrent = false;
		
		// un-highlight prior scores
		if(numScores > 0) { for(int i=0; i<numScores; i++) { score[i].isCurrent = false; } }
		numScores++;
	}
	
	// returns true if <scr> is a high score
	public boolean isHiScoreScore(long scr)
	{
		// if we've got open slots, any score is a hi score
		if(numScores < MAX_SCORES) { return(true); }
		// otherwise, if the given score is larger than any existing score
		for(int i=numScores-1; i>=0; i--)
		{ if(scr > score[i].score) { return(true); } }
		return(false);
	}
	
	public void loadFile(String strFilename)
	{
		remoteStream rs = new remoteStream("hiscores.example","");
		
		int numFields = 3;
		String[] hs = new String[MAX_SCORES*numFields];
		
		System.out.println("loading data from remote server..");
		
		hs = rs.loadData(strFilename,MAX_SCORES*numFields);
		
		// now get hi scores
		int l = 0;
		int n;
		String[] scoreElement = new String[numFields];
		numScores = 0;
		// Records are three consecutive strings: name, score, level. Reading stops at the first
		// null name or after MAX_SCORES records. A non-numeric score or level throws
		// NumberFormatException out of this method.
		while(l<MAX_SCORES && (hs[l*numFields] != null))
		{
			for(n=0; n<numFields; n++)
			{ 
				scoreElement[n] = hs[l*numFields+n]; 
				System.out.println(scoreElement[n]);
			}
			addNewScoreFromFile(scoreElement[0],Long.parseLong(scoreElement[1]),Integer.parseInt(scoreElement[2]));
			l++;
		}
	}
	
	public void loadGenericFile(String filename)
	{
		int numFields = 3;
		
		System.out.println("loading data from hiscore file " + filename + "...");
		
		int l=0;
		String[] scoreElement = new String[MAX_SCORES*numFields];
		numScores = 0;
		
		FileReader fstream;
		boolean exists = true;
        BufferedReader in;
		try
		{
			fstream = null;
			in = null;
			// A missing or unopenable file falls back to ten dummy scores starting at 15000.
			try { fstream = new FileReader(filename); }
			catch(Exception e1) { exists = false; }
			
			if(!exists) 
			{  
				System.out.println("Hiscore file doesn't exist, so setting initial hiscore board...");
				initializeDummyScores(15000);
				return; 
			}
			else { System.out.println("Hiscore file exists, so loading file for data extraction.."); }
			
			// Create buffered reader
			in = new BufferedReader(fstream);
			
			scoreElement[0] = "NULL";							// this is just to make sure that things get off to a good start
			if(scoreElement[0] == null) { System.out.println("score 0 is null..."); }
			
			// The file layout matches saveGenericFile: one field per line, name then score then
			// level, repeated.
			while(l<MAX_SCORES)
			{
				int n = 0;
				for(n=0; n<numFields; n++)
				{
					scoreElement[n] = in.readLine();
					
					if(scoreElement[n] == null) { break; }
					
					System.out.println("Line #" + (l*numFields+n) + ": " + scoreElement[n]);
				}
				if(n < numFields) { break; }	// the file ended before this entry was complete
				addNewScoreFromFile(scoreElement[0],Long.parseLong(scoreElement[1]),Integer.parseInt(scoreElement[2]));
				l++;
			}
			in.close();
		}
		catch(FileNotFoundException e)
        {
            System.out.println("Unable to open file '" + filename + "'");
            initializeDummyScores(15000); 
        }
        catch(IOException e)
        {
            System.out.println("Error reading file '" + filename + "'");
            initializeDummyScores(15000); 
        }
	}
	
	/**
	 * Entries are written in current array order, three lines each, replacing any existing file.
	 * If the writer can't be created, nothing is written and the call just returns.
	 */
	public void saveGenericFile(String filename)
	{
		int numFields = 3;
		String text = "";
		PrintWriter out = null;
		int i;
		for(i=0; i<numScores; i++)
		{
			text += score[i].name + "\n";
			text += score[i].score + "\n";
			text += score[i].level + "\n";
		}
		System.out.println("Saving score data to file...");
		try { out = new PrintWriter(filename); }
		catch(Exception e) { System.out.println("Error creating PrintWriter."); }
		if(out == null) { return; }
		out.print(text);
		out.close();
	}
	
	
	public void saveFile(String strFilename)
	{
		// Uses the same three-lines-per-entry text as saveGenericFile. Send failures are printed
		// and otherwise ignored.
		remoteStream rs = new remoteStream("hiscores.example",strFilename);
		
		int numFields = 3;
		String text = "";
		int i;
		for(i=0; i<numScores; i++)
		{
			text += score[i].name + "\n";
			text += score[i].score + "\n";
			text += score[i].level + "\n";
		}
		System.out.println("Sending data to remote server..");
		try
		{
			rs.sendData(text);
		}
		catch(Exception e)
		{
			System.out.println("an exception has occured:" + e.getMessage());
		}
		
	}
	
}
