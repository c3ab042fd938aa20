// Stand-in for MagicIndicator (net.lucode.hackware:magicindicator): where one tab title lies in the navigator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Keeps no vertical bounds.
 */
public class PositionData {
    public int left;
    public int right;
}
