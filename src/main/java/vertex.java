//*********************************
//*
//* CLASS vertex
//*
//*********************************
// a point or a vector in game space
class vertex
{
	float x;
	float y;
	float z;
	
	public vertex() { }
	
	public vertex(float x, float y) { this.x = x; this.y = y; }
	
	public vertex(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
	
	public vertex(vertex v) { x = v.x; y = v.y; z = v.z; }
	
	public void add(vertex v) { x += v.x; y += v.y; z += v.z; }
	
	public void zero() { x = 0; y = 0; z = 0; }
	
	public void set(float x, float y) { this.x = x; this.y = y; }
	
	public float distance(vertex v) { return((float)Math.hypot(x-v.x,y-v.y)); }
	
	public double magnitude() { return(Math.hypot(x,y)); }
	
	// true when a circle of radius r here and one of radius otherR at other meet
	public boolean circleCollision(vertex other, float r, float otherR) { return(distance(other) <= r+otherR); }
	
	// wraps an angle into [0, 2pi)
	public static double angleMod(double angle)
	{
		angle %= Math.PI*2;
		if(angle < 0) { angle += Math.PI*2; }
		return(angle);
	}
}
