package pt.beware.common;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.renleren.common.BaseDatabase;

/**
 * A row that comes from the content server and is kept in the local database. Storing inserts the
 * row or replaces the one with the same id.
 *
 * @param <T>  The row class itself
 * @param <ID> The type of its id
 */
public abstract class BaseSync<T, ID> extends BaseDaoEnabled<T, ID> {

    public abstract ID getId();

    /**
     * Creates or updates this row through the dao of its class.
     *
     * @return Number of rows changed
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int store() {
        return store((RuntimeExceptionDao<T, ID>) BaseDatabase.getRTDao((Class) getClass()));
    }

    /**
     * Creates or updates this row through the given dao. A created row gets that dao for refresh and
     * update.
     *
     * @return Number of rows changed
     */
    @SuppressWarnings("unchecked")
    public int store(RuntimeExceptionDao<T, ID> dao) {
        final Dao.CreateOrUpdateStatus status = dao.createOrUpdate((T) this);
        return status.getNumLinesChanged();
    }
}
