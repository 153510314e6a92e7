class marble
{
	static final int MAX_COLORS = 10;
	
	// basic color modes
	static final int COLOR_NONE = -1;		// no color
	/**
	 * Values 7 and up lie outside the 0..5 base colors that wildcards pick from.
	 */
	static final int COLOR_RANDOMIZED = 7;	// color is indeterminate - could be of any color
	static final int COLOR_IMMOVABLE = 8;	// "immovable" marble aka a wall aka a slot in the chain
	static final int COLOR_DEAD = 9;		// dead marble - like an immovable marble
	
	// special marbles
	static final int COLOR_BOMB = 10;
	
	static final int NUM_BASE_COLORS = 6;
	static final int NUM_BOMB_ANIMS = 3;		// # frames of bomb anim
	static final int ANIM_SPEED = 2;			// more is slower - controls speed of animation updates
	
	static final int MODE_INACTIVE = -1;
	static final int MODE_ACTIVE = 0;
	static final int MODE_SHIFTING_LEFT = 1;
	static final int MODE_SHIFTING_RIGHT = 2;
	static final int MODE_NEEDS_REMOVING = 3;
	static final int MODE_DEAD = 4;
	static final int MODE_EXPLODING = 5;
	static final int MODE_DEBUG = 10;
	
	static final int DEFAULT_RADIUS = 15;
	static final int DEFAULT_POINTS = 100;		// base for the number of points for destroying this marble
	static final int DEFAULT_EXPLODE_TIME = 20;	// length of explosion (in cycles)
	static final int MAX_MULTIPLIER = 5;
	
	vertex pos;
	vertex vel;
	int mode;
	int color;							// color #
	int animCounter;					// only used for "special" marbles (bombs, etc)
	int explodeTimer;					// used only if marble is exploding and has specific length of time to explode
	boolean animRev;					// only used for "special" marbles
	boolean returning;					// set if traveling in reverse (toward ball)
	float radius;
	float spinAngle;					// angle of rotation whenever the marble is captured
	float angle;						// the angle at which the marble actually resides, in absolute space, not normalized to path
	float angleVel;
	float speed;
	int pointMultiplier;
	
	public boolean isInactive() { return(mode==MODE_INACTIVE); }
	public boolean isActive() { return(mode==MODE_ACTIVE); }
	public boolean isDead() { return(mode==MODE_DEAD); }
	public boolean isExploding() { return(mode == MODE_EXPLODING); }
	public boolean isWildcard() { if(color == COLOR_RANDOMIZED) { return(true); } else return(false); }
	public boolean isBomb() { return(color == COLOR_BOMB); }
	public boolean needsRemoving() { return(mode==MODE_NEEDS_REMOVING); }
	public boolean isDebugTagged() { return(mode==MODE_DEBUG); }
	
	public void deactivate() { mode = MODE_INACTIVE; }
	public void setToRemove() { mode = MODE_NEEDS_REMOVING; }
	public void setDebugTag() { mode = MODE_DEBUG; }
	
	// converts this into an immovable marble
	public void setToImmovable() { color = COLOR_IMMOVABLE; }
	
	public void setToWildcard() { color = COLOR_RANDOMIZED; }				// sets marble to a wildcard marble (which will assume random colors as it passes)
	/**
	 * Velocity is zeroed so an exploding marble stays in place.
	 */
	public void setToExploding() { animCounter = 0; animRev = false; mode = MODE_EXPLODING; vel.zero(); }
	public void kill() { mode = MODE_DEAD; color = COLOR_DEAD; }
		
	/**
	 * Bombs are a flat 200 points. Other marbles score 50*(color+1)*multiplier; for example, color
	 * 2 with multiplier 3 gives 450.
	 */
	public int getPointValue() 
	{ 
		if(isBomb()) { return(DEFAULT_POINTS*2); }
		else { return(DEFAULT_POINTS/2*(color+1)*pointMultiplier); } 
	}
	
	public void increasePointMultiplier()
	{
		if(pointMultiplier < MAX_MULTIPLIER) { pointMultiplier++; }
	}
	
	/**
	 * An idle bomb ping-pongs animCounter between 0 and ANIM_SPEED*NUM_BOMB_ANIMS-1 = 5. An
	 * exploding marble counts up to 5 once, then spends explodeTimer calls (20 by default)
	 * counting down before it deactivates.
	 */
	public void animate()
	{
		if(isBomb() && !isExploding())
		{
			if(!animRev)
			{
				animCounter++;
				if(animCounter >= ANIM_SPEED*NUM_BOMB_ANIMS-1) { animRev = true; }
			}
			else
			{
				animCounter--;
				if(animCounter <= 0) { animRev = false; animCounter = 0; }
			}
		}
		
		if(isExploding())
		{
			if(!animRev)
			{
				animCounter++;
				if(animCounter >= ANIM_SPEED*NUM_BOMB_ANIMS-1) { animRev = true; }
			}
			else
			{
				explodeTimer--;
				if(explodeTimer <=0) 
				{
					animRev = false; 
					animCounter = 0;
					explodeTimer = 0;
					deactivate();
				}
			}
		}
	}
	
	// returns the animation frame of the special marble (such as the bomb)
	public int getAnimFrame()
	{
		// animCounter runs 0..5, and dividing by ANIM_SPEED maps it to frames 0..2, matching
		// NUM_BOMB_ANIMS.
		if(isBomb()) { return(animCounter/ANIM_SPEED); }
		else
		{
			return(0);
		}
	}
	
	// if it's a wildcard marble, generates a random base color
	public int getColor() 
	{ 
		// A wildcard returns a fresh random value from 0..5 on every call, so callers needing one
		// stable color must store the result.
		if(isWildcard()) { return( (int)(Math.random()*NUM_BASE_COLORS) ); } 
		else { return(color); }
	}
	
	// spin some amount based on the rate angleVel
	public void spin() { angle = (float)vertex.angleMod(angle + angleVel); }
	
	// bounces marble back in opposite direction
	public void bounce()
	{
		// angle is not wrapped here; it gets wrapped by the angleMod call inside each move(). The
		// velocity is rebuilt from speed, which is 0 unless set from a starting velocity.
		angle += Math.PI;
		vel.x = speed*(float)Math.cos(angle);
		vel.y = speed*(float)Math.sin(angle);
		
		// move forward a few spots, then toggle the returning flag
		move();
		move();
		move();
		
		returning = !returning;
	}
	
	public void move() { pos.add(vel);  spin(); }
	
	void setDefaults()
	{
		pos = new vertex();
		vel = new vertex();
		radius = DEFAULT_RADIUS;
		color = COLOR_NONE;
		angleVel = 0.0f;
		angle = 0.0f;
		speed = 0.0f;
		mode = MODE_ACTIVE;
		animCounter = 0;
		returning = false;
		animRev = false;
		explodeTimer = DEFAULT_EXPLODE_TIME;
		pointMultiplier = 1;
	}
	
	public marble()
	{
		setDefaults();
	}
	
	public marble(int c, float ang, float rad)
	{
		setDefaults();
		color = c;
		angle = ang;
		radius = rad;
	}
	
	public marble(vertex p, vertex v, int c, float ang, float rad)
	{
		setDefaults();
		pos = new vertex(p);
		vel = new vertex(v);
		speed = (float)vel.magnitude();
		color = c;
		angle = ang;
		radius = rad;
	}
	
	/**
	 * setDefaults is not called here, so mode is 0 (MODE_ACTIVE); speed, explodeTimer and
	 * pointMultiplier are copied from m.
	 */
	public marble(marble m)
	{
		pos = new vertex(m.pos);
		vel = new vertex(m.vel);
		color = m.color;
		angle = m.angle;
		radius = m.radius;
		speed = m.speed;
		explodeTimer = m.explodeTimer;
		pointMultiplier = m.pointMultiplier;
	}
	
}
