public abstract class Actor extends AnimatedSprite {

    byte state;
    short kind;
    int timer;
    int value;

    byte level;
    int ticks = 0;
}
