/* Stand-in for the maker's Retrofit fork (package retrofit2, not served): one HTTP header. */
package retrofit2.client;

public class Header {

    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
