class player {

  // player modes..
  static final int MODE_INACTIVE     = -1;
  static final int MODE_ACTIVE       =  0;
  static final int MODE_SUCKING      =  1;
  static final int MODE_CHOMPING     =  2;
  static final int MODE_OUCH         =  3;
  static final int MODE_DEAD         =  4; 

  static final int     MAX_MARBLES      = 256;
  static final int     DEFAULT_MAX_PROJECTILES = 3;
  static final int     MIN_MARBLE_MATCH_LENGTH = 4;
  static final float   DEFAULT_PROJECTILE_SPEED = 5.0f;
  /**
   * pi/32 rad; each marble spans twice that, pi/16, so 32 marbles make a full circle.
   */
  static final float   DEFAULT_MARBLE_ARC_RADIUS = (float) ( (Math.PI/180.0f) * 180.0f / 32.0f);
  // marble arc radius is 1/32nd of 180 degrees..
  static final float   DEFAULT_ARC_RADIUS = (float) ( (Math.PI/180.0f) * 180.0f / 16.0f);
  // default arc radius is 1/16nd of 180 degrees..
  static final float   DEFAULT_RADIUS = 24.0f;
  static final float   DEFAULT_ANGLE_ACCEL = (float) (Math.PI / 256.0);
  static final float   DEFAULT_ANGLE_DECCEL = (float) (Math.PI / 128.0);
  static final float   MAX_ANGLE_SPEED = (float) (Math.PI / 32.0);
  static final int     DEFAULT_OUCH_TIME = 20;
  static final int     ANIM_SPEED = 2; // lower number = faster animation.
  static final int     NUM_SUCK_ANIMS = 2;
  /**
   * 2*2 = 4 ticks. doSuck holds the counter there, where getSuckFrame returns 2.
   */
  static final int     MAX_SUCK_COUNT = NUM_SUCK_ANIMS * ANIM_SPEED;
  static final int     NUM_CHOMP_ANIMS = 5;
  /**
   * 10 ticks; doChomp then returns to MODE_ACTIVE, so chomp frames run 0..4.
   */
  static final int     MAX_CHOMP_COUNT = NUM_CHOMP_ANIMS * ANIM_SPEED;
  static final float   RISE_SPEED = 0.5f;

  vertex pos;
  vertex vel;
  String name = null;

  marble[] pMarble = new marble[MAX_MARBLES];
  int[] clearList = new int[MAX_MARBLES];
  int numToClear;

  int mode;

  int maxProjectiles;
  float            projectileSpeed;
  int numMarbles;
  int maxMarbles;
  float            marbleRadius;
  float            marbleArcRadius;
  float            radius;
  float            arcRadius;
  float            angle;
  float            angleVel;
  float            angleAccel;
  float            destAngle;
  int              curDisc;
  int              curStreak;
  int              bestStreak;
  long             score;
  long             marbleScore;
  int              suckCounter, chompCounter;
  int              ouchCounter;
  boolean          stopped;
  boolean          arcClearing;
  boolean          isLastStand;
  // flags when we hit 0.0 arc radius twice, i.e. we're out of range..
  int              riseState;
  float            riseOffset;

  public boolean               isActive() {return mode == MODE_ACTIVE;}
  public boolean               isInactive() {return mode == MODE_INACTIVE;}
  public boolean               isSucking() {return mode == MODE_SUCKING;}
  public boolean               isChomping() {return mode == MODE_CHOMPING;}
  public boolean               isOuched() {return mode == MODE_OUCH;}
  public boolean               isDead() {return mode == MODE_DEAD;}
  public boolean               isRising() {return riseState == 2;}
  public boolean               isSettling() {return riseState == 1;}
  /**
   * Full at maxMarbles+1, so the default of 62 lets 63 marbles in, well under the 256 array slots.
   */
  public boolean               marbleQueueFull() {return numMarbles >= maxMarbles + 1;}
  
  public boolean arcFilled() {
    // This holds at arcRadius >= pi, while expandArcRadius reports -1 only at 2pi.
    return 2.0f * arcRadius >= 2.0 * Math.PI;
  } // ..we've filled up the arc.


  public void     addToStreak() {
    curStreak ++;
    if (curStreak > bestStreak) bestStreak = curStreak;
  }
  public void     clearStreak() {
    curStreak = 0;
  }
  public void     clearArc() {
    arcRadius -= DEFAULT_ARC_RADIUS;
    // Steps down pi/16 per call and stops at DEFAULT_ARC_RADIUS, ending arcClearing.
    if (arcRadius <= DEFAULT_ARC_RADIUS) {
      arcRadius = DEFAULT_ARC_RADIUS; arcClearing = false;
    }
  }
  public void     startArcClearing() {
    arcClearing = true;
  }
  public int      expandArcRadius() {
    // Half a default step, pi/32, per call; nothing clamps the result.
    arcRadius += (DEFAULT_ARC_RADIUS/2.0f);
    if (arcRadius >= 2.0 * Math.PI) return -1; // we've filled up..
    else return 0;
  }
  public int      expandArcRadius(float increment) {
    arcRadius += increment;
    if (arcRadius >= 2.0 * Math.PI) return -1; // we've filled up..
    else return 0;
  }

  public int      decreaseArcRadius() {
    arcRadius -= DEFAULT_ARC_RADIUS;
    // The first hit of zero only sets isLastStand and returns 0; the next hit returns 1 and clears
    // the flag. Nothing between the two resets it.
    if (!isLastStand) {
      if (arcRadius <= 0.0f) {
        System.out.println("Reached first 0.0. This is our last stand.");
        // this is a last-ditch effort.. one time, you will be allowed to recover..
        arcRadius = 0.0f; isLastStand = true;
      }
    } else {
    if (arcRadius <= 0.0f) {
        System.out.println("Reached second 0.0. You're not a living organism anymore.");
        // this is the second time we hit 0.0 radius, time to die..
        arcRadius = 0.0f; isLastStand = false; // reset this, in case we ever want to re-initialize..
        return 1;
      }
    }

    return 0;
  }
  
  public int      decreaseArcRadius(float decrement) {
    float scaleFactor = 0;
    // shrink faster while the arc is more than half full..
    if (arcRadius <= (float) Math.PI/1.0f) {
      scaleFactor = 1.0f;
    } else {
      // e.g. arcRadius 1.5pi with decrement 0.1 removes 0.15.
      scaleFactor = arcRadius / (float) Math.PI;
    }
    arcRadius -= decrement * scaleFactor;
    if (!isLastStand) {
      if (arcRadius <= 0.0f) {
        System.out.println("Reached first 0.0. This is our last stand.");
        // this is a last-ditch effort.. one time, you will be allowed to recover..
        arcRadius = 0.0f; isLastStand = true;
      }
    } else {
    if (arcRadius <= 0.0f) {
        System.out.println("Reached second 0.0. You're not a living organism anymore.");
        // this is the second time we hit 0.0 radius, time to die..
        arcRadius = 0.0f; isLastStand = false; // reset this, in case we ever want to re-initialize..
        return 1;
      }
    }

    return 0;
  }

  public void     doOuch() {
    ouchCounter ++; 
    // Returns to MODE_ACTIVE after 20 ticks.
    if (ouchCounter >= DEFAULT_OUCH_TIME) {
      mode = MODE_ACTIVE;
      ouchCounter = 0;
    }
  }
  
  public void     startOuch() {
    // really just starts animating..  
    // does not decrement number of lives, etc.
    ouchCounter = 0;
    mode = MODE_OUCH;
  }
  
  public void     kill() {
    mode = MODE_DEAD; arcRadius = 0.0f;
  }

  public void     doRise() {
    if (riseState == 2) {
      riseOffset -= RISE_SPEED;
      // Starting from riseOffset = radius (24), 0.5 per tick reaches -12 in 72 ticks, then
      // settling takes 24 ticks back to 0.
      if (riseOffset <= -radius / 2.0f) riseState = 1;
    }
  }

  public void     doSettle() {
    if (riseState == 1) {
      riseOffset += RISE_SPEED;
      if (riseOffset >= 0.0f) {
        riseState = 0;
        riseOffset = 0.0f;
      }
    }
  }

  public void     doChomp() {
    chompCounter ++;
    if (chompCounter >= MAX_CHOMP_COUNT) {
      chompCounter = 0;
      mode = MODE_ACTIVE;
    }
  }

  public void     startChomp() {
    chompCounter = 0;
    mode = MODE_CHOMPING;
  }

  public void     stopChomp() {
    chompCounter = 0;
    mode = MODE_ACTIVE;
  }

  public void     doSuck() {
    suckCounter ++;
    if (suckCounter >= MAX_SUCK_COUNT) {
      suckCounter = MAX_SUCK_COUNT;
    }
  }

  public void     startSuck() {
    suckCounter = 0;
    mode = MODE_SUCKING;
  }

  public void     stopSuck() {
    suckCounter = 0;
    mode = MODE_ACTIVE;
  }

public void     setAnimFrame(int frame) {
    // Only the chomp counter is set; in any other mode this does nothing.
    if (isChomping()) chompCounter = frame * ANIM_SPEED;
  }

  public int getSuckFrame() {
    return (suckCounter / ANIM_SPEED);
  }

  public int getChompFrame() {
    return (chompCounter / ANIM_SPEED);
  }

  public int getCurAnimFrame() {
    if (isActive()) return 0;
    else if (isChomping()) return getChompFrame();
    else if (isSucking()) return getSuckFrame();
    else return 0;
  }

  public void addToClearList(int i) {
    // numToClear must stay below MAX_MARBLES.
    clearList[numToClear++] = i;
  }

  public void addToClearList(int i, int j) {
    // Adds the half-open range [i, j).
    for(int k = i; k <j ; k++) clearList[numToClear++] = k;
  }

  public void resetClearList() {
    numToClear = 0;
  }

  /**
   * checkForMarbleMatchesExt appends to clearList while this loop runs, and numToClear is re-read
   * on each pass, so indices added by a match are also checked within this same call.
   */
  public int checkClearListForMatches() {
    int cleared = 0;
    for(int k = 0; k < numToClear; k++) {
      cleared += checkForMarbleMatchesExt(clearList[k]);
    }
    return cleared;
  }

  public int checkForMarbleMatchesAll() {
    int cleared = 0; int wasCleared = 0;
    do {
      wasCleared = 0;
      // The window around j covers adjacent pairs from j-4 to j+2, so stepping by
      // MIN_MARBLE_MATCH_LENGTH still tests every pair; e.g. j=4 tests pairs 0..6 and j=8 tests
      // pairs 4..10.
      for(int j = 0; j < numMarbles; j += MIN_MARBLE_MATCH_LENGTH) {
        wasCleared += checkForMarbleMatchesExt(j);
      }
      cleared += wasCleared;
    } while (wasCleared > 0);
    return cleared;
  }
  
  public void removeMarble(int i) {
    for(int j = i; j < numMarbles-1; j++) {
      // Slot j gets its centre angle: arcRadius + 2j*marbleArcRadius + marbleArcRadius, e.g. slot
      // 1 sits at arcRadius + 3pi/32.
      pMarble[j] = new marble(pMarble[j+1].color, (arcRadius + ( j * (marbleArcRadius*2.0f) ) + marbleArcRadius), pMarble[j+1].radius);
    }
    numMarbles--; marbleScore ++;
  }

  public void removeMarbles(int i, int j) {
    // Removes the half-open range [i, j), so d is the number of marbles dropped.
    int d = j - i; // delta
    System.out.println("(removing " + d + " marbles..)");
    int x; 
    x = (j<numMarbles) ? j : j-1;
    // When the range ends at the tail, nothing is moved; lowering numMarbles alone drops it.
    if (j < numMarbles) {
      for(int k = x; k < numMarbles; k++) {
        pMarble[k-d] = new marble(pMarble[k].color, (arcRadius + ( (k-d) * (marbleArcRadius*2.0f) ) + marbleArcRadius), pMarble[k].radius);
      }
    }
    numMarbles -= d; marbleScore += d;
  }

  public void removeClearListMarbles() {
    for(int i = numToClear-1; i >= 0; i--) {
      // Highest index first: each removal shifts only the later marbles, which are already gone.
      removeMarble(clearList[i]);
    }
  }

  public void markMarblesForRemoval(int i, int j) {
    // for debugging..
    int x;
    x = (j<numMarbles) ? j : j-1;
    pMarble[x].setDebugTag();
    pMarble[numMarbles-1].setDebugTag();
  }

  public int useWildcardMarble(int i) {
    // NOTE: does not call checkForMarbleMatches..
    if (numMarbles == 0) return -1;
    int cleared = 0; int clearCounter = 0;
    int color = pMarble[i].color; // use wildard marble as our first color..
    // Every marble of the wildcard's color is removed, the wildcard included. The clear list gets
    // pre-removal indices: colors R,B,R,R with R give 0, 2, 3.
    for(int j = 0; j < numMarbles; j++) {
      clearCounter = 0;
      while (j <= numMarbles-1 && pMarble[j].color == color) {
        removeMarble(j); 
        addToClearList(j+cleared+clearCounter);
      clearCounter ++;
      }
      cleared += clearCounter;
    }
  System.out.println("" + cleared + " cleared by wildcard..");
    return cleared;
  }

  public int checkForMarbleMatches(int i) {
    // ..only check matches within (range) of i, not the entire list.
    if (numMarbles < MIN_MARBLE_MATCH_LENGTH) return 0;
    // The window is [i-4, i+4) clamped to the list; e.g. i=10 with 12 marbles scans pairs k=6..10.
    int a = (i - MIN_MARBLE_MATCH_LENGTH < 0) ? 0 : i - MIN_MARBLE_MATCH_LENGTH;
    int b = (i + MIN_MARBLE_MATCH_LENGTH > numMarbles) ? numMarbles : i + MIN_MARBLE_MATCH_LENGTH;
    int c = -1; int d = -1; // ..initialized to "not found.."   
    for(int k = a; k < b-1; k++) {
      if (pMarble[k].color == marble.COLOR_DEAD || pMarble[k].color == marble.COLOR_IMMOVABLE) continue; 
      // special marble colors are skipped without breaking the sequence..
      if (pMarble[k].color == pMarble[k+1].color) {
        if (c == -1) { c = k; d = k + 1; } // start a series count
        else d++;
      } else {
       if (d - c + 1 >= MIN_MARBLE_MATCH_LENGTH) {
          // ..we have a match, break out.. 
          break;
        } else { // reset count
          c = -1; 
          d = -1;
        }
      }
    }
    // With c=d=-1 this length is 1, so "not found" never passes; a run still open when the window
    // ends is caught here too.
    if (d - c + 1 >= MIN_MARBLE_MATCH_LENGTH) {
      String report = "removing " + (d-c+1) + " marbles: ";
      for(int m = c; m < d+1; m++) {
        report += "" + m + ",";
      }
      System.out.println(report);
      removeMarbles(c, d+1);
      //  now, we may have a new match between c-1 and c (between c and c-1 in the  
      //  previously unmodified list.
      //  ... note this is recursive.  but we should have a fixed exit point.
      return d - c + 1 + checkForMarbleMatches(c);
    }
    return 0;
  }

  public int checkForMarbleMatchesExt(int i) {
    // note this does not instantly re add marbles to clear list that were not cleared,
    // or else very large marbles matches would take a really long time to process..
    // the list updates by rows of marble matches, rather than marble by marble..
    // ..only check matches within (range) of i, not the entire list.
    if (numMarbles < MIN_MARBLE_MATCH_LENGTH) return 0;
    int a = (i - MIN_MARBLE_MATCH_LENGTH < 0) ? 0 : i - MIN_MARBLE_MATCH_LENGTH;
    int b = (i + MIN_MARBLE_MATCH_LENGTH > numMarbles) ? numMarbles : i + MIN_MARBLE_MATCH_LENGTH;
    int c = -1; int d = -1; // ..initialized to "not found.."   
    for(int k = a; k < b-1; k++) {
      if (pMarble[k].color == marble.COLOR_DEAD || pMarble[k].color == marble.COLOR_IMMOVABLE) continue; 
      // special marble colors are skipped without breaking the sequence..
      if (pMarble[k].color == pMarble[k+1].color) {
        if (c == -1) { c = k; d = k + 1; } // start a series count
        else d++;
      } else {
       if (d - c + 1 >= MIN_MARBLE_MATCH_LENGTH) {
          // ..we have a match, break out.. 
          break;
        } else { // reset count
          c = -1; 
          d = -1;
        }
      }
    }
    if (d - c + 1 >= MIN_MARBLE_MATCH_LENGTH) {
      String report = "removing " + (d-c+1) + " marbles: ";
      for(int m = c; m < d+1; m++) {
        report += "" + m + ",";
      }
      System.out.println(report);
      removeMarbles(c, d+1);
      // These indices name slots after removal, which now hold the shifted marbles.
      addToClearList(c, d+1);
      //  now, we may have a new match between c-1 and c (between c and c-1 in the  
      //  previously unmodified list.
      //  ... note this is recursive.  but we should have a fixed exit point.
      return d - c + 1 + checkForMarbleMatchesExt(c);
    }
    return 0;
  }

  public int insertMarble(marble m, int i) {
    if (marbleQueueFull()) return -1; // we are full..
    // The empty-list path returns 2 so the caller can skip the match check; i is used as given, so
    // it should be 0 here.
    if (numMarbles == 0) {
      pMarble[i] = new marble(m.color, (arcRadius + ( i * (marbleArcRadius*2.0f) ) + marbleArcRadius), m.radius);
      numMarbles++; return 2; // ..flag no check
    } else {
      numMarbles++;
      // Marbles from i up move one slot right, each placed 2*marbleArcRadius beyond its old angle.
      for(int j = numMarbles-1; j > i; j--) {
        pMarble[j] = new marble(pMarble[j-1].color,(pMarble[j-1].angle + (marbleArcRadius*2.0f)),pMarble[j-1].radius);
      }
      pMarble[i] = new marble(m.color, (arcRadius + ( i * (marbleArcRadius*2.0f) ) + marbleArcRadius), m.radius);
      return 0;
    }
  }

  public void shiftMarblesLeft() {
    if (numMarbles <= 1) return;
    // The same marble objects are moved, not rebuilt. The wrapped one jumps to the last slot; with
    // 4 marbles its angle rises by 3pi/16.
    marble tmp = pMarble[0];
    for (int i = 0; i < numMarbles-1; i++) {
      pMarble[i] = pMarble[i+1];
      pMarble[i].angle -= (marbleArcRadius * 2.0f);
    }
    pMarble[numMarbles-1] = tmp;
    pMarble[numMarbles-1].angle += (marbleArcRadius * 2.0f * (numMarbles-1));
  }

  public void shiftMarblesRight() {
    if (numMarbles <= 1) return;
    marble tmp = pMarble[numMarbles-1];
    for (int i = numMarbles-1; i > 0; i--) {
      pMarble[i] = pMarble[i-1];
      pMarble[i].angle += (marbleArcRadius * 2.0f);
    }
    pMarble[0] = tmp;
    pMarble[0].angle -= (marbleArcRadius * 2.0f * (numMarbles-1));
  }

  public void updateMarbleAngles(int startIndex) {
    for (int i = startIndex; i < numMarbles; i++) {
      // Slot 2 gets arcRadius + 5pi/32, as in every other placement.
      pMarble[i].angle = arcRadius + ( i * (marbleArcRadius*2.0f) ) + marbleArcRadius;
    }
  }

  public int acquireMarble(int color) {
    if (marbleQueueFull()) return -1; // we are full..
    pMarble[numMarbles] = new marble(color, (arcRadius + ( numMarbles * (marbleArcRadius*2.0f) ) + marbleArcRadius), marbleRadius);
    numMarbles++;
    return 0;
  }
  
  public int acquireMarble(marble m) {
    // ..use this method to preserve old color array and angles..
    if (marbleQueueFull()) return -1; // we are full..
    // Only m.color is carried over; angle and radius are recomputed exactly as in
    // acquireMarble(int).
    pMarble[numMarbles] = new marble(m.color, (arcRadius + ( numMarbles * (marbleArcRadius*2.0f) ) + marbleArcRadius), marbleRadius);
    numMarbles++;
    return 0;
  }

  public void killMarbles() {
    for (int i = 0; i < numMarbles; i++) {
      if (pMarble[i] == null || pMarble[i].isInactive()) continue;
      pMarble[i].kill();
    }
  }

  public void slowDown() {
    if (angleVel < 0) {
      // Snaps to zero once speed is under one step, so the sign never flips; from MAX_ANGLE_SPEED
      // this takes 4 ticks.
      if (angleVel <= -DEFAULT_ANGLE_DECCEL) angleVel += DEFAULT_ANGLE_DECCEL;
      else angleVel = 0;
    } else if (angleVel > 0) {
      if (angleVel >= DEFAULT_ANGLE_DECCEL) angleVel -= DEFAULT_ANGLE_DECCEL;
        else angleVel = 0;
    }
  }

  public void move() {
    if (stopped) slowDown();
    angle += angleVel;
    angle = (float) vertex.angleMod(angle);
  }

  public void rotateLeft(boolean accel) {
    if (accel) {
      angleVel -= angleAccel;
      // At pi/256 per call, 8 calls reach the pi/32 limit.
      if (angleVel < -MAX_ANGLE_SPEED) angleVel = -MAX_ANGLE_SPEED;
    } else {
      rotateLeftAbsolute();
    }
  }

  public void rotateRight(boolean accel) {
    if (accel) {
      angleVel += angleAccel;
      if (angleVel > MAX_ANGLE_SPEED) angleVel = MAX_ANGLE_SPEED;
    } else {
      rotateRightAbsolute();
    }
  }

  public void rotateLeftAbsolute() {
    // rotate left at constant speed.
    angle -= angleAccel;
    // Moves by angleAccel directly, keeping angle in [0, 2pi).
    if (angle < 0) angle += (float) (2.0f * Math.PI);
  }

  public void rotateRightAbsolute() {
    angle += angleAccel;
    if (angle >= (float) (2.0f * Math.PI)) angle -= (float) (2.0f * Math.PI);
  }

void setDefaults() {
    pos = new vertex();
    vel = new vertex();
    mode = MODE_ACTIVE;
    name = "Player 1";
    radius = DEFAULT_RADIUS;
    destAngle = 0.0f;
    angle = 0.0f;
    angleVel = 0.0f;
    angleAccel = DEFAULT_ANGLE_ACCEL;
    marbleScore = 0;
    score = 0;
    curDisc = 0;
    stopped = true;
    maxProjectiles = DEFAULT_MAX_PROJECTILES;
    projectileSpeed = DEFAULT_PROJECTILE_SPEED;
    numMarbles = 0;
    maxMarbles = 62;
    for (int i = 0; i < MAX_MARBLES; i++) {
      clearList[i] = 0;
    }
    numToClear = 0;
    marbleArcRadius = DEFAULT_MARBLE_ARC_RADIUS;
    marbleRadius = 10.0f;
    arcRadius = DEFAULT_ARC_RADIUS;
    arcClearing = false;
    bestStreak = 0;
    curStreak = 0;
    // Starts in the rising state, offset by a full radius.
    riseState = 2;
    riseOffset = radius;
    isLastStand = false;
  }

  public player() {
    setDefaults();
  }
}
