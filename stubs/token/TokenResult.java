// Stand-in for a VK push SDK value class (bundled in the RuStore push SDK, shrunk so its real name
// is unknown; not served by any registry): the outcome of a push-token exchange, with only the
// member the code reads.
package token;

public class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
