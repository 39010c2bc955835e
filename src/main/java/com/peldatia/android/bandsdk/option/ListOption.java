/*
 * Holds list-query options for two domains, band and member: a page size kept within 0 to 100, a
 * 1-based page number, equality filters for each domain, and a sort field and direction for each
 * domain. Callers build it fluently through addFilter, setSorting and setPage. A bare "name" key
 * is mapped to the domain's own name column, and Boolean filter values are stored as 1 or 0.
 * validate checks sort fields, filter keys and value types against fixed whitelists, and
 * ListOptionUtils reads the same state to build SQL clauses.
 */
package com.peldatia.android.bandsdk.option;

import com.peldatia.android.bandsdk.aop.Copyable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Options for data of list (Filtering, Paging, Sorting)
 */
public class ListOption implements Copyable {
    /**
     * Upper bound for pageSize; the int constructor caps at it and the no-argument constructor
     * uses it as the default.
     */
    public static final int MAX_PAGE_SIZE = 100;


    // ** BAND Fields that support Sorting
    private static final List<String> BAND_ORDER_BY_FIELDS = Arrays.asList(
        "band_key",
        "band_name",
        "member_count");

    // ** User Fields that support Sorting
    private static final List<String> MEMBER_ORDER_BY_FIELDS = Arrays.asList(
        "user_key",
        "user_name");


    /**
     * Filter keys that validate accepts for each domain, mapped to the type a value must have; for
     * Boolean.class the stored value must be the Integer 0 or 1 that addFilter produces, not a
     * Boolean.
     */
    private static final Map<String, Class<?>> BAND_FILTER_TYPES = new HashMap<String, Class<?>>();
    private static final Map<String, Class<?>> MEMBER_FILTER_TYPES = new HashMap<String, Class<?>>();

    static {
        // band
        BAND_FILTER_TYPES.put("band_key", String.class);
        BAND_FILTER_TYPES.put("band_name", String.class);
        BAND_FILTER_TYPES.put("is_guild_band", Boolean.class);
        BAND_FILTER_TYPES.put("is_school_band", Boolean.class);

        // member
        MEMBER_FILTER_TYPES.put("user_key", String.class);
        MEMBER_FILTER_TYPES.put("user_name", String.class);
        MEMBER_FILTER_TYPES.put("is_app_member", Boolean.class);
        MEMBER_FILTER_TYPES.put("message_allowed", Boolean.class);
    }



    /**
     * Rows per page; 0 makes attachLimitClause emit LIMIT 0.
     */
    private int       pageSize           = 100;
    /**
     * attachLimitClause turns this into an offset of (page - 1) * pageSize.
     */
    protected int       page = 1;                 // request page starts with 1
    /**
     * Keyed by column name with the literal to match; one entry per key, so a repeated addFilter
     * with the same key replaces the earlier value.
     */
    private HashMap<String, Object> bandFilterMap      = new HashMap<String, Object>();
    private HashMap<String, Object> memberFilterMap    = new HashMap<String, Object>();

    private String    bandOrderBy        = "band_name";
    private SortingOrder  bandSortingOrder   = SortingOrder.ASC;
    private String    memberOrderBy      = "user_name";
    private SortingOrder  memberSortingOrder = SortingOrder.ASC;

    public ListOption() {
        this.pageSize = MAX_PAGE_SIZE;
    }

    /**
     * @param pageSize
     *            from 0 to 100
     */
    public ListOption(int pageSize) {
        // Clamps into 0..100: new ListOption(150) keeps 100, new ListOption(-5) keeps 0, and 20 is
        // kept as is.
        if (pageSize > MAX_PAGE_SIZE) {
            this.pageSize = MAX_PAGE_SIZE;
        } else if (pageSize <= 0) {
            this.pageSize = 0;
        } else {
            this.pageSize = pageSize;
        }
    }

    /**
     * Adds filter condition for key and value
     *
     * @param domain
     *            {@link Domain} of field
     * @param key
     *            where statement : key
     * @param value
     *            where statement : value
     *
     * @return self object
     */
    public ListOption addFilter(Domain domain, String key, Object value) {
        // Normalises "name" first so that filters and sorts on the same column share one key.
        key = resolveKey(domain, key);

        Map<String, Object> targetMap = null;
        // Any domain other than BAND, including null, goes to the member filters.
        if (Domain.BAND.equals(domain)) {
            targetMap = this.bandFilterMap;
        } else {
            targetMap = this.memberFilterMap;
        }
        // A null value clears that key. Boolean.TRUE is stored as 1, which is why validate expects
        // an Integer for Boolean-typed keys.
        if (value == null) {
            targetMap.remove(key);
        } else {
            // convert TRUE/FALSE(boolean) to 1/0(integer)
            targetMap.put(key, value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : value);
        }
        return this;
    }

    /**
     * Only the bare key "name" is rewritten, to band_name for BAND or user_name for MEMBER; any
     * other key, or a null domain, is returned unchanged.
     */
    private static String resolveKey(Domain domain, String key) {
        if ("name".equals(key)) {
            if (Domain.BAND.equals(domain)) {
                key = "band_name";
            } else if (Domain.MEMBER.equals(domain)) {
                key = "user_name";
            }
        }
        return key;
    }

    /**
     * These package-private getters feed validate and ListOptionUtils; the sorting-order getters
     * return the enum constant's name, e.g. ASC, or null when setSorting stored a null order.
     */
    final String getBandOrderBy() {
        return this.bandOrderBy == null ? null : this.bandOrderBy;
    }

    final String getBandSortingOrder() {
        return this.bandSortingOrder == null ? null : this.bandSortingOrder.name();
    }

    final String getMemberOrderBy() {
        return this.memberOrderBy == null ? null : this.memberOrderBy;
    }

    final String getMemberSortingOrder() {
        return this.memberSortingOrder == null ? null : this.memberSortingOrder.name();
    }

    /**
     * Returns the map's live entry set, so removing an entry through it also removes the filter
     * from this option.
     */
    public Collection<Map.Entry<String, Object>> getBandFilterEntrySet() {
        return this.bandFilterMap.entrySet();
    }


    @Override
    public Object getCopy() {
        // Starts from the no-argument constructor and overwrites every field. HashMap.clone is
        // shallow: the copy gets its own maps, so later addFilter calls on either object leave the
        // other alone, but the value objects are shared.
        ListOption option = new ListOption();
        option.pageSize = this.pageSize;
        option.page = this.page;
        option.bandFilterMap = (HashMap) this.bandFilterMap.clone();
        option.memberFilterMap = (HashMap) this.memberFilterMap.clone();
        option.bandOrderBy = this.bandOrderBy;
        option.bandSortingOrder = this.bandSortingOrder;
        option.memberOrderBy = this.memberOrderBy;
        option.memberSortingOrder = this.memberSortingOrder;
        return option;
    }


    public Collection<Map.Entry<String, Object>> getMemberFilterEntrySet() {
        return this.memberFilterMap.entrySet();
    }

    public int getPage() {
        return this.page;
    }

    /**
     * @return page size
     */
    public int getPageSize() {
        return this.pageSize;
    }




    /**
     * With setNextPage this steps through results: reset to 1, then advance by one after each
     * fetched page.
     */
    public void setInitPage() {
        this.page = 1;
    }

    public void setNextPage() {
        ++this.page;
    }

    public ListOption setPage(int page) {
        this.page = page;
        return this;
    }





    /**
     * Adds sorting condition for order by, sorting order
     *
     * @param domain
     *            {@link Domain} of field
     * @param orderBy
     *            order by
     * @param sortingOrder
     *            sorting order(ASC:Ascending Desecnding )
     * @return self object
     */
    public ListOption setSorting(Domain domain, String orderBy, SortingOrder sortingOrder) {
        // As in addFilter, any domain that is not BAND, including null, updates the member sort
        // pair.
        boolean isBand = Domain.BAND.equals(domain);
        orderBy = resolveKey(domain, orderBy);

        if (isBand) {
            this.bandOrderBy = orderBy;
            this.bandSortingOrder = sortingOrder;
        } else {
            this.memberOrderBy = orderBy;
            this.memberSortingOrder = sortingOrder;
        }

        return this;
    }


    @Override
    public String toString() {
        StringBuilder builder2 = new StringBuilder();
        builder2.append("ListOption [pageSize=");
        builder2.append(pageSize);
        builder2.append(", page=");
        builder2.append(page);
        builder2.append(", bandFilterMap=");
        builder2.append(bandFilterMap);
        builder2.append(", memberFilterMap=");
        builder2.append(memberFilterMap);
        builder2.append(", bandOrderBy=");
        builder2.append(bandOrderBy);
        builder2.append(", bandSortingOrder=");
        builder2.append(bandSortingOrder);
        builder2.append(", memberOrderBy=");
        builder2.append(memberOrderBy);
        builder2.append(", memberSortingOrder=");
        builder2.append(memberSortingOrder);
        builder2.append("]");
        return builder2.toString();
    }

    /**
     * Returns false when no domain is given. For each requested domain it checks that the sort
     * field is whitelisted, then that every filter key is known and its value has the expected
     * type; the first failure returns false, and filters of domains not passed are not checked.
     */
    public boolean validate(Domain... domains) {
        if (domains == null || domains.length == 0) {
            return false;
        }

        List<Domain> domainList = Arrays.asList(domains);

        if (domainList.contains(Domain.BAND)) {
            if (!BAND_ORDER_BY_FIELDS.contains(getBandOrderBy())) {
                return false;
            }

            for (Map.Entry<String, Object> entry : bandFilterMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (!BAND_FILTER_TYPES.containsKey(key)) {
                    return false;
                }

                Class<?> type = BAND_FILTER_TYPES.get(key);

                // Boolean-typed keys accept only the Integer 0 or 1: a filter added as true is
                // stored as 1 and passes, while a raw Integer 2 fails.
                if (type == Boolean.class) {
                    if (value instanceof Integer) {
                        Integer valueInt = ((Integer) value);
                        if (valueInt > 1 || valueInt < 0) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (!type.isInstance(value)) {
                    return false;
                }
            }
        }

        if (domainList.contains(Domain.MEMBER)) {
            if (!MEMBER_ORDER_BY_FIELDS.contains(getMemberOrderBy())) {
                return false;
            }

            for (Map.Entry<String, Object> entry : memberFilterMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (!MEMBER_FILTER_TYPES.containsKey(key)) {
                    return false;
                }

                Class<?> type = MEMBER_FILTER_TYPES.get(key);

                if (type == Boolean.class) {
                    if (value instanceof Integer) {
                        Integer valueInt = ((Integer) value);
                        if (valueInt > 1 || valueInt < 0) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (!type.isInstance(value)) {
                    return false;
                }
            }
        }

        return true;
    }
}
