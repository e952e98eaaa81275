// Stand-in for Fragmentation's ISupportFragment: marks the fragments its stack holds.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
