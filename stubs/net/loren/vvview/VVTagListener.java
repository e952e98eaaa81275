// Stand-in for the whiteboard engine's tag listener (net.loren.vvview): a tag closed or tapped.
package net.loren.vvview;

public interface VVTagListener {
    void onClose(VVTagParams params);

    void onTagClick(VVTagParams params, boolean checked);
}
