package o5;

/** Flutter engine stand-in: the handler of a method channel's incoming calls. */
public interface n_2 {
    void onMethodCall(m_2 call, o_2 result);
}
