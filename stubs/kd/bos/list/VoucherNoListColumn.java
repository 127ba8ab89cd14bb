/*
 * Stand-in for the platform: a voucher-number column of a list.
 */
package kd.bos.list;

public class VoucherNoListColumn extends AbstractListColumn {
}
