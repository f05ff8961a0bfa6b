public abstract class Actor extends AnimatedSprite {

    byte state;
    short kind;
    int timer;
    int value;

    byte level;
    int stepTimer = 0;
    byte direction;
    int frameDelay;
}
