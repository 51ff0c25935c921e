// Stand-in written for this project for the auto image slider's indicator animations
// (part of a small replacement on ViewPager; the values change nothing visible).
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    NONE, COLOR, SCALE, WORM, THIN_WORM, SLIDE, FILL, DROP, SWAP
}
