import java.awt.Color;

//*********************************
//*
//* CLASS particle
//*
//*********************************
// a short-lived ring, puff or line of text that drifts until its time is up
class particle
{
	static final int MODE_INACTIVE = -1;
	static final int MODE_ACTIVE = 0;
	
	static final int TYPE_CIRCLE = 0;			// outline ring that grows as it ages
	static final int TYPE_CIRCLE_FILLED = 2;	// puff
	static final int TYPE_TEXT = 5;
	
	vertex pos;
	vertex vel;
	Color color;
	float hRad;
	float vRad;
	int mode;
	int type;
	int age;					// in ticks
	int life;					// in ticks
	int growTicks;				// a ring grows by age/growTicks px, so this is never 0 for rings
	boolean textBig;			// drawn in the big font
	String txt;
	
	public boolean isInactive() { return(mode==MODE_INACTIVE); }
	public boolean isCircle() { return(type==TYPE_CIRCLE); }
	public boolean isCircleFilled() { return(type==TYPE_CIRCLE_FILLED); }
	public boolean isText() { return(type==TYPE_TEXT); }
	public boolean isTextBig() { return(isText() && textBig); }
	
	public void deactivate() { mode = MODE_INACTIVE; }
	
	// called once a tick
	public void logic()
	{
		pos.add(vel);
		if(++age >= life) { deactivate(); }
	}
	
	public particle(vertex position, vertex velocity, Color c, int t, int life)
	{
		// callers hand the same vertex to several particles, so each keeps its own copy
		pos = new vertex(position);
		vel = new vertex(velocity);
		color = c;
		type = t;
		this.life = life;
		mode = MODE_ACTIVE;
	}
}
