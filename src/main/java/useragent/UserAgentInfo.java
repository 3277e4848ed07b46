/*
 * Pairs a name with a value; both are set once in the constructor and read as public final fields.
 */
package useragent;

/** One user-agent entry: a name and its value. */
public final class UserAgentInfo {
    public final String name;
    public final String value;

    public UserAgentInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
