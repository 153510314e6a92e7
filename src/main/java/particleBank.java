import java.awt.Color;
import java.awt.Font;

//*********************************
//*
//* CLASS particleBank
//*
//*********************************
// holds every particle on screen
class particleBank
{
	static final int MAX_PARTICLES = 512;
	
	particle bParticle[] = new particle[MAX_PARTICLES];
	int numParticles = 0;				// high-water mark of used slots; loops skip the inactive ones
	
	// puts p into the first free slot, and drops it if there is none
	void add(particle p)
	{
		for(int i=0; i<MAX_PARTICLES; i++)
		{
			if(bParticle[i] == null || bParticle[i].isInactive())
			{
				bParticle[i] = p;
				if(i >= numParticles) { numParticles = i+1; }
				return;
			}
		}
	}
	
	// a ring (TYPE_CIRCLE) or a puff (TYPE_CIRCLE_FILLED) that lives for life ticks
	public void addParticle(vertex pos, vertex vel, Color c, float hRad, float vRad, int type, int life, int growTicks)
	{
		particle p = new particle(pos,vel,c,type,life);
		p.hRad = hRad;
		p.vRad = vRad;
		p.growTicks = growTicks;
		add(p);
	}
	
	// a line of text (TYPE_TEXT); a nonzero bigW and bigH draw it in the big font
	public void addParticle(vertex pos, vertex vel, String txt, Font f, Color c, int bigW, int bigH, int type, int life)
	{
		particle p = new particle(pos,vel,c,type,life);
		p.txt = txt;
		p.textBig = (bigW != 0 && bigH != 0);
		add(p);
	}
	
	// removes the text particles showing txt
	public void disableParticleWithString(String txt)
	{
		for(int i=0; i<numParticles; i++)
		{
			if(bParticle[i] != null && txt.equals(bParticle[i].txt)) { bParticle[i].deactivate(); }
		}
	}
}
