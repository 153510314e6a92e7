import java.awt.Color;

//---------------------------------
//-
//- CLASS disc
//---------------------------------
class disc
{
	static final float DEFAULT_RADIUS = 200.0f;
	static final float DEFAULT_BULGE_SPEED = 0.4f;
	
	static final int MODE_INACTIVE = -1;
	static final int MODE_ACTIVE = 0;
	static final int MODE_BULGING = 1;
	
	vertex pos;
	vertex vel;
	float radius;
	float oRadius;
	float bulgeOffset;
	boolean bulgeReverse;
	float angle;
	float angleVel;
	int mode;
	
	int iColor;				// index to a color from pre-determined color palette
	Color color;
	Color lColor;
	Color oColor;
	
	
	public boolean isActive() { return(mode==MODE_ACTIVE); }
	public boolean isInactive() { return(mode==MODE_INACTIVE); }
	public boolean isBulging() { return(mode==MODE_BULGING); }
	public boolean isSpinning() { if(angleVel!=0.0f) { return(true); } return(false); }
	
	public void startBulging() { mode = MODE_BULGING; }
	
	/**
	 * The offset grows by 0.4 per call until it reaches at least 3 (eight calls give 3.2), then
	 * shrinks back to 0. The disc only returns to MODE_ACTIVE when not paused, so a paused disc
	 * keeps pulsing.
	 */
	public void bulge(boolean paused)
	{
		if(!bulgeReverse)
		{
			bulgeOffset += DEFAULT_BULGE_SPEED;
			if(bulgeOffset >= 3) { bulgeReverse = true; }
		}
		else
		{
			bulgeOffset -= DEFAULT_BULGE_SPEED;
			if(bulgeOffset <= 0)
			{ 
				bulgeOffset = 0.0f;
				bulgeReverse = false;
				if(!paused) { mode = MODE_ACTIVE; }
			}
		}
	}
	
	public void setSpinSpeed(float speed) { angleVel = speed; }
	
	// spin the disc based on its current angle velocity
	public void spin()
	{
		angle += angleVel;
		// The angle is wrapped back into [0, 2π) with a single correction, which only holds while
		// |angleVel| stays below 2π per call.
		if(angle >= (float)Math.PI*2) { angle -= (float)Math.PI*2; }
		if(angle < 0) { angle += (float)Math.PI*2; }
	}
	
	// stops any current spinning
	public void stopSpinning() { angleVel = 0.0f; }
	
	// moves disc only
	public void move() { pos.add(vel); }
	
	// moves and spins the disc
	public void move(boolean paused) 
	{	
		// Position always advances. Spinning stops while paused, but bulging continues.
		move();
		if(!paused) { spin(); }
		if(isBulging()) { bulge(paused); }
	}
	
	void setDefaults()
	{
		pos = new vertex();
		vel = new vertex();
		radius = DEFAULT_RADIUS;
		oRadius = 0.0f;
		angle = 0;
		angleVel = 0;
		color = Color.GRAY;
		lColor = Color.BLACK;
		oColor = Color.GRAY;
		mode = MODE_ACTIVE;
		iColor = -1;
		bulgeReverse = false;
		bulgeOffset = 0.0f;
	}
	
	public disc()
	{
		setDefaults();
	}
	
	public disc(vertex position, vertex velocity, Color c, Color lc, Color oc, float rad, float oRad, float ang, float angV)
	{
		// Defaults come first so mode, iColor and the bulge state are set. The caller's vertices
		// are wrapped in new objects, not kept by reference.
		setDefaults();
		pos = new vertex(position);
		vel = new vertex(velocity);
		color = c;					// fill color of disc
		lColor = lc;				// border (lAlpha) color of disc
		oColor = oc;				// oAlpha color
		radius = rad;
		oRadius = oRad;
		angle = ang;				// only used for spinning discs
		angleVel = angV;			// only used for spinning discs
	}
}
