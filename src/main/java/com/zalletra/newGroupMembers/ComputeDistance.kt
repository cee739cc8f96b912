package com.zalletra.newGroupMembers

import android.location.Location
import com.zalletra.entity.EntityMember

/**
 * Stores on the member its distance to the given location, which EntityMember.distance then reads.
 * A member without coordinates keeps a NaN distance.
 */
internal fun computeDistance(location: Location, member: EntityMember) {
    member.setDistanceTo(location)
}
