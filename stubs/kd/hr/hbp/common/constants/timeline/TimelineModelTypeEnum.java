/*
 * Stand-in for the platform: the kinds of timeline an entity may keep.
 */
package kd.hr.hbp.common.constants.timeline;

public enum TimelineModelTypeEnum {

    NOINTERRUPTION_NOOVERLAP,
    INTERRUPTION_NOOVERLAP,
    INTERRUPTION_OVERLAP
}
