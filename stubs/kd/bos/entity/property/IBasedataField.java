/*
 * Stand-in for the platform: a field that refers to rows of a base entity.
 */
package kd.bos.entity.property;

public interface IBasedataField {

    String getBaseEntityId();
}
