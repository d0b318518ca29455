// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// Only the member the code reads: the holder of its text, null until one is set.
package textsource;

public class TextOwner {
    public TextHolder holder;
}
