// Stand-in for the jwetherell augmented-reality library (a GitHub project, not in any registry):
// the augmented-reality screen that draws markers as targets; here the same marker list as
// AugmentedReality.
package com.jwetherell.augmented_reality.activity;

public class TargetedAugmentedReality extends AugmentedReality {
}
