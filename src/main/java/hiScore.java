//*********************************
//*
//* CLASS hiScore
//*
//*********************************
// stores records of hi scores for given modes
class hiScore
{
	
	
	
 	
 	
 	
 	String name = "";
 	long score = 0;
 	long time;
 	String best;
 	int level;
 	int streak;
 	float accuracy;			// accuracy %
 	float wpm;				// words per minute
 	/**
 	 * True only for the entry most recently added through hiScoreBank.addNewScore.
 	 */
 	boolean isCurrent = false;
 	
 	public hiScore()
 	{
 	}
 	
 	
}
