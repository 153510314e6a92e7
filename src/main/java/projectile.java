/**
 * Tracks one shot: a position, a velocity, a radius and a type, where type matches a marble color
 * and starts as TYPE_NONE. Each move() call steps the position by the velocity once, and kill()
 * sets the mode to inactive. Every constructor runs setDefaults first, so a new shot always starts
 * active.
 */
class projectile {

  static final int MODE_INACTIVE = -1;
  static final int MODE_ACTIVE = 0;
  static final float DEFAULT_RADIUS = 4.0f;
  static final int   TYPE_NONE = -1;

  vertex pos;
  vertex vel;
  int mode;
  int type; // ..corresponds to color of marble.  lets leave it empty by default.
  float radius;

  public boolean isInactive() {
    return mode == MODE_INACTIVE;
  }

  public boolean isActive() {
    return mode == MODE_ACTIVE;
  }
  
  public void kill() {
    mode = MODE_INACTIVE;
    vel.zero();
  }
  
  public void move() {
    pos.add(vel);
  }

  void setDefaults() {
    pos = new vertex();
    vel = new vertex();
    mode = MODE_ACTIVE;
    radius = DEFAULT_RADIUS;
    type = TYPE_NONE;
  }

  public projectile() {
    setDefaults();
  }

  public projectile(vertex position, vertex velocity) {
    setDefaults();
    pos = new vertex(position);
    vel = new vertex(velocity);
  }

  public projectile(vertex position, float angle, float speed) {
    setDefaults();
    pos = new vertex(position);
    // Turns speed and angle in radians into a velocity: speed 5 at angle 0 gives (5, 0).
    vel = new vertex(speed * (float) Math.cos(angle), speed * (float) Math.sin(angle));
  }

}
