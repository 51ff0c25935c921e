// Stand-in written for this project for the auto image slider's page transforms
// (part of a small replacement on ViewPager; the values change nothing visible).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION, FADETRANSFORMATION, DEPTHTRANSFORMATION, ZOOMOUTTRANSFORMATION, CUBEOUTROTATIONTRANSFORMATION
}
