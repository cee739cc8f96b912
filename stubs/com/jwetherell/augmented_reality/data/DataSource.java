// Stand-in for the jwetherell augmented-reality library (a GitHub project, not in any registry):
// where markers come from.
package com.jwetherell.augmented_reality.data;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.List;

public abstract class DataSource {
    public abstract List<Marker> getMarkers();
}
