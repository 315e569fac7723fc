// Stand-in for the video engine's player w1_2: the calls the player activity makes on it (its field is never set).
package w2;

public interface w1_2 {
    void c0();

    void O0();

    void M0(y3.p_2 source);

    void x(boolean play);
}
