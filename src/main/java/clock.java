//*********************************
//*
//* CLASS clock
//*
//*********************************
// keeps the game's elapsed time since the last reset
class clock
{
	long startTime;
	int mins;
	int secs;
	
	public void reset() { startTime = System.currentTimeMillis(); mins = 0; secs = 0; }
	
	// called once a tick
	public void update()
	{
		long elapsed = (System.currentTimeMillis() - startTime) / 1000;
		mins = (int)(elapsed / 60);
		secs = (int)(elapsed % 60);
	}
}
