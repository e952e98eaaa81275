// Stand-in for the whiteboard engine's tag (net.loren.vvview): a recording or video pinned to the
// board, with its type, the text it shows and the file or url it plays.
package net.loren.vvview;

public class VVTagParams {
    public String tagid;
    public int type;
    public String text;
    public String target;

    public VVTagParams(int type, String text, String target) {
        this.type = type;
        this.text = text;
        this.target = target;
    }
}
