// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// The code uses it as a type only.
package oc;

public class l_2 {
}
