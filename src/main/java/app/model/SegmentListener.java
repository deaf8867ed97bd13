/*
 * Callback interface that receives a PlayableSegment through its single method.
 */
package app.model;

public interface SegmentListener {
    void onSegmentChanged(PlayableSegment segment);
}
