/**
 * Animated sprite base adding state, kind, velocity, level, direction and timing fields.
 */
public abstract class Actor extends AnimatedSprite {

    byte state;
    short kind;
    int velX;
    int velY;

    byte level;
    int stepTimer = 0;
    byte direction;
    int frameDelay;
}
