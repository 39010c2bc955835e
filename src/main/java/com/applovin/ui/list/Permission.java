/*
 * Holds an Android permission's display name, its description and whether the app holds it,
 * checked once at construction.
 */
package com.applovin.ui.list;

import android.content.Context;

import com.applovin.internal.core.utils.PermissionUtils;

/**
 * Represents a single Android permission.
 */
public class Permission
{
    private final String  name;
    private final String  description;
    private final boolean present;

    Permission(final String permissionName, final String description, final Context context)
    {
        // Shortens the name for display, so "android.permission.CAMERA" becomes "CAMERA"; the
        // check below still uses the full name.
        this.name = permissionName.replace( "android.permission.", "" );
        this.description = description;
        this.present = PermissionUtils.hasPermission( permissionName, context );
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
