/**
 * Holds a flake's position and velocity; randomize picks a shade from 230 to 254 and a radius of 1
 * or 2.
 */
public class snowFlake {

  vertex pos;
  vertex vel;
  int shade;
  int radius;
  
  void randomize() {
    shade = 230 + (int) (Math.random() * 25.0);
    radius = 1 + (int) (Math.random() * 2.0);
  }
  
  void setDefaults() {
    pos = new vertex();
    vel = new vertex();
    radius = 2;
    shade = 255;
  }
  
  public snowFlake() {
    setDefaults();
    randomize();
  }
  
  public snowFlake(vertex position, vertex velocity) {
    pos = new vertex(position);
    vel = new vertex(velocity);
    randomize();
  }
}
