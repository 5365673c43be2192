package A;

public final class O_2 {
    public PlayerEvents i;
}
