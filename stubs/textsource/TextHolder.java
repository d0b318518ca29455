// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// Only the member the code calls.
package textsource;

public interface TextHolder {
    String text();
}
