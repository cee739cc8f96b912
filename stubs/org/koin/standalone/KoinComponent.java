// Stand-in for Koin 1.x (org.koin:koin-core, not served by any registry): a class that takes its
// dependencies from the started container. getKoin() (also read as the property `koin`) is the
// running container's context; inject, get and setProperty are in KoinComponentExt.kt.
package org.koin.standalone;

import org.koin.core.KoinContext;

public interface KoinComponent {

    default KoinContext getKoin() {
        return StandAloneContext.INSTANCE.getKoin().getKoinContext();
    }
}
