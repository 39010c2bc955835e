/*
 * Reads a name, description and class list from a JSON object and decides once, at construction,
 * whether any listed class can be found at runtime. If the "existence_classes" list is missing,
 * the single "existence_class" key is checked instead. The result never changes afterwards and is
 * read through the getters.
 */
package com.applovin.ui.list;

import com.applovin.internal.core.CoreSdk;
import com.applovin.internal.core.utils.JsonUtils;
import com.applovin.internal.core.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * A named check for whether one or more classes are present at runtime.
 */
public class ExistenceCheck
{
    private final String  name;
    private final String  description;
    private final boolean present;

    ExistenceCheck(final JSONObject existenceCheck, final CoreSdk sdk)
    {
        this.name = JsonUtils.getString( existenceCheck, "name", "", sdk );
        this.description = JsonUtils.getString( existenceCheck, "description", "", sdk );

        // The null default marks a missing list and picks the single-class branch; an empty list
        // instead leaves the check not present.
        final List<String> classes = JsonUtils.getList( existenceCheck, "existence_classes", (List<String>) null, sdk );

        boolean present = false;

        // Present if any of the listed classes exists
        if ( classes != null )
        {
            for ( final String clazz : classes )
            {
                if ( Utils.classExists( clazz ) )
                {
                    present = true;
                    // The first match is enough: with ["A", "B"] where A exists, B is never
                    // checked.
                    break;
                }
            }
        }
        // Else single existence_class handling
        else
        {
            final String className = JsonUtils.getString( existenceCheck, "existence_class", "", sdk );
            present = Utils.classExists( className );
        }

        this.present = present;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isPresent()
    {
        return present;
    }
}
