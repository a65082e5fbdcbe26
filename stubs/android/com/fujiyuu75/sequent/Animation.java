// Stand-in for Sequent's animation kinds (animation library, not served by the registry).
package com.fujiyuu75.sequent;

public enum Animation {
    FADE_IN,
    BOUNCE_IN,
    FADE_IN_UP
}
