/*
 * Holds three permission-name sets (allowed, denied and ignored) built from optional lists. The
 * shorter constructors chain to the three-argument one, passing null for each list they lack.
 */
package com.lm.components.permission.lists;

import java.util.HashSet;
import java.util.List;

public class PermissionLists {

    public final HashSet<String> allowedPermissions;
    public final HashSet<String> deniedPermissions;
    public final HashSet<String> ignoredPermissions;

    public PermissionLists(List<String> allows){
        this(allows, null);
    }

    public PermissionLists(List<String> allows, List<String> denies){
        this(allows, denies, null);
    }

    /**
     * A null list becomes an empty set, so none of the three fields is ever null. Duplicates in a
     * list collapse into one entry, so ["a","a"] gives a set of size 1.
     */
    public PermissionLists(List<String> allows, List<String> denies, List<String> ignores){
        if(allows != null){
            allowedPermissions = new HashSet<>(allows);
        }else{
            allowedPermissions = new HashSet<>(0);
        }

        if(denies != null){
            deniedPermissions = new HashSet<>(denies);
        }else{
            deniedPermissions = new HashSet<>(0);
        }

        if(ignores != null){
            ignoredPermissions = new HashSet<>(ignores);
        }else{
            ignoredPermissions = new HashSet<>(0);
        }
    }

}
