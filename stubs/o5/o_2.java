package o5;

/** Flutter engine stand-in: a method call's result, a() not implemented, b() an error, c() success. */
public interface o_2 {
    void a();

    void b(String code, String message, Object details);

    void c(Object value);
}
