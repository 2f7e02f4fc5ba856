package com.ali;

/**
 * Plain stand-in for the hotfix runtime's helper, which can't be had here. The real one binds
 * native methods of a class to its own code; this one does nothing.
 */
public class fixHelper {

    public static void fixfunc(int[] ids) {
    }
}
