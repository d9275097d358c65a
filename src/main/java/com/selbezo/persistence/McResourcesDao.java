/*
 * Stores and queries McResources rows through an ORMLite Dao keyed by a long id, which the
 * constructor obtains once from the DatabaseHelper singleton. Writes go through save, which stamps
 * databaseTime with the current time, so the many queries that order by databaseTime descending
 * list the most recently saved rows first. Lookups filter by combinations of baseTypeId,
 * encryptType, userId, status, fromWhere and resVersion. SQL errors are caught and printed rather
 * than thrown, so callers receive null, -1 or a boolean instead, and a null list can mean either
 * no match or a failed query.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.selbezo.model.persistence.McResources;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class McResourcesDao {
    /**
     * Stays null when the constructor's getDao call fails; methods that test it for null then skip
     * the database and return their fallback value.
     */
    private Dao<McResources, Long> dao = null;

    private Context context;


    public McResourcesDao(Context context) {
        this.context = context;
        try {
            dao = DatabaseHelper.getInstance(context).getDao(McResources.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save(McResources mc) {
        try {
            if (dao != null) {
                // Stamped before the write so that both the update and the insert branches store
                // the save time, which the databaseTime orderings below rely on.
                mc.setDatabaseTime(System.currentTimeMillis());
                // Whether a row with the same id already exists decides between update and insert.
                McResources old = findById(mc.getId());
                if (old != null) {
                    // Keeps a known owner when the incoming object carries none: for example
                    // mc.userId 0 and stored userId 42 gives an update with userId 42, while
                    // mc.userId 7 overwrites 42.
                    if(mc.getUserId()<=0&&old.getUserId()>0){
                        mc.setUserId(old.getUserId());
                    }
                    dao.update(mc);
                } else {
                    dao.create(mc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean deleteByIds(Collection<Long> ids) {
        try {
            // deleteIds returns the number of rows removed, so any count, including 0, yields
            // true.
            int count = dao.deleteIds(ids);
            return count > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void deleteList(List<McResources> list) {
        if (list != null) {
            try {
                // Deletes the rows matching the ids of the given objects in one call; a null list
                // is ignored.
                dao.delete(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public List<McResources> findByBaseType(int baseType) {
        try {
            if (dao != null) {
                QueryBuilder<McResources, Long> builder = dao.queryBuilder();
                // Rows of one base type, newest saved first.
                builder.where().eq("baseTypeId", baseType);
                builder.orderBy("databaseTime", false);
                PreparedQuery<McResources> query = builder.prepare();
                return dao.query(query);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    public List<McResources> findByBaseTypeFromWhere(int baseType) {
        try {
            if (dao != null) {
                QueryBuilder<McResources, Long> builder = dao.queryBuilder();
                // Narrows findByBaseType's filter to rows whose fromWhere column equals 2, keeping
                // the same newest-first order.
                builder.where().eq("baseTypeId", baseType).and().eq("fromWhere",2);
                builder.orderBy("databaseTime", false);
                PreparedQuery<McResources> query = builder.prepare();
                return dao.query(query);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<McResources> deleteByBaseType(int baseType) {
        try {
            if (dao != null) {
                QueryBuilder<McResources, Long> builder = dao.queryBuilder();
                builder.where().eq("baseTypeId", baseType);
                builder.orderBy("databaseTime", false);
                PreparedQuery<McResources> query = builder.prepare();
                // The rows are read first and then deleted as entities; an empty result skips the
                // delete call.
                List<McResources> list = dao.query(query);
                if (list != null && list.size() > 0) {
                    dao.delete(list);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<McResources> findAllByBaseType(int baseType) {
        try {
            if (dao != null) {
                QueryBuilder<McResources, Long> builder = dao.queryBuilder();
                // Same filter and ordering as findByBaseType.
                builder.where().eq("baseTypeId", baseType);
                builder.orderBy("databaseTime", false);
                return dao.query(builder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<McResources> findEncryptedByBaseType(int baseType) {
        try {
            if (dao != null) {
                QueryBuilder<McResources, Long> builder = dao.queryBuilder();
                // Matches any encryptType other than 0 within the base type; for example rows with
                // encryptType 1 or 2 are included and those with 0 are excluded.
                builder.where().not().eq("encryptType", 0).and().eq("baseTypeId", baseType);
                builder.orderBy("databaseTime", false);
                return dao.query(builder.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public int deleteById(long id) {
        try {
            if (dao != null) {
                // Returns the number of rows removed, 0 when the id is absent; -1 signals a null
                // dao or an SQL error.
                return dao.deleteById(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public McResources findById(long id) {
        try {
            // queryForId returns null when no row has this id.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public McResources findActiveById(long id) {
        try {
            // A row counts here only when its status is 1 or 3 and its id matches; queryForFirst
            // yields null if none does.
            Set<Integer> status = new HashSet<Integer>();
            status.add(1);
            status.add(3);
            return dao.queryBuilder().where().in("status", status)
                    .and().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<McResources> findEncryptedByOtherUser(long userId) {
        try {

            // Rows with encryptType 2 whose userId differs from the given one, in no set order.
            return dao.queryBuilder().where().eq("encryptType", 2)
                    .and().not().eq("userId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public McResources findByIdAndEncryptType(int baseType, String id, int encryptType) {
        // Rejects a negative base type or a null or empty id before querying.
        if (baseType < 0 || id == null || id.isEmpty()) {
            return null;
        }
        try {
            List<McResources> list = dao.queryBuilder()
                    .where().eq("baseTypeId", baseType)
                    .and().eq("id", id)
                    .and().eq("encryptType", encryptType).query();

            // Only the first of the matching rows is returned; with no match the method falls
            // through to null.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 只更新sex
     */
    public int updateSex(long id, String sex) {
        try {
            if (dao != null) {


                // Changes only the sex column of the row with this id and returns the number of
                // rows changed (0 if the id is absent), or -1 when the dao is null or the update
                // fails.
                UpdateBuilder<McResources, Long> updateBuilder = dao.updateBuilder();
                updateBuilder.where().eq("id", id);
                updateBuilder.updateColumnValue("sex", sex);
                return updateBuilder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public List<McResources> findByBaseTypeAndVersionLike(int baseType, String versionLike) {
        try {
            if (dao != null) {
                QueryBuilder<McResources, Long> builder = dao.queryBuilder();
                builder.where().eq("baseTypeId", baseType)
                        .and().like("resVersion", "%" + versionLike + "%");
                return dao.query(builder.prepare());
            }
        } catch (SQLException exp) {
            exp.printStackTrace();
        }
        return null;
    }

    public List<McResources> findByBaseTypeAndEncryptType(int baseType, int encryptType) {
        try {
            List<McResources> list = dao.queryBuilder().where()
                    .eq("baseTypeId", baseType)
                    .and().eq("encryptType", encryptType).query();

            // An empty result is turned into null, so callers see null both for no match and for
            // an SQL error.
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<McResources> findByBaseTypeEncryptTypeAndUser(int baseType, int encryptType,
                                                              long userId) {
        try {
            List<McResources> list = dao.queryBuilder().where().eq("baseTypeId", baseType)
                    .and().eq("encryptType", encryptType)
                    .and().eq("userId", userId)
                    .query();

            // Like findByBaseTypeAndEncryptType but also limited to one userId; again, no rows
            // gives null rather than an empty list.
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All rows with the given status, newest first; null on failure.
     */
    public List<McResources> listByStatus(int status) {
        try {
            // orderBy is set on the builder before where(), and the where clause's query() runs
            // that same builder, so the status filter and the descending databaseTime order both
            // apply.
            return dao.queryBuilder().orderBy("databaseTime", false).where().eq("status", status).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
