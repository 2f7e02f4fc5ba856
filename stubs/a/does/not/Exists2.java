package a.does.not;

/**
 * Plain stand-in for a class of the hotfix runtime, which can't be had here. Subscription only
 * names it in a branch that never runs.
 */
public class Exists2 {
}
