/*
 * Appends WHERE, ORDER BY and LIMIT fragments, built from a ListOption, to a caller's SQL
 * StringBuilder. Each method returns without writing when the option is null, and the WHERE and
 * ORDER BY builders also return when no domain is given; only the domains passed in add filters or
 * sort keys. Filter values are never written into the SQL: each becomes a ? placeholder, and its
 * toString() is added to whereParams in the same order.
 */
package com.peldatia.android.bandsdk.option;

import java.util.List;
import java.util.Map;

/**
 * Utility class for the pagination clause and sorting clause of SQL statement
 *
 */
public class ListOptionUtils {

    /**
     * Linear search of the array; false for a null or empty array.
     */
    private static boolean containsDomain(Domain[] domains, Domain domain) {
        if (domains == null || domains.length == 0) {
            return false;
        }
        for (Domain domain2 : domains) {
            if (domain2.equals(domain)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Attach 'LIMIT ? [, ?]' clause
     *
     * @param listOption
     * @param sqlSb
     */
    public static void attachLimitClause(StringBuilder sqlSb, ListOption listOption) {
        if (listOption == null) {
            return;
        }
        int pageSize = listOption.getPageSize();
        int page = listOption.getPage();

        // A page size of 0, from a constructor argument of 0 or less, asks for no rows.
        if (pageSize == 0) {
            // Returns no data
            sqlSb.append(" LIMIT 0");
        }

        if (pageSize > 0) {
            // Limit ?, ?
            int offset = (page - 1) * pageSize;
            sqlSb.append(" LIMIT ").append(offset).append(',').append(pageSize);
        }
    }

    /**
     * Attach 'order by' clause
     *
     * @param listOption
     * @param sqlSb
     */
    public static void attachOrderByClause(StringBuilder sqlSb, ListOption listOption, Domain... domains) {
        if (listOption == null) {
            return;
        }

        if (domains == null || domains.length <= 0) {
            return;
        }

        // Records whether a band key was written, so the member key gets a leading comma; with
        // both domains the band sort comes first.
        boolean hasOrderBy = false;
        sqlSb.append(" ORDER BY ");

        if (containsDomain(domains, Domain.BAND)) {
            hasOrderBy = true;
            sqlSb.append(listOption.getBandOrderBy()).append(' ').append(listOption.getBandSortingOrder());
        }
        if (containsDomain(domains, Domain.MEMBER)) {
            if (hasOrderBy) {
                sqlSb.append(',');
            }
            sqlSb.append(listOption.getMemberOrderBy()).append(' ').append('\n').append(listOption.getMemberSortingOrder());
        }

    }

    /**
     * Attach 'where' clause
     *
     * @param listOption
     * @param sqlSb
     * @param whereParams
     * @param where
     *            Whether the previous where clause already exists or not
     */
    public static void attachWhereClause(StringBuilder sqlSb, ListOption listOption, List<String> whereParams,
            boolean where, Domain... domains) {
        if (listOption == null) {
            return;
        }

        if (domains == null || domains.length <= 0) {
            return;
        }

        //
        // WHERE
        if (containsDomain(domains, Domain.BAND)) {
            for (Map.Entry<String, Object> entry : listOption.getBandFilterEntrySet()) {
                // A true value means the statement has no WHERE yet, so the first filter of either
                // domain opens one and clears the flag for all later filters.
                if (where) {
                    sqlSb.append(" WHERE ");
                    where = false;
                }
                // The decision to add AND rests on the size of whereParams, so parameters already
                // in the list from earlier clauses also make the first filter start with AND.
                if (whereParams.size() > 0) {
                    sqlSb.append(" AND ");
                }
                sqlSb.append(entry.getKey()).append(" = ?\n");
                // Binds the value's string form, so a Boolean filter stored as 1 is passed as "1".
                whereParams.add(entry.getValue().toString());
            }
        }
        if (containsDomain(domains, Domain.MEMBER)) {
            for (Map.Entry<String, Object> entry : listOption.getMemberFilterEntrySet()) {
                if (where) {
                    sqlSb.append(" WHERE ");
                    where = false;
                }
                if (whereParams.size() > 0) {
                    sqlSb.append(" AND ");
                }
                sqlSb.append(entry.getKey()).append(" = ?\n");
                whereParams.add(entry.getValue().toString());
            }
        }
    }
}
