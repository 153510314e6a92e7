//*********************************
//*
//* CLASS item
//*
//*********************************
// item that can be shot out from launcher
class item
{
	vertex pos;
	vertex vel;
	int mode;
	int type;
	
	/**
	 * Velocity starts as the zero vector. mode and type keep Java's default of 0, which is not
	 * given a meaning here.
	 */
	public item()
	{
		pos = new vertex();
		vel = new vertex(0,0,0);
	}
	
	
}	// END OF CLASS item
