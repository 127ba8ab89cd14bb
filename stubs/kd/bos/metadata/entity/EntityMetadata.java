/*
 * Stand-in for the platform: the design-time metadata of an entity that dynamic fields are added to;
 * only passed through here.
 */
package kd.bos.metadata.entity;

public class EntityMetadata {
}
